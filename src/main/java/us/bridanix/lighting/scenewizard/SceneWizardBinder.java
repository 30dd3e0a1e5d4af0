/*
 * Connects the eight section presenters held by an EditSceneFragment to suppliers and callbacks
 * that outside code installs through setters, and recomputes frame visibility, the save button and
 * the checkbox. The constructor fills every supplier and callback slot with a default object.
 * bindAll then hands each present presenter lambdas that look up the current slot on every call,
 * so setters may swap a slot at any time afterwards. Change listeners forward to their consumer
 * and, for many data edits, then call refreshUi. onStateChanged and updateEnabled are the entry
 * points for changes that start outside the presenters.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.model.Action;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDay;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.model.SceneIcon;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.ui.scenes.EditSceneFragment;

/**
 * Scene wizard binder connects the section presenters of the scene wizard {@link
 * EditSceneFragment} to value suppliers and change callbacks that are set from outside, and
 * refreshes the fragment's frames whenever the wizard state changes. It only holds simple,
 * one-to-one relationships between presenter and supplier or callback.
 */
public class SceneWizardBinder {
  public EditSceneFragment getFragment() {
    return this.fragment;
  }

  /**
   * Owner of all presenters; every section getter asks it again on each call, so a presenter it
   * sets later is seen on the next access.
   */
  private final EditSceneFragment fragment;
  /**
   * Fixed to SUMMARY in the constructor and only returned by getSummaryTag.
   */
  private final String summaryTag;

  /**
   * Read by the first section's name lambda at call time; it defaults to a function returning an
   * empty string.
   */
  private Function0<String> titleSupplier;

  /**
   * Feeds the first section's default name; it defaults to an empty string.
   */
  private Function0<String> descriptionSupplier;

  /**
   * Feeds the first section's icon; the default returns null.
   */
  private Function0<? extends SceneIcon> iconSupplier;

  /**
   * Shared by the devices, action and start-actions presenters and read directly by refreshUi,
   * where its size decides the devices and start-time frames.
   */
  private Function0<? extends List<SceneDeviceViewModel>> devicesSupplier;

  /**
   * Feeds only the end-actions presenter's device list.
   */
  private Function0<? extends List<SceneDeviceViewModel>> selectedDevicesSupplier;

  /**
   * Feeds the action presenter and, in refreshUi, the review mode case that toggles the devices
   * and start-time frames.
   */
  private Function0<? extends Action> actionSupplier;

  /**
   * Serves the action presenter's level source.
   */
  private Function0<Integer> timeSupplier;

  /**
   * Feeds the selected days read by the presenter that getScheduleSection returns.
   */
  private Function0<? extends HashSet<SceneDay>> daysSupplier;

  /**
   * Binding state for the start side; both the start-time and start-actions presenters read it.
   */
  private Function0<? extends BindingState> bindingStateSupplier;

  /**
   * Schedule type of the start side, read by the start-time presenter, the days presenter and
   * twice by refreshUi.
   */
  private Function0<? extends ScheduleType> scheduleTypeSupplier;

  /**
   * Hour value for the start-time presenter.
   */
  private Function0<Integer> hourSupplier;

  /**
   * Served as the start-time presenter's minute value.
   */
  private Function0<Integer> durationSupplier;

  /**
   * Served as the start-time presenter's offset value.
   */
  private Function0<Integer> delaySupplier;

  /**
   * Binding state for the end side, read by the end-time and end-actions presenters.
   */
  private Function0<? extends BindingState> secondaryBindingSupplier;

  /**
   * Feeds the end-time presenter's schedule type, and refreshUi treats its value as the end
   * schedule type.
   */
  private Function0<? extends ScheduleType> startScheduleTypeSupplier;

  /**
   * Message text for the end-time presenter.
   */
  private Function0<String> subtitleSupplier;

  /**
   * Served as the end-time presenter's hour.
   */
  private Function0<Integer> positionSupplier;

  /**
   * Served as the end-time presenter's minute.
   */
  private Function0<Integer> countSupplier;

  /**
   * Served as the end-time presenter's offset.
   */
  private Function0<Integer> indexSupplier;

  /**
   * Read only through isEnabled, which turns a null result into false.
   */
  private Function0<Boolean> enabledSupplier;

  /**
   * Given to every presenter that accepts a mode, and read last by refreshUi so its frame choices
   * override the earlier passes.
   */
  private Function0<? extends ReviewMode> reviewModeSupplier;

  /**
   * Receives names typed in the first section; no refresh follows.
   */
  private Function1<? super String, Unit> titleConsumer;

  private Function1<? super SceneIcon, Unit> iconConsumer;

  /**
   * Written from two places: the devices presenter's listener, which refreshes afterwards, and the
   * start-actions presenter's list listener, which does not.
   */
  private Function1<? super List<SceneDeviceViewModel>, Unit> devicesConsumer;

  /**
   * Written only by the end-actions presenter's list listener, without a refresh.
   */
  private Function1<? super List<SceneDeviceViewModel>, Unit> selectedDevicesConsumer;

  private Function1<? super Action, Unit> actionConsumer;

  /**
   * Receives the action presenter's level after it has been unboxed to int and boxed again.
   */
  private Function1<? super Integer, Unit> timeConsumer;

  private Function1<? super HashSet<SceneDay>, Unit> daysConsumer;

  /**
   * Receives schedule type changes from the start-time presenter.
   */
  private Function1<? super ScheduleType, Unit> scheduleTypeConsumer;

  private Function1<? super Integer, Unit> hourConsumer;

  /**
   * Receives the start-time presenter's minute changes.
   */
  private Function1<? super Integer, Unit> durationConsumer;

  /**
   * Receives the start-time presenter's offset changes.
   */
  private Function1<? super Integer, Unit> delayConsumer;

  /**
   * Receives schedule type changes from the end-time presenter, which refreshUi then reads back as
   * the end schedule type.
   */
  private Function1<? super ScheduleType, Unit> startScheduleTypeConsumer;

  /**
   * Receives the end-time presenter's hour changes.
   */
  private Function1<? super Integer, Unit> positionConsumer;

  /**
   * Receives the end-time presenter's minute changes.
   */
  private Function1<? super Integer, Unit> countConsumer;

  /**
   * Receives the end-time presenter's offset changes.
   */
  private Function1<? super Integer, Unit> indexConsumer;

  /**
   * Receives checkbox changes through updateEnabled.
   */
  private Function1<? super Boolean, Unit> enabledConsumer;

  /**
   * Receives page requests from the first, days, both time, devices and action presenters and from
   * both enable actions; no refresh follows any of them.
   */
  private Function1<? super SceneWizardPage, Unit> pageConsumer;

  /**
   * Run by both actions presenters' finish callbacks, which look it up through getFinishAction
   * each time.
   */
  private Function0<Unit> finishAction;

  /**
   * Each section getter returns what the fragment holds at that moment, possibly null;
   * getDaysSection returns the devices presenter and getScheduleSection the days presenter, and
   * every caller here null-checks the result.
   */
  public final SceneEditorPresenter getFirstSection() {
    return this.getFragment().getNamePresenter();
  }

  public final SceneBindingPresenter getRepeatSection() {
    return this.getFragment().getStartActionsPresenter();
  }

  public final ActionSelectionPresenter getActionSection() {
    return this.getFragment().getActionPresenter();
  }

  public final SceneDevicesPresenter getDaysSection() {
    return this.getFragment().getDevicesPresenter();
  }

  public final SceneBindingPresenter getSecondRepeatSection() {
    return this.getFragment().getEndActionsPresenter();
  }

  public final SchedulePresenter getTimingSection() {
    return this.getFragment().getStartTimePresenter();
  }

  public final SceneSchedulePresenter getScheduleSection() {
    return this.getFragment().getDaysPresenter();
  }

  public final SchedulePresenter getSecondTimingSection() {
    return this.getFragment().getEndTimePresenter();
  }

  public final String getSummaryTag() {
    return this.summaryTag;
  }

  public final Function0<Unit> getFinishAction() {
    return this.finishAction;
  }

  /**
   * Redraws the sections, then sets frame visibility in three passes: device count with start
   * schedule type, end schedule type, then review mode. A later pass can overwrite a frame that an
   * earlier pass set, so the review mode pass wins; a pass that meets a null value or an unmatched
   * case leaves frames as they already were.
   */
  public void refreshUi() {
    // Every present section redraws first, reading fresh values through the lambdas that bindAll
    // installed; a missing section is skipped without error.
    SceneEditorPresenter firstSection = this.getFirstSection();
    if (firstSection != null) {
      firstSection.refreshView();
    }

    SceneSchedulePresenter scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      scheduleSection.refreshView();
    }

    SchedulePresenter timingSection = this.getTimingSection();
    if (timingSection != null) {
      timingSection.render();
    }

    SchedulePresenter secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.render();
    }

    SceneDevicesPresenter daysSection = this.getDaysSection();
    if (daysSection != null) {
      daysSection.updateFragment();
    }

    ActionSelectionPresenter actionSection = this.getActionSection();
    if (actionSection != null) {
      actionSection.refresh();
    }

    SceneBindingPresenter repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      repeatSection.updateView();
    }

    SceneBindingPresenter secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      secondRepeatSection.updateView();
    }

    // Save is enabled only when both the name and devices presenters exist and report valid.
    this.getFragment().setSaveEnabled(this.isReadyToSave());
    // The checkbox is written only when its value differs from isEnabled, so an unchanged state
    // leaves the widget alone; areEqual also handles a null checkbox value, which always counts as
    // different because isEnabled is never null.
    if (!Intrinsics.areEqual((Object) this.getFragment().getCheckBoxValue(),
        (Object) this.isEnabled())) {
      this.getFragment().setCheckBoxValue(this.isEnabled());
    }

    // Frame visibility depends on the device list, both schedule types and the review mode.
    List<SceneDeviceViewModel> devices = this.devicesSupplier.invoke();
    // A null list gives a null count, which the next test treats like a non-empty list.
    Integer deviceCount = devices != null ? devices.size() : null;
    // Example: three devices give count 3, so the days and devices frames show and the schedule
    // type decides the start-time frame; an empty list takes the else branch.
    if (deviceCount == null || deviceCount.intValue() != 0) {
      this.getFragment().setDaysFrameHidden(false);
      this.getFragment().setDevicesFrameHidden(false);
      EditSceneFragment editSceneFragment = this.getFragment();
      ScheduleType scheduleType = this.scheduleTypeSupplier.invoke();
      boolean startTimeHidden;
      // Only the type that this switch table maps to case 1 hides the start-time frame; a null
      // type or any other case shows it.
      if (scheduleType != null) {
        switch (ScheduleActionSwitchMaps.$SwitchMap$us$bridanix$lighting$model$ScheduleType[scheduleType.ordinal()]) {
          case 1:
            startTimeHidden = true;
            break;
          default:
            startTimeHidden = false;
        }
      } else {
        startTimeHidden = false;
      }

      editSceneFragment.setStartTimeFrameHidden(startTimeHidden);
    } else {
      // With zero devices only the days frame stays visible; the devices and start-time frames are
      // hidden.
      this.getFragment().setDaysFrameHidden(false);
      this.getFragment().setDevicesFrameHidden(true);
      this.getFragment().setStartTimeFrameHidden(true);
    }

    // Second pass, for the name, action and end-time frames, keyed on the end schedule type; a
    // null type skips the pass and keeps those frames as the last refresh left them.
    ScheduleType endScheduleType = this.startScheduleTypeSupplier.invoke();
    if (endScheduleType != null) {
      // This switch, the inner one and the earlier one each use their own table, so the same case
      // number need not mean the same constant in two switches.
      switch (ScheduleActionSwitchMaps.$SwitchMap$us$bridanix$lighting$model$ScheduleType$[endScheduleType.ordinal()]) {
        case 1:
        case 2:
        case 3:
          // For end cases 1 to 3 the start type decides: inner cases 1 to 3 show all three frames,
          // case 4 hides the end-time frame, and a null or other start type changes nothing.
          ScheduleType startScheduleType = this.scheduleTypeSupplier.invoke();
          if (startScheduleType != null) {
            switch (ScheduleActionSwitchMaps.$SwitchMap$us$bridanix$lighting$model$ScheduleType$$[startScheduleType.ordinal()]) {
              case 1:
              case 2:
              case 3:
                this.getFragment().setNameFrameHidden(false);
                this.getFragment().setActionFrameHidden(false);
                this.getFragment().setEndTimeFrameHidden(false);
                break;
              case 4:
                this.getFragment().setNameFrameHidden(false);
                this.getFragment().setActionFrameHidden(false);
                this.getFragment().setEndTimeFrameHidden(true);
                break;
              default:
                break;
            }
          }
          break;
        // End case 4 hides the end-time frame whatever the start type is.
        case 4:
          this.getFragment().setNameFrameHidden(false);
          this.getFragment().setActionFrameHidden(false);
          this.getFragment().setEndTimeFrameHidden(true);
          break;
        // Any other end type leaves the three frames unchanged.
        default:
          break;
      }
    }

    // The third pass runs last, so its settings replace those of both earlier passes; a null mode
    // skips it.
    ReviewMode mode = this.currentReviewMode();
    if (mode != null) {
      switch (ScheduleActionSwitchMaps.$SwitchMap$us$bridanix$lighting$model$ReviewMode[mode.ordinal()]) {
        // Cases 1 and 2 only hide the actions frame; return ends the method and leaves every other
        // frame as the earlier passes set it.
        case 1:
        case 2:
          this.getFragment().setActionsFrameVisible(false);
          return;
        case 3:
          this.getFragment().setActionsFrameVisible(true);
          // In case 3 the current action overrides the device-count pass: cases 1 to 3 hide the
          // devices and start-time frames, case 4 shows both, and a null or other action keeps the
          // earlier result.
          Action action = this.currentAction();
          if (action != null) {
            switch (ScheduleActionSwitchMaps.$SwitchMap$us$bridanix$lighting$model$Action[action.ordinal()]) {
              case 1:
              case 2:
              case 3:
                this.getFragment().setDevicesFrameHidden(true);
                this.getFragment().setStartTimeFrameHidden(true);
                break;
              case 4:
                this.getFragment().setDevicesFrameHidden(false);
                this.getFragment().setStartTimeFrameHidden(false);
                break;
              default:
                break;
            }
          }

          // Case 3 always shows the name, action and end-time frames, undoing anything the end
          // schedule pass hid.
          this.getFragment().setNameFrameHidden(false);
          this.getFragment().setActionFrameHidden(false);
          this.getFragment().setEndTimeFrameHidden(false);
          break;
        // Other modes leave all frames as the earlier passes set them.
        default:
          break;
      }
    }

  }

  /**
   * Installs lambdas on each presenter the fragment holds now. Every lambda calls a getter such as
   * getTitleSupplier when it runs, not when it is built, so a setter called after bindAll still
   * takes effect without binding again. A presenter that is null here is skipped and gets no
   * lambdas until bindAll runs again, so call it after the fragment has created its presenters.
   */
  public final void bindAll() {
    // The section is fetched again before each setter, so each binding does its own null check.
    SceneEditorPresenter firstSection = this.getFirstSection();
    if (firstSection != null) {
      // Name text comes from titleSupplier.
      firstSection.setNameSupplier(new Function0<String>() {
        @Override
        public final String invoke() {
          return SceneWizardBinder.this.getTitleSupplier().invoke();
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      firstSection.setIconSupplier(new Function0<SceneIcon>() {
        @Override
        public final SceneIcon invoke() {
          return SceneWizardBinder.this.getIconSupplier().invoke();
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      // The default name is served from descriptionSupplier.
      firstSection.setDefaultNameSupplier(new Function0<String>() {
        @Override
        public final String invoke() {
          return SceneWizardBinder.this.getDescriptionSupplier().invoke();
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      firstSection.setModeSupplier(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      // Name and icon edits go straight to their consumers without refreshUi, so the save button
      // and frames keep their state until the next refresh.
      firstSection.setNameConsumer(new Function1() {
        public final void handle(String name) {
          SceneWizardBinder.this.getTitleConsumer().invoke(name);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((String) value);
          return Unit.INSTANCE;
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      firstSection.setIconConsumer(new Function1() {
        public final void handle(SceneIcon icon) {
          SceneWizardBinder.this.getIconConsumer().invoke(icon);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneIcon) value);
          return Unit.INSTANCE;
        }
      });
    }

    firstSection = this.getFirstSection();
    if (firstSection != null) {
      firstSection.setPageConsumer(new Function1() {
        public final void handle(SceneWizardPage page) {
          SceneWizardBinder.this.getPageConsumer().invoke(page);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneWizardPage) value);
          return Unit.INSTANCE;
        }
      });
    }

    SceneSchedulePresenter scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      // getScheduleSection returns the fragment's days presenter, which reads the selected days,
      // the start schedule type and the review mode.
      scheduleSection.setSelectedDaysProvider(new Function0<HashSet<SceneDay>>() {
        @Override
        public final HashSet<SceneDay> invoke() {
          return SceneWizardBinder.this.getDaysSupplier().invoke();
        }
      });
    }

    scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      scheduleSection.setScheduleTypeProvider(new Function0<ScheduleType>() {
        @Override
        public final ScheduleType invoke() {
          return SceneWizardBinder.this.getScheduleTypeSupplier().invoke();
        }
      });
    }

    scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      scheduleSection.setReviewModeProvider(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      // The consumer runs before refreshUi, so suppliers backed by the same state already return
      // the new days when the sections redraw.
      scheduleSection.setDaysChangedListener(new Function1() {
        public final void handle(HashSet<SceneDay> days) {
          SceneWizardBinder.this.getDaysConsumer().invoke(days);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((HashSet) value);
          return Unit.INSTANCE;
        }
      });
    }

    scheduleSection = this.getScheduleSection();
    if (scheduleSection != null) {
      scheduleSection.setPageListener(new Function1() {
        public final void handle(SceneWizardPage page) {
          SceneWizardBinder.this.getPageConsumer().invoke(page);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneWizardPage) value);
          return Unit.INSTANCE;
        }
      });
    }

    // The start-time presenter reads the start-side binding state.
    SchedulePresenter timingSection = this.getTimingSection();
    if (timingSection != null) {
      timingSection.setBindingState(new Function0<BindingState>() {
        @Override
        public final BindingState invoke() {
          return SceneWizardBinder.this.getBindingStateSupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // The start-time presenter reads scheduleTypeSupplier, which refreshUi also uses as the
      // start schedule type. The end-time presenter below reads startScheduleTypeSupplier.
      timingSection.setScheduleTypeSupplier(new Function0<ScheduleType>() {
        @Override
        public final ScheduleType invoke() {
          return SceneWizardBinder.this.getScheduleTypeSupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      timingSection.setHourSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getHourSupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Minute values come from durationSupplier, not from a supplier with a matching name.
      timingSection.setMinuteSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getDurationSupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Offset values come from delaySupplier.
      timingSection.setOffsetSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getDelaySupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      timingSection.setReviewModeSupplier(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Each start-time schedule type change goes to its consumer and then refreshes, since the
      // start schedule type feeds two visibility passes in refreshUi.
      timingSection.setOnScheduleTypeChanged(new Function1() {
        public final void handle(ScheduleType type) {
          SceneWizardBinder.this.getScheduleTypeConsumer().invoke(type);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((ScheduleType) value);
          return Unit.INSTANCE;
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Hour, minute and offset changes also refresh, though no visibility pass reads them; the
      // redraw and save check still run.
      timingSection.setOnHourChanged(new Function1() {
        public final void handle(Integer hour) {
          SceneWizardBinder.this.getHourConsumer().invoke(hour);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Minute changes are written through durationConsumer, matching the supplier that feeds
      // minutes.
      timingSection.setOnMinuteChanged(new Function1() {
        public final void handle(Integer minute) {
          SceneWizardBinder.this.getDurationConsumer().invoke(minute);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      // Offset changes are written through delayConsumer.
      timingSection.setOnOffsetChanged(new Function1() {
        public final void handle(Integer offset) {
          SceneWizardBinder.this.getDelayConsumer().invoke(offset);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    timingSection = this.getTimingSection();
    if (timingSection != null) {
      timingSection.setOnPageSelected(new Function1() {
        public final void handle(SceneWizardPage page) {
          SceneWizardBinder.this.getPageConsumer().invoke(page);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneWizardPage) value);
          return Unit.INSTANCE;
        }
      });
    }

    // The end-time presenter is wired to the end-side suppliers: secondary binding state,
    // startScheduleTypeSupplier, and the position, count and index suppliers for hour, minute and
    // offset.
    SchedulePresenter secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setBindingState(new Function0<BindingState>() {
        @Override
        public final BindingState invoke() {
          return SceneWizardBinder.this.getSecondaryBindingSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setScheduleTypeSupplier(new Function0<ScheduleType>() {
        @Override
        public final ScheduleType invoke() {
          return SceneWizardBinder.this.getStartScheduleTypeSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Hour comes from positionSupplier.
      secondTimingSection.setHourSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getPositionSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Minute comes from countSupplier.
      secondTimingSection.setMinuteSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getCountSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Offset comes from indexSupplier.
      secondTimingSection.setOffsetSupplier(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getIndexSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Only the end-time presenter receives a message supplier.
      secondTimingSection.setMessageSupplier(new Function0<String>() {
        @Override
        public final String invoke() {
          return SceneWizardBinder.this.getSubtitleSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setReviewModeSupplier(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Writes startScheduleTypeConsumer and then refreshes, since refreshUi uses that type as
      // the end schedule type for the end time frame.
      secondTimingSection.setOnScheduleTypeChanged(new Function1() {
        public final void handle(ScheduleType type) {
          SceneWizardBinder.this.getStartScheduleTypeConsumer().invoke(type);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((ScheduleType) value);
          return Unit.INSTANCE;
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      // Hour, minute and offset changes go to the position, count and index consumers, each
      // followed by refreshUi.
      secondTimingSection.setOnHourChanged(new Function1() {
        public final void handle(Integer hour) {
          SceneWizardBinder.this.getPositionConsumer().invoke(hour);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setOnMinuteChanged(new Function1() {
        public final void handle(Integer minute) {
          SceneWizardBinder.this.getCountConsumer().invoke(minute);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setOnOffsetChanged(new Function1() {
        public final void handle(Integer offset) {
          SceneWizardBinder.this.getIndexConsumer().invoke(offset);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Integer) value);
          return Unit.INSTANCE;
        }
      });
    }

    secondTimingSection = this.getSecondTimingSection();
    if (secondTimingSection != null) {
      secondTimingSection.setOnPageSelected(new Function1() {
        public final void handle(SceneWizardPage page) {
          SceneWizardBinder.this.getPageConsumer().invoke(page);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneWizardPage) value);
          return Unit.INSTANCE;
        }
      });
    }

    // getDaysSection returns the devices presenter, fed by the full device list and the review
    // mode.
    SceneDevicesPresenter daysSection = this.getDaysSection();
    if (daysSection != null) {
      daysSection.setDevicesProvider(new Function0<List<SceneDeviceViewModel>>() {
        @Override
        public final List<SceneDeviceViewModel> invoke() {
          return SceneWizardBinder.this.getDevicesSupplier().invoke();
        }
      });
    }

    daysSection = this.getDaysSection();
    if (daysSection != null) {
      daysSection.setModeProvider(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    daysSection = this.getDaysSection();
    if (daysSection != null) {
      // Device edits must refresh because the list size drives frame visibility; for example,
      // going from two devices to none hides the devices and start-time frames unless review mode
      // case 3 with action case 4 shows them again.
      daysSection.setDevicesListener(new Function1() {
        public final void handle(List<SceneDeviceViewModel> devices) {
          SceneWizardBinder.this.getDevicesConsumer().invoke(devices);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((List) value);
          return Unit.INSTANCE;
        }
      });
    }

    daysSection = this.getDaysSection();
    if (daysSection != null) {
      daysSection.setPageListener(new Function1() {
        public final void handle(SceneWizardPage page) {
          SceneWizardBinder.this.getPageConsumer().invoke(page);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((SceneWizardPage) value);
          return Unit.INSTANCE;
        }
      });
    }

    ActionSelectionPresenter actionSection = this.getActionSection();
    if (actionSection != null) {
      // The action presenter reads the action, a level from timeSupplier, the full device list and
      // the review mode.
      actionSection.setActionSource(new Function0<Action>() {
        @Override
        public final Action invoke() {
          return SceneWizardBinder.this.getActionSupplier().invoke();
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      actionSection.setLevelSource(new Function0<Integer>() {
        @Override
        public final Integer invoke() {
          return SceneWizardBinder.this.getTimeSupplier().invoke();
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      actionSection.setDevicesSource(new Function0<List<SceneDeviceViewModel>>() {
        @Override
        public final List<SceneDeviceViewModel> invoke() {
          return SceneWizardBinder.this.getDevicesSupplier().invoke();
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      actionSection.setModeSource(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      // Action changes refresh because review mode case 3 uses the action to toggle the devices
      // and start-time frames.
      actionSection.setActionListener(new Function1() {
        public final void handle(Action action) {
          SceneWizardBinder.this.getActionConsumer().invoke(action);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle((Action) value);
          return Unit.INSTANCE;
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      // The level arrives as an Object and is read through Number.intValue, so a null argument
      // throws NullPointerException before any consumer runs; the int is boxed again for
      // timeConsumer.
      actionSection.setLevelListener(new Function1() {
        public final void handle(int level) {
          SceneWizardBinder.this.getTimeConsumer().invoke(level);
          SceneWizardBinder.this.refreshUi();
        }

        @Override
        public Object invoke(Object value) {
          this.handle(((Number) value).intValue());
          return Unit.INSTANCE;
        }
      });
    }

    actionSection = this.getActionSection();
    if (actionSection != null) {
      // The section shows the start scene's action, so editing it opens START_ACTIONS.
      actionSection.setEditCallback(() -> {
        SceneWizardBinder.this.getPageConsumer().invoke(SceneWizardPage.START_ACTIONS);
        return Unit.INSTANCE;
      });
    }

    SceneBindingPresenter repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      // The start-actions presenter reads the full device list and the start-side binding state,
      // like the start-time presenter.
      repeatSection.setDeviceSupplier(new Function0<List<SceneDeviceViewModel>>() {
        @Override
        public final List<SceneDeviceViewModel> invoke() {
          return SceneWizardBinder.this.getDevicesSupplier().invoke();
        }
      });
    }

    repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      repeatSection.setStateSupplier(new Function0<BindingState>() {
        @Override
        public final BindingState invoke() {
          return SceneWizardBinder.this.getBindingStateSupplier().invoke();
        }
      });
    }

    repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      repeatSection.setModeSupplier(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      // List edits here go to devicesConsumer without refreshUi, unlike the devices presenter's
      // listener that writes the same consumer.
      repeatSection.setListListener(new Function1() {
        public final void handle(List<SceneDeviceViewModel> devices) {
          SceneWizardBinder.this.getDevicesConsumer().invoke(devices);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((List) value);
          return Unit.INSTANCE;
        }
      });
    }

    repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      // Finish looks up finishAction at call time, so setFinishAction after bindAll still applies.
      repeatSection.setFinishAction(new Function0() {
        public final void invokeVoid() {
          SceneWizardBinder.this.getFinishAction().invoke();
        }

        @Override
        public Object invoke() {
          this.invokeVoid();
          return Unit.INSTANCE;
        }
      });
    }

    repeatSection = this.getRepeatSection();
    if (repeatSection != null) {
      // Enable opens START_ACTIONS for the start side; the end-actions counterpart below opens
      // END_ACTIONS.
      repeatSection.setEnableAction(new Function0() {
        public final void invokeVoid() {
          SceneWizardBinder.this.getPageConsumer().invoke(SceneWizardPage.START_ACTIONS);
        }

        @Override
        public Object invoke() {
          this.invokeVoid();
          return Unit.INSTANCE;
        }
      });
    }

    SceneBindingPresenter secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      // The end-actions presenter uses the selected device list and the secondary binding state
      // instead of the start-side suppliers.
      secondRepeatSection.setDeviceSupplier(new Function0<List<SceneDeviceViewModel>>() {
        @Override
        public final List<SceneDeviceViewModel> invoke() {
          return SceneWizardBinder.this.getSelectedDevicesSupplier().invoke();
        }
      });
    }

    secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      secondRepeatSection.setStateSupplier(new Function0<BindingState>() {
        @Override
        public final BindingState invoke() {
          return SceneWizardBinder.this.getSecondaryBindingSupplier().invoke();
        }
      });
    }

    secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      secondRepeatSection.setModeSupplier(new Function0<ReviewMode>() {
        @Override
        public final ReviewMode invoke() {
          return SceneWizardBinder.this.getReviewModeSupplier().invoke();
        }
      });
    }

    secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      // List edits go to selectedDevicesConsumer without a refresh.
      secondRepeatSection.setListListener(new Function1() {
        public final void handle(List<SceneDeviceViewModel> devices) {
          SceneWizardBinder.this.getSelectedDevicesConsumer().invoke(devices);
        }

        @Override
        public Object invoke(Object value) {
          this.handle((List) value);
          return Unit.INSTANCE;
        }
      });
    }

    secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      secondRepeatSection.setFinishAction(new Function0() {
        public final void invokeVoid() {
          SceneWizardBinder.this.getFinishAction().invoke();
        }

        @Override
        public Object invoke() {
          this.invokeVoid();
          return Unit.INSTANCE;
        }
      });
    }

    secondRepeatSection = this.getSecondRepeatSection();
    if (secondRepeatSection != null) {
      secondRepeatSection.setEnableAction(new Function0() {
        public final void invokeVoid() {
          SceneWizardBinder.this.getPageConsumer().invoke(SceneWizardPage.END_ACTIONS);
        }

        @Override
        public Object invoke() {
          this.invokeVoid();
          return Unit.INSTANCE;
        }
      });
    }

  }

  /**
   * Forwards the checkbox state to enabledConsumer without refreshing; updateEnabled is its only
   * caller.
   */
  private final void notifyEnabled(boolean isChecked) {
    this.enabledConsumer.invoke(isChecked);
  }

  /**
   * A null from enabledSupplier counts as false, so refreshUi always compares and writes a
   * definite value.
   */
  private final boolean isEnabled() {
    Boolean enabled = this.enabledSupplier.invoke();
    return enabled != null ? enabled : false;

  }

  /**
   * Both presenters are asked even when the first is invalid; a missing presenter counts as
   * invalid.
   */
  private final boolean isReadyToSave() {
      SceneEditorPresenter namePresenter = this.getFirstSection();
      boolean nameValid = namePresenter != null ? namePresenter.isValid() : false;
      SceneDevicesPresenter devicesPresenter = this.getDaysSection();
      boolean devicesValid = devicesPresenter != null ? devicesPresenter.canProceed() : false;
      return nameValid && devicesValid;
  }

  /**
   * Read only by refreshUi's review mode pass.
   */
  private final Action currentAction() {
    return this.actionSupplier.invoke();
  }

  private final ReviewMode currentReviewMode() {
    return this.reviewModeSupplier.invoke();
  }

  public final Function0<String> getTitleSupplier() {
    return this.titleSupplier;
  }

  public final void setTitleSupplier(Function0<String> supplier) {
    this.titleSupplier = supplier;
  }

  public final Function0<String> getDescriptionSupplier() {
    return this.descriptionSupplier;
  }

  public final void setDescriptionSupplier(Function0<String> supplier) {
    this.descriptionSupplier = supplier;
  }

  /**
   * The unchecked cast holds for callers because a supplier of a SceneIcon subtype only hands out
   * SceneIcon values; the other supplier getters cast the same way.
   */
  public final Function0<SceneIcon> getIconSupplier() {
    return (Function0<SceneIcon>) this.iconSupplier;
  }

  public final void setIconSupplier(Function0<? extends SceneIcon> supplier) {
    this.iconSupplier = supplier;
  }

  public final Function0<List<SceneDeviceViewModel>> getDevicesSupplier() {
    return (Function0<List<SceneDeviceViewModel>>) this.devicesSupplier;
  }

  public final void setDevicesSupplier(Function0<? extends List<SceneDeviceViewModel>> supplier) {
    this.devicesSupplier = supplier;
  }

  public final Function0<List<SceneDeviceViewModel>> getSelectedDevicesSupplier() {
    return (Function0<List<SceneDeviceViewModel>>) this.selectedDevicesSupplier;
  }

  public final void setSelectedDevicesSupplier(
      Function0<? extends List<SceneDeviceViewModel>> supplier) {
    this.selectedDevicesSupplier = supplier;
  }

  public final Function0<Action> getActionSupplier() {
    return (Function0<Action>) this.actionSupplier;
  }

  public final void setActionSupplier(Function0<? extends Action> supplier) {
    this.actionSupplier = supplier;
  }

  public final Function0<Integer> getTimeSupplier() {
    return this.timeSupplier;
  }

  public final void setTimeSupplier(Function0<Integer> supplier) {
    this.timeSupplier = supplier;
  }

  public final Function0<HashSet<SceneDay>> getDaysSupplier() {
    return (Function0<HashSet<SceneDay>>) this.daysSupplier;
  }

  public final void setDaysSupplier(Function0<? extends HashSet<SceneDay>> supplier) {
    this.daysSupplier = supplier;
  }

  public final Function0<BindingState> getBindingStateSupplier() {
    return (Function0<BindingState>) this.bindingStateSupplier;
  }

  public final void setBindingStateSupplier(Function0<? extends BindingState> supplier) {
    this.bindingStateSupplier = supplier;
  }

  public final Function0<ScheduleType> getScheduleTypeSupplier() {
    return (Function0<ScheduleType>) this.scheduleTypeSupplier;
  }

  public final void setScheduleTypeSupplier(Function0<? extends ScheduleType> supplier) {
    this.scheduleTypeSupplier = supplier;
  }

  public final Function0<Integer> getHourSupplier() {
    return this.hourSupplier;
  }

  public final void setHourSupplier(Function0<Integer> supplier) {
    this.hourSupplier = supplier;
  }

  public final Function0<Integer> getDurationSupplier() {
    return this.durationSupplier;
  }

  public final void setDurationSupplier(Function0<Integer> supplier) {
    this.durationSupplier = supplier;
  }

  public final Function0<Integer> getDelaySupplier() {
    return this.delaySupplier;
  }

  public final void setDelaySupplier(Function0<Integer> supplier) {
    this.delaySupplier = supplier;
  }

  public final Function0<BindingState> getSecondaryBindingSupplier() {
    return (Function0<BindingState>) this.secondaryBindingSupplier;
  }

  public final void setSecondaryBindingSupplier(Function0<? extends BindingState> supplier) {
    this.secondaryBindingSupplier = supplier;
  }

  public final Function0<ScheduleType> getStartScheduleTypeSupplier() {
    return (Function0<ScheduleType>) this.startScheduleTypeSupplier;
  }

  public final void setStartScheduleTypeSupplier(Function0<? extends ScheduleType> supplier) {
    this.startScheduleTypeSupplier = supplier;
  }

  public final Function0<String> getSubtitleSupplier() {
    return this.subtitleSupplier;
  }

  public final void setSubtitleSupplier(Function0<String> supplier) {
    this.subtitleSupplier = supplier;
  }

  public final Function0<Integer> getPositionSupplier() {
    return this.positionSupplier;
  }

  public final void setPositionSupplier(Function0<Integer> supplier) {
    this.positionSupplier = supplier;
  }

  public final Function0<Integer> getCountSupplier() {
    return this.countSupplier;
  }

  public final void setCountSupplier(Function0<Integer> supplier) {
    this.countSupplier = supplier;
  }

  public final Function0<Integer> getIndexSupplier() {
    return this.indexSupplier;
  }

  public final void setIndexSupplier(Function0<Integer> supplier) {
    this.indexSupplier = supplier;
  }

  /**
   * No getter exists for this supplier; it is read only inside isEnabled.
   */
  public final void setEnabledSupplier(Function0<Boolean> supplier) {
    this.enabledSupplier = supplier;
  }

  public final Function0<ReviewMode> getReviewModeSupplier() {
    return (Function0<ReviewMode>) this.reviewModeSupplier;
  }

  public final void setReviewModeSupplier(Function0<? extends ReviewMode> supplier) {
    this.reviewModeSupplier = supplier;
  }

  /**
   * The cast from a consumer of a String supertype to Function1<String, Unit> holds because such a
   * consumer accepts any String; the other consumer getters rely on the same rule.
   */
  public final Function1<String, Unit> getTitleConsumer() {
    return (Function1<String, Unit>) this.titleConsumer;
  }

  public final void setTitleConsumer(Function1<? super String, Unit> consumer) {
    this.titleConsumer = consumer;
  }

  public final Function1<SceneIcon, Unit> getIconConsumer() {
    return (Function1<SceneIcon, Unit>) this.iconConsumer;
  }

  public final void setIconConsumer(Function1<? super SceneIcon, Unit> consumer) {
    this.iconConsumer = consumer;
  }

  public final Function1<List<SceneDeviceViewModel>, Unit> getDevicesConsumer() {
    return (Function1<List<SceneDeviceViewModel>, Unit>) this.devicesConsumer;
  }

  public final void setDevicesConsumer(Function1<? super List<SceneDeviceViewModel>, Unit> consumer) {
    this.devicesConsumer = consumer;
  }

  public final Function1<List<SceneDeviceViewModel>, Unit> getSelectedDevicesConsumer() {
    return (Function1<List<SceneDeviceViewModel>, Unit>) this.selectedDevicesConsumer;
  }

  public final void setSelectedDevicesConsumer(
      Function1<? super List<SceneDeviceViewModel>, Unit> consumer) {
    this.selectedDevicesConsumer = consumer;
  }

  public final Function1<Action, Unit> getActionConsumer() {
    return (Function1<Action, Unit>) this.actionConsumer;
  }

  public final void setActionConsumer(Function1<? super Action, Unit> consumer) {
    this.actionConsumer = consumer;
  }

  public final Function1<Integer, Unit> getTimeConsumer() {
    return (Function1<Integer, Unit>) this.timeConsumer;
  }

  public final void setTimeConsumer(Function1<? super Integer, Unit> consumer) {
    this.timeConsumer = consumer;
  }

  public final Function1<HashSet<SceneDay>, Unit> getDaysConsumer() {
    return (Function1<HashSet<SceneDay>, Unit>) this.daysConsumer;
  }

  public final void setDaysConsumer(Function1<? super HashSet<SceneDay>, Unit> consumer) {
    this.daysConsumer = consumer;
  }

  public final Function1<ScheduleType, Unit> getScheduleTypeConsumer() {
    return (Function1<ScheduleType, Unit>) this.scheduleTypeConsumer;
  }

  public final void setScheduleTypeConsumer(Function1<? super ScheduleType, Unit> consumer) {
    this.scheduleTypeConsumer = consumer;
  }

  public final Function1<Integer, Unit> getHourConsumer() {
    return (Function1<Integer, Unit>) this.hourConsumer;
  }

  public final void setHourConsumer(Function1<? super Integer, Unit> consumer) {
    this.hourConsumer = consumer;
  }

  public final Function1<Integer, Unit> getDurationConsumer() {
    return (Function1<Integer, Unit>) this.durationConsumer;
  }

  public final void setDurationConsumer(Function1<? super Integer, Unit> consumer) {
    this.durationConsumer = consumer;
  }

  public final Function1<Integer, Unit> getDelayConsumer() {
    return (Function1<Integer, Unit>) this.delayConsumer;
  }

  public final void setDelayConsumer(Function1<? super Integer, Unit> consumer) {
    this.delayConsumer = consumer;
  }

  public final Function1<ScheduleType, Unit> getStartScheduleTypeConsumer() {
    return (Function1<ScheduleType, Unit>) this.startScheduleTypeConsumer;
  }

  public final void setStartScheduleTypeConsumer(Function1<? super ScheduleType, Unit> consumer) {
    this.startScheduleTypeConsumer = consumer;
  }

  public final Function1<Integer, Unit> getPositionConsumer() {
    return (Function1<Integer, Unit>) this.positionConsumer;
  }

  public final void setPositionConsumer(Function1<? super Integer, Unit> consumer) {
    this.positionConsumer = consumer;
  }

  public final Function1<Integer, Unit> getCountConsumer() {
    return (Function1<Integer, Unit>) this.countConsumer;
  }

  public final void setCountConsumer(Function1<? super Integer, Unit> consumer) {
    this.countConsumer = consumer;
  }

  public final Function1<Integer, Unit> getIndexConsumer() {
    return (Function1<Integer, Unit>) this.indexConsumer;
  }

  public final void setIndexConsumer(Function1<? super Integer, Unit> consumer) {
    this.indexConsumer = consumer;
  }

  /**
   * Like the enabled supplier, this consumer has no getter and is used only by notifyEnabled.
   */
  public final void setEnabledConsumer(Function1<? super Boolean, Unit> consumer) {
    this.enabledConsumer = consumer;
  }

  public final Function1<SceneWizardPage, Unit> getPageConsumer() {
    return (Function1<SceneWizardPage, Unit>) this.pageConsumer;
  }

  public final void setPageConsumer(Function1<? super SceneWizardPage, Unit> consumer) {
    this.pageConsumer = consumer;
  }

  public final void setFinishAction(Function0<Unit> action) {
    this.finishAction = action;
  }

  /**
   * Entry point for checkbox changes; it only forwards the value and does not refresh the
   * fragment.
   */
  public final void updateEnabled(boolean isChecked) {
    this.notifyEnabled(isChecked);
  }

  /**
   * Entry point for state changes made outside the presenters; it runs the full refreshUi.
   */
  public final void onStateChanged() {
    this.refreshUi();
  }

  /**
   * Every slot gets a non-null default so refreshUi and the bound lambdas can invoke any field
   * without null checks; a null passed to a setter later makes the next invoke of that slot throw
   * NullPointerException.
   */
  public SceneWizardBinder(EditSceneFragment fragment) {
    super();
    this.fragment = fragment;
    this.summaryTag = "SUMMARY";
    // Title and description default to suppliers of an empty string, so the first section starts
    // with blank text rather than null.
    this.titleSupplier = EmptyTitleSupplier.INSTANCE;
    this.descriptionSupplier = EmptyDescriptionSupplier.INSTANCE;
    this.iconSupplier = NullIconSupplier.INSTANCE;
    this.devicesSupplier = NullDevicesSupplier.INSTANCE;
    this.selectedDevicesSupplier = NullSelectedDevicesSupplier.INSTANCE;
    this.actionSupplier = NullActionSupplier.INSTANCE;
    this.timeSupplier = NullTimeSupplier.INSTANCE;
    this.daysSupplier = NullDaysSupplier.INSTANCE;
    this.bindingStateSupplier = NullBindingStateSupplier.INSTANCE;
    this.scheduleTypeSupplier = NullScheduleTypeSupplier.INSTANCE;
    this.hourSupplier = NullHourSupplier.INSTANCE;
    this.durationSupplier = NullDurationSupplier.INSTANCE;
    this.delaySupplier = NullDelaySupplier.INSTANCE;
    this.secondaryBindingSupplier = NullSecondaryBindingSupplier.INSTANCE;
    this.startScheduleTypeSupplier = NullStartScheduleTypeSupplier.INSTANCE;
    this.subtitleSupplier = NullSubtitleSupplier.INSTANCE;
    this.positionSupplier = NullPositionSupplier.INSTANCE;
    this.countSupplier = NullCountSupplier.INSTANCE;
    this.indexSupplier = NullIndexSupplier.INSTANCE;
    this.enabledSupplier = NullEnabledSupplier.INSTANCE;
    this.reviewModeSupplier = NullReviewModeSupplier.INSTANCE;
    this.titleConsumer = NoOpTitleConsumer.INSTANCE;
    this.iconConsumer = NoOpIconConsumer.INSTANCE;
    this.devicesConsumer = NoOpDevicesConsumer.INSTANCE;
    this.selectedDevicesConsumer = NoOpSelectedDevicesConsumer.INSTANCE;
    this.actionConsumer = NoOpActionConsumer.INSTANCE;
    this.timeConsumer = NoOpTimeConsumer.INSTANCE;
    this.daysConsumer = NoOpDaysConsumer.INSTANCE;
    this.scheduleTypeConsumer = NoOpScheduleTypeConsumer.INSTANCE;
    this.hourConsumer = NoOpHourConsumer.INSTANCE;
    this.durationConsumer = NoOpDurationConsumer.INSTANCE;
    // The delay slot gets its own no-op INSTANCE, separate from the duration default, though it
    // behaves the same.
    this.delayConsumer = NoOpDurationConsumer2.INSTANCE;
    this.startScheduleTypeConsumer = NoOpStartScheduleTypeConsumer.INSTANCE;
    this.positionConsumer = NoOpPositionConsumer.INSTANCE;
    this.countConsumer = NoOpCountConsumer.INSTANCE;
    this.indexConsumer = NoOpIndexConsumer.INSTANCE;
    this.enabledConsumer = NoOpEnabledConsumer.INSTANCE;
    this.pageConsumer = NoOpPageConsumer.INSTANCE;
    this.finishAction = NoOpFinishAction.INSTANCE;
  }
}
