/*
 * Connects the icon presenter and the name presenter of a ScenesWizardNameIconFragment to
 * callbacks held here, which the setters can replace. bind hands each presenter small functions
 * that look up this object's current field on every call, so a setter used after bind still takes
 * effect without binding again. When a presenter reports a picked icon or an edited name, the
 * matching consumer runs, and then notifyChanged refreshes both presenters and fires onChanged. A
 * null presenter is skipped at every step, so bind only reaches the presenters the fragment
 * already provides.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneIcon;
import us.bridanix.lighting.ui.scenes.ScenesWizardNameIconFragment;

public final class SceneEditBinding {
    private final ScenesWizardNameIconFragment fragment;
    /**
     * Feeds the name presenter's default-name slot in bind; that presenter does not receive the
     * defaultName field.
     */
    private Function0<String> labelSupplier;
    private Function0<? extends SceneIcon> iconSupplier;
    private Function1<? super SceneIcon, Unit> iconConsumer;
    private Function0<String> nameSupplier;
    private Function1<? super String, Unit> nameConsumer;
    private Function0<? extends ReviewMode> reviewModeSupplier;
    /**
     * Runs last in notifyChanged, after both presenters have refreshed.
     */
    private Function0<Unit> onChanged;
    private final String defaultName;

    public final Function0<String> getLabelSupplier() {
        return this.labelSupplier;
    }

    public final void setLabelSupplier(Function0<String> labelSupplier) {
        // Every setter rejects null, so with the constructor defaults each callback field is never
        // null, and the code below invokes them without checks.
        Intrinsics.checkParameterIsNotNull(labelSupplier, "<set-?>");
        this.labelSupplier = labelSupplier;
    }

    public final Function0<SceneIcon> getIconSupplier() {
        return (Function0)this.iconSupplier;
    }

    public final void setIconSupplier(Function0<? extends SceneIcon> iconSupplier) {
        Intrinsics.checkParameterIsNotNull(iconSupplier, "<set-?>");
        this.iconSupplier = iconSupplier;
    }

    public final Function1<SceneIcon, Unit> getIconConsumer() {
        return (Function1)this.iconConsumer;
    }

    public final void setIconConsumer(Function1<? super SceneIcon, Unit> iconConsumer) {
        Intrinsics.checkParameterIsNotNull(iconConsumer, "<set-?>");
        this.iconConsumer = (Function1<? super SceneIcon, Unit>)iconConsumer;
    }

    public final Function0<String> getNameSupplier() {
        return this.nameSupplier;
    }

    public final void setNameSupplier(Function0<String> nameSupplier) {
        Intrinsics.checkParameterIsNotNull(nameSupplier, "<set-?>");
        this.nameSupplier = nameSupplier;
    }

    public final Function1<String, Unit> getNameConsumer() {
        return (Function1)this.nameConsumer;
    }

    public final void setNameConsumer(Function1<? super String, Unit> nameConsumer) {
        Intrinsics.checkParameterIsNotNull(nameConsumer, "<set-?>");
        this.nameConsumer = (Function1<? super String, Unit>)nameConsumer;
    }

    public final Function0<ReviewMode> getReviewModeSupplier() {
        return (Function0)this.reviewModeSupplier;
    }

    public final void setReviewModeSupplier(Function0<? extends ReviewMode> reviewModeSupplier) {
        Intrinsics.checkParameterIsNotNull(reviewModeSupplier, "<set-?>");
        this.reviewModeSupplier = reviewModeSupplier;
    }

    public final void setOnChanged(Function0<Unit> onChanged) {
        Intrinsics.checkParameterIsNotNull(onChanged, "<set-?>");
        this.onChanged = onChanged;
    }

    /**
     * Asks the fragment on each call instead of caching, so the result may be null and each caller
     * checks it.
     */
    private final SceneIconPresenter getController() {
        return this.fragment.getIconViewModel();
    }

    private final SceneEditorPresenter getSceneModel() {
        return this.fragment.getNameViewModel();
    }

    public final String getDefaultName() {
        return this.defaultName;
    }

    private final boolean hasIcon() {
        // Invokes the supplier on every call, so the answer follows whatever the current supplier
        // returns at that moment.
        return this.iconSupplier.invoke() != null;
    }

    private final boolean isModelValid() {
        SceneEditorPresenter sceneModel = this.getSceneModel();
        // Without a name presenter the model counts as invalid, which makes isSaveable false.
        return sceneModel != null ? sceneModel.isValid() : false;
    }

    public final boolean isSaveable() {
        // Because && short-circuits, the icon supplier is not invoked when the name model is
        // invalid; a valid model with a null icon also gives false.
        return this.isModelValid() && this.hasIcon();
    }

    public final void resetState() {
    }

    public final void bind() {
        // The functions below call this object's getters when invoked rather than capturing the
        // current supplier, so replacing a supplier later reroutes the presenter automatically.
        SceneIconPresenter controller = this.getController();
        if (controller != null) {
            controller.setIconSupplier((Function0)(new Function0() {
                public final SceneIcon invoke() {
                    return (SceneIcon)SceneEditBinding.this.getIconSupplier().invoke();
                }
            }));
        }

        controller = this.getController();
        if (controller != null) {
            // The icon presenter and, further down, the name presenter both read the review mode
            // through the same getter, so one setter call changes both.
            controller.setModeSupplier((Function0)(new Function0() {
                public final ReviewMode invoke() {
                    return (ReviewMode)SceneEditBinding.this.getReviewModeSupplier().invoke();
                }
            }));
        }

        controller = this.getController();
        if (controller != null) {
            controller.setIconListener((Function1)(new Function1() {
                public final void onIconPicked(SceneIcon it) {
                    // A null icon from the presenter throws here, before the consumer or any
                    // refresh runs.
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    SceneEditBinding.this.getIconConsumer().invoke(it);
                    // Refreshing after the consumer means the views update and onChanged runs only
                    // once the new icon has been handed over.
                    SceneEditBinding.this.notifyChanged();
                }

                public Object invoke(Object icon){
                    onIconPicked((SceneIcon)icon);
                    return Unit.INSTANCE;
                }
            }));
        }

        SceneEditorPresenter sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.setNameSupplier((Function0)(new Function0() {
                public final String invoke() {
                    return (String)SceneEditBinding.this.getNameSupplier().invoke();
                }
            }));
        }

        sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.setIconSupplier((Function0)(new Function0() {
                public final SceneIcon invoke() {
                    return (SceneIcon)SceneEditBinding.this.getIconSupplier().invoke();
                }
            }));
        }

        sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.setDefaultNameSupplier((Function0)(new Function0() {
                public final String invoke() {
                    return (String)SceneEditBinding.this.getLabelSupplier().invoke();
                }
            }));
        }

        sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.setModeSupplier((Function0)(new Function0() {
                public final ReviewMode invoke() {
                    return (ReviewMode)SceneEditBinding.this.getReviewModeSupplier().invoke();
                }
            }));
        }

        sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.setNameConsumer((Function1)(new Function1() {
                // This path has no null check, so a null name goes straight to the consumer before
                // the refresh.
                public final void onNameEdited(String name) {
                    SceneEditBinding.this.getNameConsumer().invoke(name);
                    SceneEditBinding.this.notifyChanged();
                }

                public Object invoke(Object name){
                    onNameEdited((String)name);
                    return Unit.INSTANCE;
                }
            }));
        }

    }

    /**
     * Refreshes the icon presenter first, then the name presenter, then calls onChanged. Because
     * the method is public, outside callers can force the same refresh.
     */
    public final void notifyChanged() {
        SceneIconPresenter controller = this.getController();
        if (controller != null) {
            controller.refreshView();
        }

        SceneEditorPresenter sceneModel = this.getSceneModel();
        if (sceneModel != null) {
            sceneModel.refreshView();
        }

        this.onChanged.invoke();
    }

    public SceneEditBinding(ScenesWizardNameIconFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
        // The defaults keep every callback non-null from construction, so bind or notifyChanged
        // may run before any setter. The default name and label suppliers return null, and the
        // default consumers ignore their argument.
        this.nameSupplier = (Function0)NullNameSupplier.INSTANCE;
        this.labelSupplier = (Function0)NullStringSupplier.INSTANCE;
        this.iconSupplier = (Function0)NullIconSupplier.INSTANCE;
        this.reviewModeSupplier = (Function0)NullReviewModeSupplier.INSTANCE;
        this.nameConsumer = (Function1)NameConsumer.INSTANCE;
        this.iconConsumer = (Function1)IconConsumer.INSTANCE;
        this.onChanged = (Function0)NoOpAction.INSTANCE;
        // This class exposes the value only through getDefaultName and never feeds it to a
        // presenter.
        this.defaultName = "SCENE NAME";
    }
}
