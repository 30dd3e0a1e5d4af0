/*
 * Coordinates a multi-page wizard that creates or edits a linked pair of lighting scenes: a start
 * scene held in originalScene and an end scene held in editedScene. loadScene fills both from
 * DeviceManager. setupWizardPages gives each page fragment suppliers that read the pair and
 * consumers that write to it. start pushes the toolbar title and button states to the host
 * fragment. Most writes go through setters that update one or both scenes and then recompute the
 * end scene's days and warning text from the two schedules. Until loadScene runs, both scenes are
 * null and every supplier returns null or a default.
 */
package us.bridanix.lighting.scenewizard;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import us.bridanix.ambient.R;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.model.Action;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDay;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.model.SceneIcon;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Scene;
import us.bridanix.lighting.presenter.wizard.ScenesWizardPresenter;
import us.bridanix.lighting.ui.scenes.ScenesWizardActionsFragment;
import us.bridanix.lighting.ui.scenes.ScenesWizardDevicesFragment;
import us.bridanix.lighting.ui.scenes.ScenesWizardFragment;
import us.bridanix.lighting.ui.scenes.ScenesWizardNameIconFragment;
import us.bridanix.lighting.ui.scenes.ScenesWizardReviewFragment;
import us.bridanix.lighting.ui.scenes.ScenesWizardScheduleFragment;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.ReviewTapCounter;
import us.bridanix.lighting.util.SceneManager;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;

/**
 * One instance serves one ScenesWizardFragment. All wizard state lives in the fields below.
 * confirmDelete reads the two scenes from inside its background lambda, while the page callbacks
 * read and write them.
 */
public final class SceneWizard {
	/**
	 * Host fragment. It supplies the pager presenter and every step controller, and it receives
	 * the toolbar and button settings that pushToFragment computes.
	 */
	private final ScenesWizardFragment fragment;
	/**
	 * Starts true and is overwritten by loadScene, which sets it to true only when no stored scene
	 * matches the intent's id. It drives back-button routing and which toolbar buttons show.
	 */
	private boolean isNewScene;
	/**
	 * Start scene of the pair. After loadScene it holds either the copy of a stored scene or a
	 * fresh model bound to BindingState.START, so it is non-null from then on.
	 */
	@Nullable
	private SceneViewModel originalScene;
	/**
	 * End scene of the pair. Its days are only ever written by setDays with the result of
	 * computeDays, never directly from a page.
	 */
	@Nullable
	private SceneViewModel editedScene;
	/**
	 * Warnings that are joined into the review subtitle and the schedule label. computeDays clears
	 * and refills this list on every schedule change.
	 */
	private List<String> alertMessages = new ArrayList<>();
	/**
	 * Comparison string taken at the end of setOriginalScene and again at the end of
	 * setEditedScene. hasChanges compares the current string against it.
	 */
	private String intialComparison = "";

	/**
	 * Both scenes stay null here until loadScene supplies them.
	 */
	public SceneWizard(ScenesWizardFragment fragment) {
		this.fragment = fragment;
		isNewScene = true;
	}

	/**
	 * Pager presenter that owns page order and navigation. Every caller in this class null-checks
	 * it before use.
	 */
	@Nullable
	private ScenesWizardPresenter getWizardHost() {
		return fragment.getPagerPresenter();
	}

	/**
	 * Each step accessor below asks the fragment again on every call. A controller that does not
	 * exist yet reads as null, and each caller decides what that means.
	 */
	@Nullable
	private SceneListPresenter getDeviceController() {
		return fragment.getDeviceStepState();
	}

	@Nullable
	private DeviceActionsPresenter getActionsController() {
		return fragment.getStartStepState();
	}

	@Nullable
	private DeviceActionsPresenter getEndActionsController() {
		return fragment.getEndStepState();
	}

	@Nullable
	private SceneScheduleBinder getScheduleController() {
		return fragment.getReviewStepState();
	}

	@Nullable
	private SceneSavePresenter getReviewController() {
		return fragment.getNameStepState();
	}

	@Nullable
	private SceneEditBinding getNameIconController() {
		return fragment.getConditionStepState();
	}

	/**
	 * Falls back to 0 when the host or its current page is null.
	 */
	private int getCurrentPageNumber() {
		return Optional.ofNullable(getWizardHost())
				.map(ScenesWizardPresenter::getCurrentPage)
				.map(SceneWizardPage::getPageNumber).orElse(0);
	}

	@Nullable
	private Fragment getFragmentInstance() {
		ScenesWizardPresenter host = getWizardHost();
		return host != null ? host.getCurrentFragment() : null;
	}

	/**
	 * Mode from the process-wide tap counter. It may be null, and each page maps null to its own
	 * default.
	 */
	private ReviewMode getReviewMode() {
		return ReviewTapCounter.INSTANCE.getCurrentMode();
	}

	public ScenesWizardFragment getFragment() {
		return fragment;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so the checked Exception escapes
		// without a throws clause. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...) so that the branch ends for the compiler; the method never returns.
		throw (T) thrown;
	}

	/**
	 * Feeds back-button visibility. On the name, devices, actions and schedule pages it is true
	 * only for an existing scene, and on review it is false. A null or unrecognised current page
	 * throws through sneakyThrow.
	 */
	private boolean isPageSelectable() {
		Fragment p = getFragmentInstance();
		boolean isSelectable = false;

		if(p instanceof ScenesWizardNameIconFragment
				|| p instanceof ScenesWizardDevicesFragment
				|| p instanceof ScenesWizardActionsFragment
				|| p instanceof ScenesWizardScheduleFragment) {

			isSelectable = !isNewScene;
		}
		else if(p instanceof ScenesWizardReviewFragment) {
			isSelectable = false;
		}
		else {
			if(p == null) {
				throw sneakyThrow(new Exception("Fragment type must not be null for determining if" +
						" Continue is valid"));
			}
			else {
				throw sneakyThrow(new Exception("Fragment type must be specified for updating the" +
						" sceneViewModel: " + p.getClass().getSimpleName()));
			}
		}

		return isSelectable;
	}

	/**
	 * Feeds next-button visibility. On the four editing pages it is true only for a new scene, and
	 * on review it is false. A null or unrecognised current page throws.
	 */
	private boolean isWizardLast() {
			Fragment p = getFragmentInstance();
			boolean isLast = false;

			if(p instanceof ScenesWizardReviewFragment) {
				isLast = false;
			}
			else if(p instanceof ScenesWizardNameIconFragment
					|| p instanceof ScenesWizardDevicesFragment
					|| p instanceof ScenesWizardActionsFragment
					|| p instanceof ScenesWizardScheduleFragment) {

				isLast = isNewScene;
			}
			else {
				if(p == null) {
					throw sneakyThrow(new Exception("Fragment type must not be null for determining if" +
							" Continue is valid"));
				}
				else {
					throw sneakyThrow(new Exception("Fragment type must be specified for updating the" +
							" sceneViewModel: " + p.getClass().getSimpleName()));
				}
			}
			return isLast;
	}

	/**
	 * Feeds cancel-button visibility with the same result as isWizardLast: isNewScene on the
	 * editing pages and false on review.
	 */
	private boolean isWizardLive() {
		Fragment p = getFragmentInstance();
		boolean isNew = false;
		if(p instanceof ScenesWizardNameIconFragment
				|| p instanceof ScenesWizardDevicesFragment
				|| p instanceof ScenesWizardActionsFragment
				|| p instanceof ScenesWizardScheduleFragment) {

			isNew = isNewScene;
		}
		else if(p instanceof ScenesWizardReviewFragment) {
			isNew = false;
		}
		else {
			if(p == null) {
				throw sneakyThrow(new Exception("Fragment type must not be null for determining if" +
						" Continue is valid"));
			}
			else {
				throw sneakyThrow(new Exception("Fragment type must be specified for updating the" +
						" sceneViewModel: " + p.getClass().getSimpleName()));
			}
		}
		return isNew;
	}

	/**
	 * Validates the pages before pageNumber, not the page itself. It checks pages 1 to pageNumber
	 * - 1 in order; after the first failure the remaining pages are looked up but no longer
	 * checked. A pageNumber of 1 or less yields true. A null or unrecognised page throws through
	 * sneakyThrow, but only while everything before it was valid.
	 */
	private boolean isPageValid(int pageNumber) {
		boolean isValid = true;
		for(int i = 1; i < pageNumber; i++) {
			ScenesWizardPresenter presenter = getWizardHost();
			Fragment p = presenter != null ? presenter.getPage(i) : null;
			if(isValid) {
				boolean isPageDataValid = false;
				// A missing name controller leaves this page invalid.
				if(p instanceof ScenesWizardNameIconFragment) {
					SceneEditBinding nameController = getNameIconController();
					if(nameController != null) {
						isPageDataValid = nameController.isSaveable();
					}
				}
				else if(p instanceof ScenesWizardScheduleFragment) {
					SceneScheduleBinder scheduleController = getScheduleController();
					if(scheduleController != null) {
						// For the schedule page only, an unknown completeness (null) or a missing
						// controller counts as valid.
						Boolean complete = scheduleController.isComplete();
						if(complete != null) {isPageDataValid = complete;}
						else {isPageDataValid = true;}
					}
					else {isPageDataValid = true;}
				}
				else if(p instanceof ScenesWizardDevicesFragment) {
					SceneListPresenter controller = getDeviceController();
					if(controller != null) {
						isPageDataValid = controller.isEnabled();
					}
				}
				else if(p instanceof ScenesWizardActionsFragment) {
					// The fragment reports which scene it is bound to through the state provider
					// that setupWizardPages wired to it.
					BindingState state = (BindingState) ((ScenesWizardActionsFragment) p).getPresenter()
							.getStateProvider().invoke();
					if(state == BindingState.START) {
						DeviceActionsPresenter controller = getActionsController();
						if(controller != null && controller.isEnabled()) {
							// The start actions page passes only when its controller is enabled
							// and the end scene has a schedule. For example, an enabled controller
							// with an end type of NO_SCHEDULE makes the page invalid.
							isPageDataValid = getEditedScheduleType() != ScheduleType.NO_SCHEDULE;
						}
					}
					else if(state == BindingState.END) {
						DeviceActionsPresenter controller = getEndActionsController();
						if(controller != null) {isPageDataValid = controller.isEnabled();}
					}
					else {
						DeviceActionsPresenter controller = getActionsController();
						if(controller != null) {isPageDataValid = controller.isEnabled();}
					}
				}

				else {
					if(p == null) {
						throw sneakyThrow(new Exception("Fragment type must not be null for validity " +
								"check"));
					}
					else {
						throw sneakyThrow(new Exception
								("Fragment type must be specified for validity check: " +
										p.getClass().getSimpleName()));
					}
				}
				isValid = isPageDataValid;
			}
		}
		return isValid;
	}

	private boolean isPageValidFor(SceneWizardPage page) {
		return isPageValid(page.getPageNumber());
	}

	private boolean isCurrentPage(SceneWizardPage page) {
		return getCurrentPageNumber() == page.getPageNumber();
	}

	private boolean isReviewPage() {
		return isPageValidFor(SceneWizardPage.REVIEW);
	}

	/**
	 * Re-derives the whole toolbar from the current page. Every page's change or done hook routes
	 * here. If the current page is null or unrecognised, one of the getters throws through
	 * sneakyThrow and the later setters do not run.
	 */
	private void pushToFragment() {
			fragment.setToolbarTitle(getTitle());
			fragment.setNextButtonEnabled(isContinueValid());
			fragment.setCancelButtonEnabled(isReviewPage());
			fragment.setNextButtonVisible(isWizardLast());
			fragment.setCancelButtonVisible(isWizardLive());
			fragment.setBackButtonVisible(isPageSelectable());
			// Delete (the skip button) shows only for an existing scene, as loadScene set it.
			fragment.setSkipButtonVisible(!isNewScene);
	}

	/**
	 * Asks the current page's controller whether the user may proceed. On an actions page, START
	 * uses the start controller; any other state, including null, uses the end controller. For
	 * example, a review page whose isReadyToSave() is true yields true.
	 */
	private boolean isContinueValid() {
        Fragment p = getFragmentInstance();
        Boolean enabled = null;

        if(p instanceof ScenesWizardNameIconFragment) {
            SceneEditBinding controller = getNameIconController();
            if(controller != null) {
                enabled = controller.isSaveable();
            }
        }
        else if(p instanceof ScenesWizardDevicesFragment) {
            SceneListPresenter controller = getDeviceController();
            if(controller != null) {
                enabled = controller.isEnabled();
            }
        }
        else if(p instanceof ScenesWizardActionsFragment) {
            BindingState state = (BindingState) ((ScenesWizardActionsFragment) p).getPresenter()
                    .getStateProvider()
                    .invoke();
            DeviceActionsPresenter controller = null;
            if(state == BindingState.START) {
                controller = getActionsController();
                if(controller != null) {
                    enabled = controller.isEnabled();
                }
            }
            else {
                controller = getEndActionsController();
                if(controller != null) {
                    enabled = controller.isEnabled();
                }
            }
        }
        else if(p instanceof ScenesWizardScheduleFragment) {
            SceneScheduleBinder controller = getScheduleController();
            if(controller != null) {
                enabled = controller.isComplete();
            }
        }
        else if(p instanceof ScenesWizardReviewFragment) {
            SceneSavePresenter controller = getReviewController();
            if(controller != null) {
                enabled = controller.isReadyToSave();
            }
        }
        else {
            if(p == null) {
                throw sneakyThrow(new Exception("Fragment type must not be null for determining if" +
                        " Continue is valid"));
            }
            else {
                throw sneakyThrow(new Exception("Fragment type must be specified for determining if" +
                        " Continue is valid: " + p.getClass().getSimpleName()));
            }
        }
        // Objects.equals avoids unboxing, so a missing controller, which leaves enabled null,
        // yields false.
        return Objects.equals(enabled, true);
    }

	/**
	 * Reads the title from the current page's own presenter or view model. The value may be null
	 * and is passed to setToolbarTitle as it is.
	 */
	@Nullable
	private String getTitle() {
		Fragment p = getFragmentInstance();
		String title = null;

        if(p instanceof ScenesWizardReviewFragment) {
            title = ((ScenesWizardReviewFragment) p).getPresenter().getSummaryTag();
        }
        else if(p instanceof ScenesWizardNameIconFragment) {
            title = ((ScenesWizardNameIconFragment) p).getViewModel().getDefaultName();
        }
        else if(p instanceof ScenesWizardScheduleFragment) {
            title = ((ScenesWizardScheduleFragment) p).getViewModel().getTag();
        }
        else if(p instanceof ScenesWizardDevicesFragment) {
            title = ((ScenesWizardDevicesFragment)p).getPresenter().getTag();
        }
        else if(p instanceof ScenesWizardActionsFragment) {
            title = ((ScenesWizardActionsFragment) p).getPresenter().getHeaderTitle();
        }
        else {
            if(p == null) {
            throw sneakyThrow(new Exception("Fragment type must not be null for getting the title."));
            }
            else {
                throw sneakyThrow(new Exception("Fragment type must be specified for getting the" +
                        " title: " + p.getClass().getSimpleName()));
            }
        }

        return title;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "". A scene without a binding key gets the
	 * current epoch milliseconds as text, and setBindingKey writes that to both scenes so the pair
	 * shares it.
	 */
	private void saveScene() {
		setBindingKey(TextUtils.isEmpty(getBindingKey()) ?
				String.valueOf(System.currentTimeMillis()) : getBindingKey());

		// Ensure that the edited model(s) is(are) up to date
		refreshState();

		// The start scene is saved before the end scene. The controller is fetched again for each
		// save, and a null controller skips that save.
		SceneSavePresenter reviewState = getReviewController();
		if(reviewState != null) {
			reviewState.saveScene(originalScene);
		}

		SceneSavePresenter reviewState1 = getReviewController();
		if(reviewState1 != null) {
			reviewState1.saveScene(editedScene);
		}
		// saveScene closes the activity once a save is under way, and keeps it open for a retry
		// when the location check fails.
	}

	/**
	 * Deletes one scene on the server by its module id and waits for the callback. confirmDelete
	 * calls it from its background task, one scene after the other. A null scene is skipped
	 * without waiting.
	 */
	private void deleteScene(SceneViewModel scene) {
		if(scene != null) {
			// Measures the network call. The callback finishes it with either Success or Failure.
			final StopWatch deleteSceneTimer = new StopWatch("Delete Scene", Metric.NetworkTimer);
			final BooleanSyncResult result = new BooleanSyncResult();

			SceneManager.deleteScene(scene.getModuleId(), new Callback<Boolean>() {
				@Override
				public void onSuccess(Boolean success) {

					// On success, the matching Scene is removed from DeviceManager's list on a
					// background thread; a scene that is not found is left alone. The result is
					// sent without waiting for that removal.
					ThreadHelper.runOnBackgroundThread(() -> {
						DeviceManager deviceManager = DeviceManager.instance;
						Scene[] scenes = deviceManager.getScenes();
						Device found = null;
						for(Scene candidate : scenes) {
							if(Objects.equals(candidate.getModuleId(), scene.getModuleId())) {
								found = candidate;
								break;
							}
						}
						if(found != null) {
							deviceManager.deleteDevice(found);
						}
						return Unit.INSTANCE;
					});

					result.sendBooleanResult(success);
					deleteSceneTimer.finish("Success");
				}

				@Override
				public void onError(Throwable throwable) {
					// On failure, a toast is shown and the waiting caller is still released, with
					// false. The failure metric records the user's network status.
					getFragment().showToast(R.string.amb_error_deleting_scene);
					result.sendBooleanResult(Boolean.FALSE);

					ThreadHelper.runOnBackgroundThread(() -> {
						Map attributes = Collections.singletonMap("User's Network", NetworkHelper.describeStatus());
						deleteSceneTimer.finish("Failure", Metric.NetworkFailure, attributes);
						return Unit.INSTANCE;
					});
				}
			});

			// Blocks until one of the callback branches calls sendBooleanResult or the 5000
			// timeout ends. The outcome is not inspected, so the caller goes on either way.
			result.awaitSuccessWithTimeout(5000);
		}
	}

	/**
	 * Does nothing when the fragment has no activity.
	 */
	private void finishActivity() {
		Activity activity = fragment.getActivity();
		if(activity != null) {
			activity.finish();
		}
	}

	/**
	 * Used when the end comes before the start. It records the delayed-end warning and moves each
	 * start day one day later, wrapping Saturday round to Sunday. For example, {FRIDAY, SATURDAY}
	 * becomes {SATURDAY, SUNDAY}. With no start days it returns an empty set, not null.
	 */
	private HashSet<SceneDay> collectDayConflicts() {
		alertMessages.add(fragment.getString(R.string.schedule_alert_message_delayed_end_schedule));

		HashSet<SceneDay> days = new HashSet<>();
		HashSet<SceneDay> it0 = getOriginalDays();

		if(it0 != null) {
			for(SceneDay originalDay : it0) {
				SceneDay day;

				// A delayed end falls on the following day.
				switch(originalDay) {
					case SUNDAY:
						day = SceneDay.MONDAY;
						break;
					case MONDAY:
						day = SceneDay.TUESDAY;
						break;
					case TUESDAY:
						day = SceneDay.WEDNESDAY;
						break;
					case WEDNESDAY:
						day = SceneDay.THURSDAY;
						break;
					case THURSDAY:
						day = SceneDay.FRIDAY;
						break;
					case FRIDAY:
						day = SceneDay.SATURDAY;
						break;
					case SATURDAY:
						day = SceneDay.SUNDAY;
						break;
					default:
						// Kotlin's exhaustiveness exception, for any enum value outside the seven
						// days.
						throw new NoWhenBranchMatchedException();
				}

				days.add(day);
			}
		}

		return days;
	}

	/**
	 * Derives the end scene's days from both schedules and rebuilds alertMessages as it goes. A
	 * missing type, hour, minute or offset returns the start days unchanged. When the types are
	 * equal, an end earlier than the start shifts the days forward by one. When they differ,
	 * SUNSET to SUNRISE shifts the days, and some time/sun pairings only add a warning.
	 */
	private HashSet<SceneDay> computeDays() {
		// Cleared first so that warnings from an earlier schedule do not linger. The early returns
		// below leave the list empty.
		alertMessages.clear();
		ScheduleType origType = getOriginalScheduleType();
		if(origType == null) {
			return getOriginalDays();
		}
		ScheduleType editType = getEditedScheduleType();
		if(editType == null) {
			return getOriginalDays();
		}

		if(origType == editType) {
			switch(origType) {
				case TIME: {
					Integer origHour = getOriginalStartHour();
					if(origHour == null) {
						return getOriginalDays();
					}
					Integer origMinute = getOriginalStartMinute();
					if(origMinute == null) {
						return getOriginalDays();
					}
					Integer editHour = getEditedStartHour();
					if(editHour == null) {
						return getOriginalDays();
					}
					Integer editMinute = getEditedStartMinute();
					if(editMinute == null) {
						return getOriginalDays();
					}
					int origHourValue = origHour;
					int editHourValue = editHour;
					// Example: a start of 22:00 and an end of 06:30 gives 22 > 6, so the days
					// shift. A start of 8:15 and an end of 8:10 have the same hour and 15 > 10, so
					// they shift too. Equal times do not shift.
					if(origHourValue > editHourValue
							|| origHourValue == editHourValue && origMinute > editMinute) {
						return collectDayConflicts();
					}
					break;
				}
				case SUNRISE:
				case SUNSET: {
					Integer offset = getOriginalOffset();
					if(offset == null) {
						return getOriginalDays();
					}
					Integer editOffset = getEditedOffset();
					if(editOffset == null) {
						return getOriginalDays();
					}
					// Offsets are compared as plain numbers. A start offset of 30 with an end
					// offset of 10 shifts the days; equal offsets do not.
					if(offset > editOffset) {
						return collectDayConflicts();
					}
					break;
				}
				default:
					break;
			}
		}
		else {
			// A sunset start paired with a sunrise end is treated as ending on the following day.
			if(origType == ScheduleType.SUNSET && editType == ScheduleType.SUNRISE) {
				return collectDayConflicts();
			}

			// The types differ here, so at most one scene is TIME, and the first branch that
			// matches decides. A warning follows for a morning TIME start with a SUNRISE end, an
			// afternoon TIME start with a SUNSET end, a SUNRISE start with a morning TIME end, or
			// a SUNSET start with an afternoon TIME end. For example, a TIME start at 09:00 with a
			// SUNRISE end gives a warning and unchanged days.
			boolean isUnexpected;
			if(isEarlyOriginal()) {
				isUnexpected = editType == ScheduleType.SUNRISE;
			}
			else if(isLateOriginal()) {
				isUnexpected = editType == ScheduleType.SUNSET;
			}
			else if(isEarlyTime()) {
				isUnexpected = origType == ScheduleType.SUNRISE;
			}
			else if(isLateTime()) {
				isUnexpected = origType == ScheduleType.SUNSET;
			}
			else {
				isUnexpected = false;
			}

			if(isUnexpected) {
				alertMessages.add(fragment.getString(R.string
						.schedule_alert_message_unexpected_schedule));
			}
		}

		// Every path without a shift, the warning case included, keeps the start days.
		return getOriginalDays();
	}

	/**
	 * True only for a TIME end scene whose hour is 12 or later. A null hour counts as 0 and so as
	 * early: hour 12 is late and hour 11 is early.
	 */
	private boolean isLateTime() {
		ScheduleType type = getEditedScheduleType();
		boolean isLate = false;
		if(type == ScheduleType.TIME) {
			Integer hour = getEditedStartHour();
			isLate = (hour != null ? hour : 0) >= 12;
		}

		return isLate;
	}

	/**
	 * Not the negation of isLateTime, because both return false when the end scene is not TIME.
	 */
	private boolean isEarlyTime() {
		ScheduleType type = getEditedScheduleType();
		boolean isEarly = false;
		if(type == ScheduleType.TIME) {
			Integer hour = getEditedStartHour();
			isEarly = (hour != null ? hour : 0) < 12;
		}

		return isEarly;
	}

	/**
	 * Same tests as the two methods above, applied to the start scene.
	 */
	private boolean isLateOriginal() {
		ScheduleType type = getOriginalScheduleType();
		boolean isLate = false;
		if(type == ScheduleType.TIME) {
			Integer hour = getOriginalStartHour();
			isLate = (hour != null ? hour : 0) >= 12;
		}

		return isLate;
	}

	private boolean isEarlyOriginal() {
		ScheduleType type = getOriginalScheduleType();
		boolean isEarly = false;
		if(type == ScheduleType.TIME) {
			Integer hour = getOriginalStartHour();
			isEarly = (hour != null ? hour : 0) < 12;
		}

		return isEarly;
	}

	/**
	 * Serves as the days supplier for the review and schedule pages and returns the same set as
	 * getOriginalDays.
	 */
	private HashSet<SceneDay> getDaysFromOriginal() {
		return getOriginalDays();
	}

	/**
	 * Start scene's device items, read by the devices page, the start actions page and the review
	 * page.
	 */
	private List<SceneDeviceViewModel> getOriginalSceneItems() {
			return originalScene != null ? originalScene.getSceneItems() : null;
	}

	@Nullable
	private HashSet<SceneDay> getOriginalDays() {
		return originalScene != null ? originalScene.getDays() : null;
	}

	@Nullable
	private ScheduleType getOriginalScheduleType() {
		return originalScene != null
		? originalScene.getScheduleType() : null;
	}

	private Action getOriginalAction() {
		return originalScene != null ? originalScene.getAction() :
				null;
	}

	@Nullable
	private Integer getOriginalStartHour() {
		return originalScene != null ? originalScene.getStartHourOfDay() :
				null;
	}

	@Nullable
	private Integer getOriginalStartMinute() {
		return originalScene != null ? originalScene.getStartMinute() :
				null;
	}

	@Nullable
	private Integer getOriginalOffset() {
		return originalScene != null ? originalScene.getOffset() :
				null;
	}

	@Nullable
	private Integer getOriginalLevel() {
		return originalScene != null ? originalScene.getLevel() :
				null;
	}

	@Nullable
	private String getBindingKey() {
		return originalScene != null ? originalScene.getBindingKey() :
				null;
	}

	/**
	 * Reads the flag from the start scene only, defaulting to false, whereas setDisableSchedule
	 * writes it to both scenes.
	 */
	private boolean isDisableSchedule() {
		return originalScene != null ? originalScene.getDisableSchedule() :
				false;
	}

	private void setDisableSchedule(boolean disableSchedule) {
		if(originalScene != null) {
			originalScene.setDisableSchedule(disableSchedule);
		}
		if(editedScene != null) {
			editedScene.setDisableSchedule(disableSchedule);
		}
	}

	/**
	 * The baseline is taken after refreshState, so copying the name, icon, items and days onto the
	 * end scene is not counted as an edit by hasChanges.
	 */
	private void setOriginalScene(SceneViewModel sc) {
		originalScene = sc;
		refreshState();

		intialComparison = buildComparisonString();
	}

	/**
	 * Makes the end scene follow the start scene. The name and icon are copied across. When the
	 * item counts differ, the end items are rebuilt from copies of the start items with each
	 * on/off state flipped. The days and binding key are then reapplied, which recomputes the end
	 * days. Only counts are compared, so equal-sized lists of different devices are left as they
	 * are.
	 */
	private void refreshState() {
		setName(getNameOrEmpty());
		setIcon(getIcon());

		Integer currentItemsCount = Optional.ofNullable(getOriginalSceneItems())
		.map(List::size).orElse(null);
		Integer newItemsCount = Optional.ofNullable(getEditedItems())
				.map(List::size).orElse(null);
		// Example: a start with 3 items (on, on, off) and an end with none gives the end 3 copies
		// set to off, off, on. Two null lists compare equal, so nothing is rebuilt.
		if(!Objects.equals(currentItemsCount, newItemsCount)) {
			List<SceneDeviceViewModel> originalItems = getOriginalSceneItems();
			ArrayList<SceneDeviceViewModel> items = null;
			if(originalItems != null) {
				items = new ArrayList<>(originalItems.size());
				for(SceneDeviceViewModel item : originalItems) {
					SceneDeviceViewModel copy = item.getCopy();
					copy.setState(!item.getState());
					items.add(copy);
				}
			}
			applyEditedItems(items);
		}
		applyDays(getDaysFromOriginal());
		setBindingKey(getBindingKey());
	}

	/**
	 * A REVIEW mode from the tap counter jumps straight to review. Otherwise a start scene with a
	 * null or empty module id opens on name and icon, and a stored scene opens on review. This
	 * check reads the module id, not isNewScene.
	 */
	public void setupReviewMode() {
		ReviewMode reviewMode = getReviewMode();
		if(reviewMode != null) {
			switch(reviewMode) {
				case REVIEW: {
					navigateToPage(SceneWizardPage.REVIEW);
					return;
				}

				default:
					break;
			}
		}

		boolean isNew = originalScene != null ? TextUtils.isEmpty(originalScene.getModuleId()) : true;

		if(isNew) {
			navigateToPage(SceneWizardPage.NAME_ICON);
		}
		else {
			navigateToPage(SceneWizardPage.REVIEW);
		}
	}

	/**
	 * A new scene steps back one page at a time. An existing scene first returns to review from
	 * any other page, and only steps back from review itself.
	 */
	public void onBackPressed() {
		boolean isNew = isNewScene;

		if(isNew) {
			ScenesWizardPresenter host0 = getWizardHost();
			if(host0 != null) {
				host0.goBack();
			}
		}
		else if(!isNew) {
			if(getCurrentPageNumber() != SceneWizardPage.REVIEW.getPageNumber()) {
				ScenesWizardPresenter host1 = getWizardHost();
				if(host1 != null) {
					host1.goToPage(SceneWizardPage.REVIEW);
				}
			}
			else {
				ScenesWizardPresenter host2 = getWizardHost();
				if(host2 != null) {
					host2.goBack();
				}
			}
		}
    }

	/**
	 * Edits are detected by comparing against the baseline taken at load. The confirmation runs on
	 * a background thread, and only a true result from showSyncAlert shows progress and finishes
	 * the activity. Without edits, the activity finishes at once.
	 */
	public void onCancel() {
		if(hasChanges()) {

			ThreadHelper.runOnBackgroundThread(() -> {
				Integer buttonBackground = R.drawable.button_background_radius_secondary;
				// Flags left at the alert's defaults; the two backgrounds are passed as title and
				// message arguments.
				SyncAlert dialog = new SyncAlert(R.string.amb_confirm,
						R.string.scene_cancel_confirm, R.string.alert_yes, R.string.alert_no, 0, 0,
						R.string.amb_icon_help, true, true, false, true, true, false, false,
						buttonBackground, buttonBackground);
				// The progress indicator is switched on through the UI thread because this lambda
				// runs in the background, while finishActivity is called directly from the
				// background thread.
				if(getFragment().showSyncAlert(dialog)) {
					ThreadHelper.runOnUiThread(() -> {
						getFragment().setProgressVisible(true);
						return Unit.INSTANCE;
					});
					finishActivity();
				}
				return Unit.INSTANCE;
			});
		}
		else {
			finishActivity();
		}
	}

	/**
	 * Wires each page to this wizard through lambdas, so a page receives the scenes' values only
	 * as the suppliers and consumers defined here. A page of an unrecognised type throws a checked
	 * Exception, and the pages after it stay unwired. After each page is wired, the host is sent
	 * to its current page again.
	 */
	public void setupWizardPages(List<? extends Fragment> pages) throws Exception {
		for(Fragment page : pages) {
			if(page instanceof ScenesWizardReviewFragment) {
				ScenesWizardReviewFragment reviewPage = (ScenesWizardReviewFragment)page;
				// Completing review saves both scenes, and the finish action re-pushes the toolbar
				// state.
				reviewPage.getPresenter().setOnComplete(() -> {
					saveScene();
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setFinishAction(() -> {
					pushToFragment();
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setTitleSupplier(this::getNameOrEmpty);
				reviewPage.getPresenter().setIconSupplier(this::getIcon);
				reviewPage.getPresenter().setDescriptionSupplier(this::getBindingKey);
				reviewPage.getPresenter().setDevicesSupplier(this::getOriginalSceneItems);
				reviewPage.getPresenter().setSelectedDevicesSupplier(this::getEditedItems);
				reviewPage.getPresenter().setDaysSupplier(this::getDaysFromOriginal);
				// The review page gets each scene's binding state, so it can tell the start values
				// (hour, duration, delay) from the end values (position, count, index).
				reviewPage.getPresenter().setBindingStateSupplier(() ->
						originalScene != null ? originalScene.getBindingState() : null);
				reviewPage.getPresenter().setScheduleTypeSupplier(this::getOriginalScheduleType);
				reviewPage.getPresenter().setHourSupplier(this::getOriginalStartHour);
				reviewPage.getPresenter().setDurationSupplier(this::getOriginalStartMinute);
				reviewPage.getPresenter().setDelaySupplier(this::getOriginalOffset);
				reviewPage.getPresenter().setSecondaryBindingSupplier(() ->
						editedScene != null ? editedScene.getBindingState() : null);
				reviewPage.getPresenter().setStartScheduleTypeSupplier(this::getEditedScheduleType);
				// The subtitle shows the warnings from the last computeDays, one per line.
				reviewPage.getPresenter().setSubtitleSupplier(this::buildAlertMessage);
				reviewPage.getPresenter().setPositionSupplier(this::getEditedStartHour);
				reviewPage.getPresenter().setCountSupplier(this::getEditedStartMinute);
				reviewPage.getPresenter().setIndexSupplier(this::getEditedOffset);
				reviewPage.getPresenter().setActionSupplier(this::getOriginalAction);
				reviewPage.getPresenter().setTimeSupplier(this::getOriginalLevel);
				reviewPage.getPresenter().setEnabledSupplier(this::isDisableSchedule);
				// Review defaults to REVIEW when the counter has no mode; the other pages default
				// to EDIT.
				reviewPage.getPresenter().setReviewModeSupplier(() -> {
					ReviewMode mode = getReviewMode();
					return mode == null ? ReviewMode.REVIEW : mode;
				});
				// Name text from review is applied only while review is the current page, and null
				// becomes "".
				reviewPage.getPresenter().setTitleConsumer(name -> {
					if(isCurrentPage(SceneWizardPage.REVIEW)) {
						setName(name == null ? "" : name);
					}
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setIconConsumer(icon -> {
					setIcon(icon);
					return Unit.INSTANCE;
				});
				// Review's device list goes to the start scene through applyDeviceStates, and its
				// selected list goes to the end scene through applyEditedItems.
				reviewPage.getPresenter().setDevicesConsumer(items -> {
					applyDeviceStates(items);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setSelectedDevicesConsumer(items -> {
					applyEditedItems(items);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setDaysConsumer(days -> {
					applyDays(days);
					return Unit.INSTANCE;
				});
				// A null type is stored as NO_SCHEDULE, which also clears the end schedule through
				// applyOriginalScheduleType.
				reviewPage.getPresenter().setScheduleTypeConsumer(type -> {
					applyOriginalScheduleType(type == null ? ScheduleType.NO_SCHEDULE : type);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setHourConsumer(hour -> {
					applyOriginalStartHour(hour);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setDurationConsumer(minute -> {
					applyOriginalStartMinute(minute);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setDelayConsumer(offset -> {
					applyOriginalOffset(offset);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setStartScheduleTypeConsumer(type -> {
					setEditedScheduleType(type == null ? ScheduleType.NO_SCHEDULE : type);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setPositionConsumer(hour -> {
					setEditedStartHour(hour);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setCountConsumer(minute -> {
					setEditedStartMinute(minute);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setIndexConsumer(offset -> {
					setEditedOffset(offset);
					return Unit.INSTANCE;
				});
				// A single action sets the start scene, and its inverse sets the end scene (see
				// applyAction).
				reviewPage.getPresenter().setActionConsumer(action -> {
					applyAction(action);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setTimeConsumer(level -> {
					applyLevel(level);
					return Unit.INSTANCE;
				});
				// The flag is written to both scenes but read back from the start scene only.
				reviewPage.getPresenter().setEnabledConsumer(disabled -> {
					setDisableSchedule(disabled);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setPageConsumer(requestedPage -> {
					navigateToPage(requestedPage);
					return Unit.INSTANCE;
				});
				reviewPage.getPresenter().setFinishAction(() -> {
					pushToFragment();
					return Unit.INSTANCE;
				});
			}
			else if(page instanceof ScenesWizardNameIconFragment) {
				ScenesWizardNameIconFragment namePage = (ScenesWizardNameIconFragment)page;
				namePage.getViewModel().setNameSupplier(this::getNameOrEmpty);
				namePage.getViewModel().setIconSupplier(this::getIcon);
				namePage.getViewModel().setLabelSupplier(this::getBindingKey);
				namePage.getViewModel().setReviewModeSupplier(() -> {
					ReviewMode mode = getReviewMode();
					return mode == null ? ReviewMode.EDIT : mode;
				});
				// Same guard as on review: name text is applied only while the name page is
				// current.
				namePage.getViewModel().setNameConsumer(name -> {
					if(isCurrentPage(SceneWizardPage.NAME_ICON)) {
						setName(name == null ? "" : name);
					}
					return Unit.INSTANCE;
				});
				namePage.getViewModel().setIconConsumer(icon -> {
					setIcon(icon);
					return Unit.INSTANCE;
				});
				// Each change on the name page re-runs pushToFragment, so the Next button follows
				// isSaveable.
				namePage.getViewModel().setOnChanged(() -> {
					pushToFragment();
					return Unit.INSTANCE;
				});
			}
			else if(page instanceof ScenesWizardScheduleFragment) {
				ScenesWizardScheduleFragment schedulePage = (ScenesWizardScheduleFragment)page;
				// The schedule page shows the start days. Picking days writes them to the start
				// scene and recomputes the end days.
				schedulePage.getViewModel().setDaysSupplier(this::getDaysFromOriginal);
				schedulePage.getViewModel().setDaysCallback(days -> {
					applyDays(days);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setPrimaryBindingSupplier(() ->
						originalScene != null ? originalScene.getBindingState() : null);
				schedulePage.getViewModel().setScheduleTypeSupplier(this::getOriginalScheduleType);
				schedulePage.getViewModel().setHourSupplier(this::getOriginalStartHour);
				schedulePage.getViewModel().setMinuteSupplier(this::getOriginalStartMinute);
				schedulePage.getViewModel().setDurationSupplier(this::getOriginalOffset);
				schedulePage.getViewModel().setScheduleTypeCallback(type -> {
					applyOriginalScheduleType(type == null ? ScheduleType.NO_SCHEDULE : type);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setHourCallback(hour -> {
					applyOriginalStartHour(hour);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setMinuteCallback(minute -> {
					applyOriginalStartMinute(minute);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setDurationCallback(offset -> {
					applyOriginalOffset(offset);
					return Unit.INSTANCE;
				});
				// End-scene values use the alt, offset, interval and count slots: offset carries
				// the end hour, interval the end minute, and count the end offset.
				schedulePage.getViewModel().setSecondaryBindingSupplier(() ->
						editedScene != null ? editedScene.getBindingState() : null);
				schedulePage.getViewModel().setAltScheduleTypeSupplier(this::getEditedScheduleType);
				schedulePage.getViewModel().setOffsetSupplier(this::getEditedStartHour);
				schedulePage.getViewModel().setIntervalSupplier(this::getEditedStartMinute);
				schedulePage.getViewModel().setCountSupplier(this::getEditedOffset);
				// The label shows the warnings from the last computeDays.
				schedulePage.getViewModel().setLabelSupplier(this::buildAlertMessage);
				schedulePage.getViewModel().setAltScheduleTypeCallback(type -> {
					setEditedScheduleType(type == null ? ScheduleType.NO_SCHEDULE : type);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setOffsetCallback(hour -> {
					setEditedStartHour(hour);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setIntervalCallback(minute -> {
					setEditedStartMinute(minute);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setCountCallback(offset -> {
					setEditedOffset(offset);
					return Unit.INSTANCE;
				});
				schedulePage.getViewModel().setReviewModeSupplier(() -> {
					ReviewMode mode = getReviewMode();
					return mode == null ? ReviewMode.EDIT : mode;
				});
				schedulePage.getViewModel().setOnChanged(() -> {
					pushToFragment();
					return Unit.INSTANCE;
				});
			}
			else if(page instanceof ScenesWizardDevicesFragment) {
				ScenesWizardDevicesFragment devicePage = (ScenesWizardDevicesFragment)page;
				devicePage.getPresenter().setDevicesSource(this::getOriginalSceneItems);
				devicePage.getPresenter().setModeSource(() -> {
					ReviewMode mode = getReviewMode();
					return mode == null ? ReviewMode.EDIT : mode;
				});
				// Item clicks do nothing here; only the list listener changes state.
				devicePage.getPresenter().setOnItemClicked(item -> Unit.INSTANCE);
				// The device list feeds applyItems, which updates both scenes and keeps the
				// existing state of devices already present.
				devicePage.getPresenter().setDevicesListener(items -> {
					applyItems(items);
					return Unit.INSTANCE;
				});
				devicePage.getPresenter().setOnReady(() -> {
					pushToFragment();
					return Unit.INSTANCE;
				});
			}
			else {
				// A page that matched none of the types above and is not an actions page is
				// rejected with a checked Exception.
				if(!(page instanceof ScenesWizardActionsFragment)) {
					throw new Exception("Fragment must be specified to be included in the Scene Wizard.");
				}

				// An actions page whose position in the list equals START_ACTIONS' page number
				// binds to the start scene; any other actions page binds to the end scene. indexOf
				// returns the first equal element, so a fragment listed twice takes its first
				// position both times.
				int indexOf = pages.indexOf(page);
				int pageNumber = SceneWizardPage.START_ACTIONS.getPageNumber();
				ScenesWizardActionsFragment actionsPage = (ScenesWizardActionsFragment)page;
				DeviceActionsPresenter presenter;
				Function0<Unit> onUpdateUi;

				if(indexOf == pageNumber) {
					actionsPage.getPresenter().setStateProvider(() ->
							originalScene != null ? originalScene.getBindingState() : null);
					actionsPage.getPresenter().setDevicesProvider(this::getOriginalSceneItems);
					// The start actions header comes from the schedule controller's time label,
					// and the end page's header comes from its day label.
					actionsPage.getPresenter().setTitleProvider(this::getNameFromController);
					actionsPage.getPresenter().setReviewModeProvider(() -> {
						ReviewMode mode = getReviewMode();
						return mode == null ? ReviewMode.EDIT : mode;
					});
					actionsPage.getPresenter().setOnItemClicked(item -> Unit.INSTANCE);
					actionsPage.getPresenter().setDevicesListener(items -> {
						applyDeviceStates(items);
						return Unit.INSTANCE;
					});
					presenter = actionsPage.getPresenter();
					onUpdateUi = () -> {
						pushToFragment();
						return Unit.INSTANCE;
					};
				}
				else {
					actionsPage.getPresenter().setStateProvider(() ->
							editedScene != null ? editedScene.getBindingState() : null);
					actionsPage.getPresenter().setDevicesProvider(this::getEditedItems);
					actionsPage.getPresenter().setTitleProvider(this::getNameFromPage);
					actionsPage.getPresenter().setReviewModeProvider(() -> {
						ReviewMode mode = getReviewMode();
						return mode == null ? ReviewMode.EDIT : mode;
					});
					actionsPage.getPresenter().setDevicesListener(items -> {
						applyEditedItems(items);
						return Unit.INSTANCE;
					});
					presenter = actionsPage.getPresenter();
					onUpdateUi = () -> {
						pushToFragment();
						return Unit.INSTANCE;
					};
				}
				// Done on either actions page re-pushes the toolbar state.
				presenter.setDoneListener(onUpdateUi);
			}

			ScenesWizardPresenter host = this.getWizardHost();
			// Runs once per page inside the loop. navigateToPage ignores a null current page.
			this.navigateToPage(host != null ? host.getCurrentPage() : null);
		}
	}

	public void showReview() {
		navigateToPage(SceneWizardPage.REVIEW);
	}

	/**
	 * From the start actions page, an end scene of NO_SCHEDULE jumps straight to review and skips
	 * the pages in between. A null type or any other type steps forward as usual, as does every
	 * other page.
	 */
	public void onNextPressed() {
		ScenesWizardPresenter presenter;

		if(getCurrentPageNumber() == SceneWizardPage.START_ACTIONS.getPageNumber()) {
			ScheduleType scheduleType = getEditedScheduleType();
			if(scheduleType != null) {
				switch(scheduleType) {
					case NO_SCHEDULE:
					{

						presenter = getWizardHost();
						if(presenter != null) {
							presenter.goToPage(SceneWizardPage.REVIEW);
						}
						return;
					}
					default:
						break;
				}
			}
			presenter = getWizardHost();
			if(presenter != null) {
				presenter.goForward();
			}

		}
		else {

			presenter = getWizardHost();
			if(presenter != null) {
				presenter.goForward();
			}
		}
    }

	/**
	 * Looks up the scene named by the intent's sceneId extra and works on the models that getCopy
	 * returns. A null intent gives a null id, which matches only a scene whose module id is null.
	 */
	public void loadScene(Intent intent) {
		SceneViewModel endScene = null;
		String sceneId = intent != null ? intent.getStringExtra("sceneId") : null;
		Scene[] scenes = DeviceManager.instance.getScenes();
		Scene scene = null;

		for(Scene element : scenes) {
			if(Objects.equals(element.getModuleId(), sceneId)) {
				scene = element;
				break;
			}
		}

		DeviceViewModel viewModel;
		SceneViewModel sceneViewModel;
		SceneViewModel scene0;
		if(scene != null && (viewModel = scene.getViewModel()) != null
				&& (sceneViewModel = viewModel.getSceneViewModel()) != null) {
			scene0 = sceneViewModel.getCopy();
		}
		else {
			scene0 = null;
		}

		// The bound end scene is looked up from the start copy, which may be null; a copy of its
		// view model becomes the end scene.
		Scene newScene = Scene.companion.findBoundScene(scene0);
		if(newScene != null) {
			DeviceViewModel newViewModel = newScene.getViewModel();
			if(newViewModel != null) {
				SceneViewModel newSceneViewModel = newViewModel.getSceneViewModel();
				if(newSceneViewModel != null) {
					endScene = newSceneViewModel.getCopy();
				}
			}
		}

		// A missing start or end gets a fresh model bound to START or END. setEditedScene runs
		// second, so it calls refreshState again and takes the final baseline with both scenes
		// present.
		setOriginalScene(scene0 != null ? scene0 : new SceneViewModel(BindingState.START));
		setEditedScene(endScene == null ? new SceneViewModel(BindingState.END) : endScene);

		// The scene counts as new only when no stored start scene was found, whatever the end
		// scene lookup returned.
		boolean isNewScene = scene0 == null;
		this.isNewScene = isNewScene;
		fragment.setSkipButtonVisible(!isNewScene);
	}

	/**
	 * Runs the confirmation and both deletes on a background thread. deleteScene blocks for each
	 * scene, so the start and end scenes are deleted in turn before the activity finishes.
	 */
	public void confirmDelete() {

		ThreadHelper.runOnBackgroundThread(() -> {
			// Everything after the icon is left at the alert's defaults.
			SyncAlert dialog = new SyncAlert(R.string.amb_confirm,
					R.string.amb_scene_delete_confirm, R.string.amb_icon_check, R.string.amb_icon_cancel,
					0, 0, R.string.amb_icon_help);
			if(getFragment().showSyncAlert(dialog)) {
				ThreadHelper.runOnUiThread(() -> {
					getFragment().setProgressVisible(true);
					return Unit.INSTANCE;
				});
				deleteScene(originalScene);
				deleteScene(editedScene);
				finishActivity();
			}
			return Unit.INSTANCE;
		});
	}

	/**
	 * Tells the host which page is now selected and whether every page before it validates, then
	 * refreshes that page's controller.
	 */
	public void onPageChanged(final int pageNumber) {

		ScenesWizardPresenter presenter = getWizardHost();
		if(presenter != null) {
			presenter.onPageSelected(pageNumber, isPageValid(pageNumber));
		}

		updateFragmentUi(pageNumber);
	}

	/**
	 * Refreshes the controller for the page at pageNumber, which need not be the current page.
	 * Both actions pages use the start actions controller here. A null page, including one caused
	 * by a missing host, throws through sneakyThrow.
	 */
	private void updateFragmentUi(int pageNumber) {
		ScenesWizardPresenter host = getWizardHost();
		Fragment p = host != null ? host.getPage(pageNumber) : null;

		if(p instanceof ScenesWizardReviewFragment) {
			SceneSavePresenter controller = getReviewController();
			if(controller != null) {
				controller.refreshUi();
			}
		}
		else if(p instanceof ScenesWizardNameIconFragment) {
			SceneEditBinding controller = getNameIconController();
			if(controller != null) {
				controller.notifyChanged();
			}
		}
		else if(p instanceof ScenesWizardScheduleFragment) {
			SceneScheduleBinder controller = getScheduleController();
			if(controller != null) {
				controller.notifyChanged();
			}
		}
		else if(p instanceof ScenesWizardDevicesFragment) {
			SceneListPresenter controller = getDeviceController();
			if(controller != null) {
				controller.updateView();
			}
		}
		else if(p instanceof ScenesWizardActionsFragment) {
			DeviceActionsPresenter controller = getActionsController();
			if(controller != null) {
				controller.dismiss();
			}
		}
		else {
			if(p == null) {
				throw sneakyThrow(new Exception("Fragment type must not be null for updating the UI."));
			}
			else {
				throw sneakyThrow(new Exception("Fragment type must be specified for updating the UI: "
			 + p.getClass().getSimpleName()));
			}
		}
	}

	/**
	 * On each mode change from the tap counter, refreshes the current page's controller and
	 * recolours the fragment for the new mode.
	 */
	public void registerReviewModeListener() {

		ReviewTapCounter.INSTANCE.registerTap(mode -> {
			updateFragmentUi(getCurrentPageNumber());
			getFragment().updateReviewModeColor(mode);
			return Unit.INSTANCE;
		});
	}

	/**
	 * Goes to review only when every page before review validates; otherwise it stays where it is.
	 */
	public void returnToReviewIfValid() {
		if(isReviewPage()) {
			navigateToPage(SceneWizardPage.REVIEW);
		}
	}

	/**
	 * Hooks the host's exit to onCancel, so leaving through the pager gets the same
	 * unsaved-changes check. It then refreshes the current page and pushes the toolbar state, and
	 * throws through sneakyThrow when the page at the current number is missing or of an
	 * unrecognised type.
	 */
	public void start() {
		ScenesWizardPresenter presenter = getWizardHost();
		if(presenter != null) {
			presenter.setExitAction(() -> {
				onCancel();
				return Unit.INSTANCE;
			});
		}

		updateFragmentUi(getCurrentPageNumber());
		pushToFragment();
	}

	/**
	 * Title supplier for the start actions page. It is null when there is no schedule controller.
	 */
	@Nullable
	private String getNameFromController() {
		SceneScheduleBinder controller = getScheduleController();
		return controller != null ? controller.getTimeLabel() : null;
	}

	@Nullable
	private SceneIcon getIcon() {
		return originalScene !=null ? originalScene.getIcon() : null;
	}

	/**
	 * Title supplier for the end actions page, using the schedule controller's day label.
	 */
	@Nullable
	private String getNameFromPage() {
		SceneScheduleBinder controller = getScheduleController();
		return controller != null ? controller.getDayLabel() : null;
	}

	/**
	 * These getters mirror the original ones for the end scene, and each returns null before
	 * loadScene.
	 */
	@Nullable
	private List<SceneDeviceViewModel> getEditedItems() {
			return editedScene != null ? editedScene.getSceneItems() : null;
	}

	@Nullable
	private Integer getEditedStartHour() {
		return editedScene != null ? editedScene.getStartHourOfDay() :
				null;
	}

	@Nullable
	private Integer getEditedStartMinute() {
		return editedScene != null ? editedScene.getStartMinute() :
				null;
	}

	@Nullable
	private Integer getEditedOffset() {
		return editedScene != null ? editedScene.getOffset() :
				null;
	}

	@Nullable
	private ScheduleType getEditedScheduleType() {
		return editedScene != null ?
				editedScene.getScheduleType() : null;
	}

	/**
	 * Each start-schedule setter recomputes the end days afterwards, because a new start can push
	 * the end into the next day. For example, moving the start hour from 6 to 23 with an end at
	 * 7:00 shifts the end days forward one day.
	 */
	private void applyOriginalStartHour(Integer startHour) {
		if(originalScene != null) {
			originalScene.setStartHourOfDay(startHour);
		}

		setDays(computeDays());
	}

	private void applyOriginalStartMinute(Integer startMinute) {
		if(originalScene != null) {
			originalScene.setStartMinute(startMinute);
		}

		setDays(computeDays());
	}

	private void applyOriginalOffset(Integer offset) {
		if(originalScene != null) {
			originalScene.setOffset(offset);
		}

		setDays(computeDays());
	}

	/**
	 * A null type is ignored entirely, including the recompute.
	 */
	private void applyOriginalScheduleType(ScheduleType type) {
		if(type != null) {
			if(originalScene != null) {
				originalScene.setScheduleType(type);
			}

			// Without a schedule the end scene has none either.
			if(type == ScheduleType.NO_SCHEDULE) {
				setEditedScheduleType(type);
			}

			setDays(computeDays());
		}
	}

	/**
	 * Writes the level to the start scene and to each of its items in place. A null level is
	 * passed on as null.
	 */
	private void applyOriginalLevel(Integer level) {
		if(originalScene != null) {
			originalScene.setLevel(level);
		}

		List<SceneDeviceViewModel> scenes = originalScene != null
				? originalScene.getSceneItems() : null;
		if(scenes != null) {
			for(SceneDeviceViewModel scene : scenes) {
				scene.setLevel(level);
			}
		}
	}

	/**
	 * Both scenes get the same level, unlike actions, which are inverted for the end scene.
	 */
	private void applyLevel(Integer level) {
		applyOriginalLevel(level);
		setEditedLevel(level);
	}

	/**
	 * Sets the action on the start scene and its inverse on the end scene. ON pairs with OFF and
	 * OFF with ON, while CUSTOM and NONE pair with themselves. A null action, or any value outside
	 * these four, gives the end scene null.
	 */
	private void applyAction(Action action) {
		applyOriginalAction(action);
		Action inverse;
		if(action != null) {
			switch(action) {
				case ON:
					inverse = Action.OFF;
					break;
				case OFF:
					inverse = Action.ON;
					break;
				case CUSTOM:
					inverse = Action.CUSTOM;
					break;
				case NONE:
					inverse = Action.NONE;
					break;
				default:
					inverse = null;
					break;
			}
		}
		else {
			inverse = null;
		}
		applyEditedAction(inverse);
	}

	/**
	 * Changes the start items in place and then passes them to applyDeviceStates. ON and OFF force
	 * every item on or off; other actions keep each item's state. CUSTOM sets each level to the
	 * start scene's level, and a null level becomes 100. For example, CUSTOM with a null scene
	 * level and an item at 40 sets the item to 100.
	 */
	private void applyOriginalAction(Action action) {
		if(originalScene != null) {
			originalScene.setAction(action);
		}
		List<SceneDeviceViewModel> items = getOriginalSceneItems();
		ArrayList<SceneDeviceViewModel> updated;
		if(items != null) {
			updated = new ArrayList<>(items.size());
			for(SceneDeviceViewModel item : items) {
				boolean state;
				if(action == Action.ON) {
					state = true;
				}
				else if(action == Action.OFF) {
					state = false;
				}
				else {
					state = item.getState();
				}
				item.setState(state);

				Integer level;
				if(action == Action.CUSTOM) {
					level = getOriginalLevel();
				}
				else {
					level = item.getLevel();
				}
				item.setLevel(level != null ? level : 100);
				updated.add(item);
			}
		}
		else {
			updated = null;
		}
		// applyDeviceStates then checks the stored action against the new item states.
		applyDeviceStates(updated);
	}

	/**
	 * Follows the same rules for the end items, except that CUSTOM still takes its level from the
	 * start scene. The result goes through applyEditedItems.
	 */
	private void applyEditedAction(Action action) {
		if(editedScene != null) {
			editedScene.setAction(action);
		}
		List<SceneDeviceViewModel> items = getEditedItems();
		ArrayList<SceneDeviceViewModel> updated;
		if(items != null) {
			updated = new ArrayList<>(items.size());
			for(SceneDeviceViewModel item : items) {
				boolean state;
				if(action == Action.ON) {
					state = true;
				}
				else if(action == Action.OFF) {
					state = false;
				}
				else {
					state = item.getState();
				}
				item.setState(state);

				Integer level;
				if(action == Action.CUSTOM) {
					level = getOriginalLevel();
				}
				else {
					level = item.getLevel();
				}
				item.setLevel(level != null ? level : 100);
				updated.add(item);
			}
		}
		else {
			updated = null;
		}
		applyEditedItems(updated);
	}

	/**
	 * A null set is ignored. Otherwise the start days are replaced and the end days recomputed
	 * from them.
	 */
	private void applyDays(@Nullable HashSet<SceneDay> days) {
		applyDaysCopy(days);
	}

	private void applyDaysCopy(HashSet<SceneDay> days) {
		if(days != null) {
			if(originalScene != null) {
				originalScene.setDays(days);
			}

			setDays(computeDays());
		}
	}

	/**
	 * An empty list gives an empty string, and two warnings appear on separate lines.
	 */
	private String buildAlertMessage() {
		return String.join("\n", alertMessages);
	}

	/**
	 * Mirror of setOriginalScene for the end scene: the baseline is taken again after the sync.
	 */
	private void setEditedScene(SceneViewModel sc) {
		editedScene = sc;
		refreshState();

		intialComparison = buildComparisonString();
	}

	/**
	 * Name and icon are kept equal on both scenes.
	 */
	private void setName(String aName) {
		if(originalScene != null) {
			originalScene.setName(aName);
		}
		if(editedScene != null) {
			editedScene.setName(aName);
		}
	}

	private void setIcon(SceneIcon sceneIcon) {
		if(originalScene !=null) {
			originalScene.setIcon(sceneIcon);
		}
		if(editedScene != null) {
			editedScene.setIcon(sceneIcon);
		}
	}

	/**
	 * The end-schedule setters also recompute the end days, since the shift depends on the end
	 * time as much as on the start.
	 */
	private void setEditedStartHour(Integer hour) {
		if(editedScene != null) {
			editedScene.setStartHourOfDay(hour);
		}

		setDays(computeDays());
	}

	private void setEditedStartMinute(Integer minute) {
		if(editedScene != null) {
			editedScene.setStartMinute(minute);
		}

		setDays(computeDays());
	}

	private void setEditedOffset(Integer offset) {
		if(editedScene != null) {
			editedScene.setOffset(offset);
		}

		setDays(computeDays());
	}

	/**
	 * Mirrors applyOriginalLevel for the end scene and its items.
	 */
	private void setEditedLevel(Integer level) {
		if(editedScene != null) {
			editedScene.setLevel(level);
		}

		List<SceneDeviceViewModel> scenes = editedScene != null
				? editedScene.getSceneItems() : null;
		if(scenes != null) {
			for(SceneDeviceViewModel scene : scenes) {
				scene.setLevel(level);
			}
		}
	}

	/**
	 * A null type is ignored; a non-null type recomputes the end days.
	 */
	private void setEditedScheduleType(ScheduleType type) {
		if(type != null) {
			if(editedScene != null) {
				editedScene.setScheduleType(type);
			}

			setDays(computeDays());
		}
	}

	/**
	 * Sets only the end scene's days; the start days are set in applyDaysCopy. A null result from
	 * computeDays leaves the end days unchanged.
	 */
	private void setDays(@Nullable HashSet<SceneDay> days) {
		if(days != null) {
			if(editedScene != null) {
				editedScene.setDays(days);
			}
		}
	}

	/**
	 * Both scenes carry the same binding key.
	 */
	private void setBindingKey(String theBindingKey) {
		if(originalScene != null) {
			originalScene.setBindingKey(theBindingKey) ;
		}
		if(editedScene != null) {
			editedScene.setBindingKey(theBindingKey) ;
		}
    }

	/**
	 * The format is [start,end], and a missing scene contributes the text null. For example, a
	 * start comparison string A with no end scene gives [A,null].
	 */
	private String buildComparisonString() {
		StringBuilder builder = new StringBuilder();

		return builder
		.append('[')
		.append(originalScene != null ? originalScene.getComparisonString() : null)
		.append(',')
		.append(editedScene != null ? editedScene.getComparisonString() : null)
		.append(']')
		.toString();
	}

	/**
	 * Compares against the baseline from loading, so changing a value and then changing it back
	 * counts as no change.
	 */
	private boolean hasChanges() {
		return !Objects.equals(intialComparison, buildComparisonString());
	}

	/**
	 * A missing start scene or a null name gives "", which setName then stores on both scenes.
	 */
	private String getNameOrEmpty() {
		if(originalScene != null) {
			String name = originalScene.getName();
			if(name != null) {
				return name;
			}
		}
		return "";
	}

	/**
	 * Rebuilds both item lists from the devices page's selection. For each selected device, the
	 * scene's existing item with the same module id is reused, keeping its state and level. A
	 * device not yet in the scene is passed in as received and gets a default state downstream. A
	 * null selection sets both lists to null. For example, with start items A(on) and a selection
	 * of A and B, A stays on and B is new.
	 */
	private void applyItems(List<SceneDeviceViewModel> items) {
		ArrayList<SceneDeviceViewModel> originalCopy;
		if(items != null) {
			originalCopy = new ArrayList<>(items.size());
			for(SceneDeviceViewModel scene : items) {
				SceneDeviceViewModel match = scene;
				// The existing list is fetched and searched once per selected item.
				List<SceneDeviceViewModel> originalItems = getOriginalSceneItems();
				if(originalItems != null) {
					SceneDeviceViewModel found = null;
					for(SceneDeviceViewModel it : originalItems) {
						if(Objects.equals(it.getModuleId(), scene.getModuleId())) {
							found = it;
							break;
						}
					}
					if(found != null) {
						match = found;
					}
				}
				originalCopy.add(match);
			}
		}
		else {
			originalCopy = null;
		}

		applyDeviceStates(originalCopy);

		ArrayList<SceneDeviceViewModel> eItems = null;
		if(items != null) {
			eItems = new ArrayList<>(items.size());
			for(SceneDeviceViewModel item : items) {
				SceneDeviceViewModel match = item;
				List<SceneDeviceViewModel> eIis = getEditedItems();
				if(eIis != null) {
					SceneDeviceViewModel found = null;
					for(SceneDeviceViewModel it0 : eIis) {
						if(Objects.equals(it0.getModuleId(), item.getModuleId())) {
							found = it0;
							break;
						}
					}
					if(found != null) {
						match = found;
					}
				}
				eItems.add(match);
			}
		}

		applyEditedItems(eItems);
	}

	/**
	 * Stores a copy of the given items as the start scene's items (the states and levels the
	 * actions page set too). When the sorted module-id sets differ, newly
	 * added devices take the state of the scene's action, or on if it has none, and the scene
	 * level, or 100. Ids are sorted with nulls first, and a null id joins as "null".
	 */
	private void applyDeviceStates(List<SceneDeviceViewModel> states0) {
		Action action = null;
		ArrayList<SceneDeviceViewModel> states;
		if(states0 != null) {
			states = new ArrayList<>(states0.size());
			for(SceneDeviceViewModel state : states0) {
				states.add(state.getCopy());
			}
		}
		else {
			states = null;
		}

		// Item lists are compared by their sorted module ids.
		List<SceneDeviceViewModel> currentItems = originalScene != null ? originalScene.getSceneItems() : null;
		String currentIds = currentItems != null ? currentItems.stream()
				.sorted(Comparator.comparing(SceneDeviceViewModel::getModuleId,
						Comparator.nullsFirst(Comparator.naturalOrder())))
				.map(item -> String.valueOf(item.getModuleId()))
				.collect(Collectors.joining(",")) : null;
		String newIds = states != null ? states.stream()
				.sorted(Comparator.comparing(SceneDeviceViewModel::getModuleId,
						Comparator.nullsFirst(Comparator.naturalOrder())))
				.map(item -> String.valueOf(item.getModuleId()))
				.collect(Collectors.joining(",")) : null;

		// Stays true when the list is null or empty, so an empty scene keeps an ON or OFF action.
		boolean hasSameStates = true;
		if(!Objects.equals(currentIds, newIds)) {
			ArrayList<SceneDeviceViewModel> newItems;
			if(states != null) {
				newItems = new ArrayList<>();
				for(SceneDeviceViewModel state : states) {
					List<SceneDeviceViewModel> existing = originalScene != null ? originalScene.getSceneItems() : null;
					if(existing == null) {
						existing = Collections.emptyList();
					}
					// The existing ids are rebuilt for every incoming item. An item whose id is
					// already present keeps the state it came with.
					ArrayList<Object> existingIds = new ArrayList<>(existing.size());
					for(SceneDeviceViewModel item : existing) {
						existingIds.add(item.getModuleId());
					}
					if(!existingIds.contains(state.getModuleId())) {
						newItems.add(state);
					}
				}
			}
			else {
				newItems = null;
			}

			if(newItems != null) {
				for(SceneDeviceViewModel state0 : newItems) {
					Action currentAction;
					Boolean actionState;
					boolean newState;
					if(originalScene != null && (currentAction = originalScene.getAction()) != null
							&& (actionState = currentAction.getState()) != null) {
						newState = actionState;
					}
					else {
						newState = true;
					}
					state0.setState(newState);
					Integer level;
					int newLevel;
					if(originalScene != null && (level = originalScene.getLevel()) != null) {
						newLevel = level;
					}
					else {
						newLevel = 100;
					}
					state0.setLevel(newLevel);
				}
			}
		}

			// Runs whether or not the ids changed. An ON action stays only if every item is on,
			// and OFF stays only if every item is off; otherwise the action becomes NONE. Any
			// other action is kept. For example, action ON with items [on, off] becomes NONE.
			SceneViewModel var12 = originalScene;
			if(var12 != null) {
				Action var15 = var12.getAction();
				if(var15 == Action.ON) {
					if(states != null && !states.isEmpty()) {
						boolean allOn = true;
						for(SceneDeviceViewModel state : states) {
							allOn = allOn && state.getState();
						}
						hasSameStates = allOn;
					}
					action = hasSameStates ? Action.ON : Action.NONE;
				}
				else if(var15 == Action.OFF) {
					if(states != null && !states.isEmpty()) {
						boolean allOff = true;
						for(SceneDeviceViewModel state : states) {
							allOff = allOff && !state.getState();
						}
						hasSameStates = allOff;
					}
					action = hasSameStates ? Action.OFF : Action.NONE;
				}
				else if(originalScene != null) {
					action = originalScene.getAction();
				}
				var12.setAction(action);
			}

			if(originalScene != null) {
				// The copied list replaces the start items, including when it is null.
				originalScene.setSceneItems(states);
			}
	}

	/**
	 * Same as applyDeviceStates but for the end scene, except that a new device with no action
	 * state starts off rather than on.
	 */
	private void applyEditedItems(List<SceneDeviceViewModel> items) {
		Action action = null;
		ArrayList<SceneDeviceViewModel> eItems;
		if(items != null) {
			eItems = new ArrayList<>(items.size());
			for(SceneDeviceViewModel item : items) {
				eItems.add(item.getCopy());
			}
		}
		else {
			eItems = null;
		}

		// Item lists are compared by their sorted module ids.
		List<SceneDeviceViewModel> currentItems = editedScene != null ? editedScene.getSceneItems() : null;
		String currentIds = currentItems != null ? currentItems.stream()
				.sorted(Comparator.comparing(SceneDeviceViewModel::getModuleId,
						Comparator.nullsFirst(Comparator.naturalOrder())))
				.map(item -> String.valueOf(item.getModuleId()))
				.collect(Collectors.joining(",")) : null;
		String newIds = eItems != null ? eItems.stream()
				.sorted(Comparator.comparing(SceneDeviceViewModel::getModuleId,
						Comparator.nullsFirst(Comparator.naturalOrder())))
				.map(item -> String.valueOf(item.getModuleId()))
				.collect(Collectors.joining(",")) : null;

		boolean hasSameStates = true;
		if(!Objects.equals(currentIds, newIds)) {
			ArrayList<SceneDeviceViewModel> newItems;
			if(eItems != null) {
				newItems = new ArrayList<>();
				for(SceneDeviceViewModel state : eItems) {
					List<SceneDeviceViewModel> existing = editedScene != null ? editedScene.getSceneItems() : null;
					if(existing == null) {
						existing = Collections.emptyList();
					}
					ArrayList<Object> existingIds = new ArrayList<>(existing.size());
					for(SceneDeviceViewModel item : existing) {
						existingIds.add(item.getModuleId());
					}
					if(!existingIds.contains(state.getModuleId())) {
						newItems.add(state);
					}
				}
			}
			else {
				newItems = null;
			}

			if(newItems != null) {
				for(SceneDeviceViewModel state : newItems) {
					Action currentAction;
					Boolean actionState;
					boolean newState;
					if(editedScene != null && (currentAction = editedScene.getAction()) != null
							&& (actionState = currentAction.getState()) != null) {
						newState = actionState;
					}
					else {
						// Unlike the start scene, whose fallback is on, a new end-scene device
						// falls back to off.
						newState = false;
					}
					state.setState(newState);
					Integer level;
					int newLevel;
					if(editedScene != null && (level = editedScene.getLevel()) != null) {
						newLevel = level;
					}
					else {
						newLevel = 100;
					}
					state.setLevel(newLevel);
				}
			}
		}

			// Same ON/OFF reconciliation as for the start scene, checked against the end items.
			SceneViewModel var12 = editedScene;
			if(var12 != null) {
				Action var15 = var12.getAction();
				if(var15 == Action.ON) {
					if(eItems != null && !eItems.isEmpty()) {
						boolean allOn = true;
						for(SceneDeviceViewModel state : eItems) {
							allOn = allOn && state.getState();
						}
						hasSameStates = allOn;
					}
					action = hasSameStates ? Action.ON : Action.NONE;
				}
				else if(var15 == Action.OFF) {
					if(eItems != null && !eItems.isEmpty()) {
						boolean allOff = true;
						for(SceneDeviceViewModel state : eItems) {
							allOff = allOff && !state.getState();
						}
						hasSameStates = allOff;
					}
					action = hasSameStates ? Action.OFF : Action.NONE;
				}
				else if(editedScene != null) {
					action = editedScene.getAction();
				}
				var12.setAction(action);
			}

			if(editedScene != null) {
				editedScene.setSceneItems(eItems);
			}
	}

	/**
	 * A null page or a missing host is ignored.
	 */
	private void navigateToPage(SceneWizardPage page) {
		if(page != null) {
			ScenesWizardPresenter presenter = getWizardHost();
			if(presenter != null) {
				presenter.goToPage(page);
			}
		}
	}

}
