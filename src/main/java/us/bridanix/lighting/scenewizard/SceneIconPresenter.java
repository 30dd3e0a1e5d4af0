/*
 * Backs the scene icon picker. It keeps the full array of SceneIcon values for the list, asks a
 * replaceable supplier for the default icon and a mode supplier for the title style, and forwards
 * each chosen icon to a listener before refreshing the list. The suppliers, the listener and the
 * clear action start as shared defaults and are swapped in through the setters.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneIcon;
import us.bridanix.lighting.ui.scenes.SelectSceneIconFragment;

public final class SceneIconPresenter {

    private final SelectSceneIconFragment fragment;
    private final SceneIcon[] icons;

    private Function0<? extends SceneIcon> iconSupplier = DefaultSceneIconProvider.INSTANCE;
    private Function1<? super SceneIcon, Unit> iconListener = NoOpSceneIconListener.INSTANCE;
    private Function0<Unit> clearAction = NoOpAction.INSTANCE;
    private Function0<? extends ReviewMode> modeSupplier = NullReviewModeProvider.INSTANCE;

   public SceneIconPresenter(SelectSceneIconFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
       this.fragment = fragment;
     // Filled once at construction. getIcons returns this same array each time, so any change a
     // caller makes to it is seen by later callers.
     icons = SceneIcon.values();
   }

    public final void refreshView() {
        // The list is refreshed before the mode check, so it updates even when the mode is null.
        fragment.refreshIconList();

        ReviewMode mode = getReviewMode();
        if (mode != null) {
          switch (mode) {
                case EDIT:
                // EDIT and REVIEW share the upper-case title and the padded layout; SHADOW_REVIEW
                // uses a title-case title without padding.
                case REVIEW:
                    fragment.setTitle("SELECT SCENE ICON");
                   fragment.applyPadding(true);
                    break;
                case SHADOW_REVIEW:
                    fragment.setTitle("Select Scene Icon");
                   fragment.applyPadding(false);
                    break;
                default:
                    break;
            }
        }
    }

    public final void runClearAction() {
        clearAction.invoke();
    }

    public final SceneIcon getDefaultIcon() {
        return (SceneIcon)iconSupplier.invoke();
    }

    public final SceneIcon[] getIcons() {
        return icons;
    }

    public final ReviewMode getReviewMode() {
        return (ReviewMode)modeSupplier.invoke();
    }

    public final void selectIcon(SceneIcon icon) {
        // The null check rejects null here, whereas applyIcon on its own ignores a null icon
        // silently.
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        applyIcon(icon);
    }

    public final void applyIcon(SceneIcon icon) {
        if (icon != null) {
            // The listener is told first, so the list redraw happens only after the listener has
            // handled the icon.
            iconListener.invoke(icon);
            fragment.refreshIconList();
        }
    }

    public final void setIconSupplier(Function0<? extends SceneIcon> iconProvider) {
        Intrinsics.checkParameterIsNotNull(iconProvider, "<set-?>");
        iconSupplier = iconProvider;
    }

    public final void setIconListener(Function1<? super SceneIcon, Unit> iconListener) {
        Intrinsics.checkParameterIsNotNull(iconListener, "<set-?>");
        this.iconListener = iconListener;
    }

    public final void setClearAction(Function0<Unit> clearAction) {
        Intrinsics.checkParameterIsNotNull(clearAction, "<set-?>");
        this.clearAction = clearAction;
    }

    public final void setModeSupplier(Function0<? extends ReviewMode> reviewMode) {
        Intrinsics.checkParameterIsNotNull(reviewMode, "<set-?>");
        modeSupplier = reviewMode;
    }
}
