/*
 * Connects a schedule wizard fragment's three presenters to replaceable value suppliers and change
 * callbacks. The fragment provides a summary presenter and two SchedulePresenter objects, its
 * start-time and end-time view models. bindEditors installs small wrappers on whichever of these
 * exist, and each wrapper reads this binder's current supplier or callback at the moment it runs.
 * Every change listener passes the value to its stored callback and then calls notifyChanged.
 * notifyChanged refreshes all presenters, fires onChanged and hands the fragment a
 * layout-visibility flag. Suppliers and callbacks may be set before or after bindEditors.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDay;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.ui.scenes.ScenesWizardScheduleFragment;

public final class SceneScheduleBinder {
	/**
	 * Source of all three presenters. They are fetched from it on every access and never cached,
	 * so a presenter that appears or disappears later is picked up by the next call.
	 */
	private final ScenesWizardScheduleFragment fragment;

	/**
	 * Suppliers reach the presenters only through the wrappers that bindEditors installs. The
	 * constructor gives each one a default, so nothing has to be set before binding.
	 */
	private Function0<? extends HashSet<SceneDay>> daysSupplier;
	private Function0<? extends BindingState> primaryBindingSupplier;
	private Function0<? extends ScheduleType> scheduleTypeSupplier;
	private Function0<Integer> hourSupplier;
	private Function0<Integer> minuteSupplier;
	private Function0<Integer> durationSupplier;
	private Function0<? extends BindingState> secondaryBindingSupplier;
	private Function0<? extends ScheduleType> altScheduleTypeSupplier;
	private Function0<Integer> offsetSupplier;
	private Function0<Integer> intervalSupplier;
	private Function0<Integer> countSupplier;
	private Function0<String> labelSupplier;
	private Function0<? extends ReviewMode> reviewModeSupplier;

	/**
	 * Callbacks receive values that presenters report. Each listener created in bindEditors
	 * invokes one of them and then notifyChanged. Which callback a presenter's event reaches does
	 * not always follow the field name; bindEditors shows the exact mapping.
	 */
	private Function1<? super HashSet<SceneDay>,Unit> daysCallback;
	private Function1<? super ScheduleType,Unit> scheduleTypeCallback;
	private Function1<? super Integer,Unit> hourCallback;
	private Function1<? super Integer,Unit> minuteCallback;
	private Function1<? super Integer,Unit> durationCallback;
	private Function1<? super ScheduleType,Unit> altScheduleTypeCallback;
	private Function1<? super Integer,Unit> offsetCallback;
	private Function1<? super Integer,Unit> intervalCallback;
	private Function1<? super Integer,Unit> countCallback;
	/**
	 * Fired by notifyChanged after all presenters have refreshed and before the schedule type is
	 * read for the layout flag.
	 */
	private Function0<Unit> onChanged;


	/**
	 * Installs a shared singleton for every supplier and callback, so the presenters' wrappers can
	 * be invoked at any time without a null field. The providers and callbacks defined in this
	 * package return null or ignore their argument, so anything reading a supplier gets null until
	 * a real one is set.
	 */
	public SceneScheduleBinder(ScenesWizardScheduleFragment fragment) {
		this.fragment = fragment;
		this.daysSupplier = NullDaysProvider.INSTANCE;
		this.primaryBindingSupplier = NullPrimaryBindingProvider.INSTANCE;
		this.scheduleTypeSupplier = NullScheduleTypeProvider.INSTANCE;
		this.hourSupplier = NullHourProvider.INSTANCE;
		this.minuteSupplier = NullMinuteProvider.INSTANCE;
		this.durationSupplier = NullDurationProvider.INSTANCE;
		this.secondaryBindingSupplier = NullSecondaryBindingProvider.INSTANCE;
		this.altScheduleTypeSupplier = NullAltScheduleTypeProvider.INSTANCE;
		this.offsetSupplier = NullOffsetProvider.INSTANCE;
		this.intervalSupplier = NullIntervalProvider.INSTANCE;
		this.countSupplier = NullCountProvider.INSTANCE;
		this.labelSupplier = NullLabelProvider.INSTANCE;
		this.reviewModeSupplier = NullReviewModeProvider.INSTANCE;

		this.daysCallback = NoOpDaysCallback.INSTANCE;
		this.scheduleTypeCallback = NoOpScheduleTypeCallback.INSTANCE;
		this.hourCallback = NoOpHourCallback.INSTANCE;
		this.minuteCallback = NoOpMinuteCallback.INSTANCE;
		this.durationCallback = NoOpDurationCallback.INSTANCE;
		this.altScheduleTypeCallback = NoOpAltScheduleTypeCallback.INSTANCE;
		this.offsetCallback = NoOpOffsetCallback.INSTANCE;
		this.intervalCallback = NoOpIntervalCallback.INSTANCE;
		this.countCallback = NoOpCountCallback.INSTANCE;
		this.onChanged = NoOpAction.INSTANCE;
	}

	/**
	 * Fixed identifier that only getTag returns.
	 */
	private final String tag = "SCHEDULE";

	/**
	 * Returns the fragment's start-time view model, which may be null. Every caller in this class
	 * checks for null before using it.
	 */
	private SchedulePresenter getTimeEditor() {
		return fragment.getStartTimeViewModel();
	}

	/**
	 * Returns the fragment's days view model, the summary presenter, which may be null.
	 * bindEditors gives it the days, schedule type and review mode suppliers and the days
	 * listener.
	 */
	private SceneSchedulePresenter getSummaryView() {
		return fragment.getDaysViewModel();
	}

	/**
	 * Returns the fragment's end-time view model, which may be null. bindEditors wires it to the
	 * secondary binding, alt schedule type, offset, interval, count, label and review mode
	 * suppliers.
	 */
	private SchedulePresenter getDayEditor() {
		return fragment.getEndTimeViewModel();
	}

	public final String getTag() {
		return this.tag;
	}

	/**
	 * Combines three checks with AND, and a missing presenter counts as passing, so with no
	 * presenters at all the result is true. The summary contributes isEnabled while the other two
	 * contribute isValid. Example: summary enabled, start presenter valid, end presenter invalid
	 * gives true && true && false = false. The result is boxed but never null.
	 */
	public final Boolean isComplete() {
		SceneSchedulePresenter date = getSummaryView();
		boolean dateValid = (date != null)?date.isEnabled():true;

		SchedulePresenter time = getTimeEditor();
		boolean timeValid = (time != null)?time.isValid():true;

		SchedulePresenter day = getDayEditor();
		boolean dayValid = (day != null)?day.isValid():true;

		return (dateValid && timeValid && dayValid);
	}

	public final void validate() {
		this.isComplete();
	}

	/**
	 * Replacing a supplier or callback after bindEditors needs no rebinding. The installed
	 * wrappers look the field up through its getter on every call, so the next invocation uses the
	 * new function.
	 */
	public final void setSecondaryBindingSupplier(Function0<? extends BindingState> secondaryBindingSupplier) {
		this.secondaryBindingSupplier = secondaryBindingSupplier;
	}

	public final void setPrimaryBindingSupplier(Function0<? extends BindingState> primaryBindingSupplier) {
		this.primaryBindingSupplier = primaryBindingSupplier;
	}

	public final void setDaysSupplier(Function0<? extends HashSet<SceneDay>> daysSupplier) {
		this.daysSupplier = daysSupplier;
	}

	public final void setDaysCallback(Function1<? super HashSet<SceneDay>,Unit> daysCallback) {
		this.daysCallback = daysCallback;
	}

	public final void setOffsetSupplier(Function0<Integer> offsetSupplier) {
		this.offsetSupplier = offsetSupplier;
	}

	public final void setOffsetCallback(Function1<? super Integer,Unit> offsetCallback) {
		this.offsetCallback = offsetCallback;
	}

	public final void setHourSupplier(Function0<Integer> hourSupplier) {
		this.hourSupplier = hourSupplier;
	}

	public final void setHourCallback(Function1<? super Integer,Unit> hourCallback) {
		this.hourCallback = hourCallback;
	}

	public final void setIntervalSupplier(Function0<Integer> intervalSupplier) {
		this.intervalSupplier = intervalSupplier;
	}

	public final void setIntervalCallback(Function1<? super Integer,Unit> intervalCallback) {
		this.intervalCallback = intervalCallback;
	}

	public final void setMinuteSupplier(Function0<Integer> minuteSupplier) {
		this.minuteSupplier = minuteSupplier;
	}

	public final void setMinuteCallback(Function1<? super Integer,Unit> minuteCallback) {
		this.minuteCallback = minuteCallback;
	}

	public final void setCountSupplier(Function0<Integer> countSupplier) {
		this.countSupplier = countSupplier;
	}

	public final void setCountCallback(Function1<? super Integer,Unit> countCallback) {
		this.countCallback = countCallback;
	}

	public final void setDurationSupplier(Function0<Integer> durationSupplier) {
		this.durationSupplier = durationSupplier;
	}

	public final void setDurationCallback(Function1<? super Integer,Unit> durationCallback) {
		this.durationCallback = durationCallback;
	}

	public final void setReviewModeSupplier(Function0<? extends ReviewMode> reviewModeSupplier) {
		this.reviewModeSupplier = reviewModeSupplier;
	}

	public final void setLabelSupplier(Function0<String> labelSupplier) {
		this.labelSupplier = labelSupplier;
	}

	public final void setAltScheduleTypeSupplier(Function0<? extends ScheduleType> altScheduleTypeSupplier) {
		this.altScheduleTypeSupplier = altScheduleTypeSupplier;
	}

	public final void setAltScheduleTypeCallback(Function1<? super ScheduleType,Unit> altScheduleTypeCallback) {
		this.altScheduleTypeCallback = altScheduleTypeCallback;
	}

	public final void setScheduleTypeSupplier(Function0<? extends ScheduleType> scheduleTypeSupplier) {
		this.scheduleTypeSupplier = scheduleTypeSupplier;
	}

	public final void setScheduleTypeCallback(Function1<? super ScheduleType,Unit> scheduleTypeCallback) {
		this.scheduleTypeCallback = scheduleTypeCallback;
	}

	/**
	 * The cast only narrows the wildcard type. Generics are erased, so nothing is checked at
	 * runtime.
	 */
	public final Function0<BindingState> getSecondaryBindingSupplier() {
		return (Function0<BindingState>)this.secondaryBindingSupplier;
	}

	/**
	 * Replaces the hook that notifyChanged fires. A null here would make notifyChanged throw at
	 * onChanged.invoke(), after the presenters have already refreshed.
	 */
	public final void setOnChanged(Function0<Unit> onChanged) {
		this.onChanged = onChanged;
	}

	public final Function0<BindingState> getPrimaryBindingSupplier() {
		return (Function0<BindingState>)this.primaryBindingSupplier;
	}

	/**
	 * Installs wrappers on each presenter the fragment has right now, fetching the presenter again
	 * for every hookup and skipping that hookup when it is null. Wrappers call this binder's
	 * getters when they run, not when they are created. Calling this method again installs fresh
	 * wrappers, and a presenter that is null now gets nothing until the next call.
	 */
	public final void bindEditors() {
		SceneSchedulePresenter datePopupEditor = getSummaryView();
		if (datePopupEditor != null) {
			final class DaysSupplier extends Lambda<HashSet<SceneDay>> implements Function0<HashSet<SceneDay>> {
				DaysSupplier() {
					super(0);
				}

				/**
				 * Hands the summary whatever the current daysSupplier returns, including null from
				 * the default.
				 */
				public final HashSet<SceneDay> invoke() {
					return (HashSet<SceneDay>) getDaysSupplier().invoke();
				}
			}
			datePopupEditor.setSelectedDaysProvider((Function0)(new DaysSupplier()));
		}

		SceneSchedulePresenter scheduleTypeSummary = getSummaryView();
		if (scheduleTypeSummary != null) {
			final class ScheduleTypeProvider extends Lambda<ScheduleType> implements Function0<ScheduleType> {
				ScheduleTypeProvider() {
					super(0);
				}

				public final ScheduleType invoke() {
					return (ScheduleType)getScheduleTypeSupplier().invoke();
				}
			}
			scheduleTypeSummary.setScheduleTypeProvider((Function0)(new ScheduleTypeProvider()));
		}

		// The same review mode supplier is later given to both SchedulePresenters, so all three
		// presenters read a single source.
		SceneSchedulePresenter reviewSummary = getSummaryView();
		if (reviewSummary != null) {
			final class ReviewModeProvider extends Lambda<ReviewMode> implements Function0<ReviewMode> {
				ReviewModeProvider() {
					super(0);
				}

				public final ReviewMode invoke() {
					return (ReviewMode)getReviewModeSupplier().invoke();
				}
			}
			reviewSummary.setReviewModeProvider((Function0)(new ReviewModeProvider()));
		}

		SceneSchedulePresenter daysListenerEditor = getSummaryView();
		if (daysListenerEditor != null) {
			// Like the other listeners, this one calls notifyChanged after the stored callback.
			final class DaysChangeListener extends Lambda<Unit> implements Function1<HashSet<SceneDay>,Unit> {
				DaysChangeListener() {
					super(1);
				}

				public final void accept(HashSet<SceneDay> it) {
					// Throws for a null set before the callback runs, so neither daysCallback nor
					// notifyChanged sees null. The other listeners pass null values straight
					// through.
					Intrinsics.checkParameterIsNotNull(it, "it");
					getDaysCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(HashSet<SceneDay> it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			daysListenerEditor.setDaysChangedListener((Function1)(new DaysChangeListener()));
		}

		// Start-time presenter hookups: binding state, schedule type, hour, minute, an offset
		// backed by durationSupplier, review mode, and listeners for schedule type, hour, minute
		// and offset.
		SchedulePresenter primaryEditor = getTimeEditor();
		if (primaryEditor != null) {
			final class PrimaryBindingProvider extends Lambda<BindingState> implements Function0<BindingState> {
				PrimaryBindingProvider() {
					super(0);
				}

				public final BindingState invoke() {
					return (BindingState)getPrimaryBindingSupplier().invoke();
				}
			}
			primaryEditor.setBindingState((Function0)(new PrimaryBindingProvider()));
		}

		// The summary and the start presenter read the same scheduleTypeSupplier, and
		// notifyChanged reads it too when it computes the layout flag.
		SchedulePresenter scheduleEditor = getTimeEditor();
		if (scheduleEditor != null) {
			final class ScheduleTypeEditorProvider extends Lambda<ScheduleType> implements Function0<ScheduleType> {
				ScheduleTypeEditorProvider() {
					super(0);
				}

				public final ScheduleType invoke() {
					return (ScheduleType)getScheduleTypeSupplier().invoke();
				}
			}
			scheduleEditor.setScheduleTypeSupplier((Function0)(new ScheduleTypeEditorProvider()));
		}

		SchedulePresenter hourEditor = getTimeEditor();
		if (hourEditor != null) {
			final class HourProvider extends Lambda<Integer> implements Function0<Integer> {
				HourProvider() {
					super(0);
				}

				public final Integer invoke() {
					return (Integer)getHourSupplier().invoke();
				}
			}
			hourEditor.setHourSupplier((Function0)(new HourProvider()));
		}

		SchedulePresenter minuteEditor = getTimeEditor();
		if (minuteEditor != null) {
			final class MinuteProvider extends Lambda<Integer> implements Function0<Integer> {
				MinuteProvider() {
					super(0);
				}

				public final Integer invoke() {
					return (Integer)getMinuteSupplier().invoke();
				}
			}
			minuteEditor.setMinuteSupplier((Function0)(new MinuteProvider()));
		}

		SchedulePresenter offsetEditor = getTimeEditor();
		if (offsetEditor != null) {
			final class OffsetProvider extends Lambda<Integer> implements Function0<Integer> {
				OffsetProvider() {
					super(0);
				}

				/**
				 * The start presenter's offset is served by durationSupplier, so setOffsetSupplier
				 * does not affect it. offsetSupplier feeds the end presenter's hour instead.
				 */
				public final Integer invoke() {
					return (Integer)getDurationSupplier().invoke();
				}
			}
			offsetEditor.setOffsetSupplier((Function0)(new OffsetProvider()));
		}

		SchedulePresenter reviewEditor = getTimeEditor();
		if (reviewEditor != null) {
			final class ReviewModeEditorProvider extends Lambda<ReviewMode> implements Function0<ReviewMode> {
				ReviewModeEditorProvider() {
					super(0);
				}

				public final ReviewMode invoke() {
					return (ReviewMode)getReviewModeSupplier().invoke();
				}
			}
			reviewEditor.setReviewModeSupplier((Function0)(new ReviewModeEditorProvider()));
		}

		// The stored callback runs first and notifyChanged second. That order lets the callback
		// update what scheduleTypeSupplier returns before notifyChanged reads it to choose the
		// layout flag.
		SchedulePresenter scheduleTypeEditor = getTimeEditor();
		if (scheduleTypeEditor != null) {
			final class ScheduleTypeChangeListener extends Lambda<Unit> implements Function1<ScheduleType,Unit> {
				ScheduleTypeChangeListener() {
					super(1);
				}

				public final void accept(ScheduleType it) {
					getScheduleTypeCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(ScheduleType it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			scheduleTypeEditor.setOnScheduleTypeChanged((Function1)(new ScheduleTypeChangeListener()));
		}

		SchedulePresenter hourCallbackEditor = getTimeEditor();
		if (hourCallbackEditor != null) {
			final class HourChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				HourChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					getHourCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			hourCallbackEditor.setOnHourChanged((Function1)(new HourChangeListener()));
		}

		SchedulePresenter minuteCallbackEditor = getTimeEditor();
		if (minuteCallbackEditor != null) {
			final class MinuteChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				MinuteChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					getMinuteCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			minuteCallbackEditor.setOnMinuteChanged((Function1)(new MinuteChangeListener()));
		}

		SchedulePresenter offsetCallbackEditor = getTimeEditor();
		if (offsetCallbackEditor != null) {
			final class OffsetChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				OffsetChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					// Reports through durationCallback, matching the durationSupplier that feeds
					// this presenter's offset.
					getDurationCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			offsetCallbackEditor.setOnOffsetChanged((Function1)(new OffsetChangeListener()));
		}

		// End-time presenter hookups mirror the start ones but draw on other fields: secondary
		// binding, alt schedule type, offset as the hour, interval as the minute and count as the
		// offset, plus label and review mode.
		SchedulePresenter secondaryEditor = getDayEditor();
		if (secondaryEditor != null) {
			final class SecondaryBindingProvider extends Lambda<BindingState> implements Function0<BindingState> {
				SecondaryBindingProvider() {
					super(0);
				}

				public final BindingState invoke() {
					return (BindingState)getSecondaryBindingSupplier().invoke();
				}
			}
			secondaryEditor.setBindingState((Function0)(new SecondaryBindingProvider()));
		}

		SchedulePresenter secondaryScheduleEditor = getDayEditor();
		if (secondaryScheduleEditor != null) {
			final class SecondaryScheduleTypeProvider extends Lambda<ScheduleType> implements Function0<ScheduleType> {
				SecondaryScheduleTypeProvider() {
					super(0);
				}

				public final ScheduleType invoke() {
					return (ScheduleType)getAltScheduleTypeSupplier().invoke();
				}
			}
			secondaryScheduleEditor.setScheduleTypeSupplier((Function0)(new SecondaryScheduleTypeProvider()));
		}

		SchedulePresenter secondaryHourEditor = getDayEditor();
		if (secondaryHourEditor != null) {
			final class SecondaryHourProvider extends Lambda<Integer> implements Function0<Integer> {
				SecondaryHourProvider() {
					super(0);
				}

				public final Integer invoke() {
					// Example: a supplier set with setOffsetSupplier that returns 15 makes this
					// presenter's hour supplier return 15.
					return (Integer)getOffsetSupplier().invoke();
				}
			}
			secondaryHourEditor.setHourSupplier((Function0)(new SecondaryHourProvider()));
		}

		SchedulePresenter secondaryMinuteEditor = getDayEditor();
		if (secondaryMinuteEditor != null) {
			final class SecondaryMinuteProvider extends Lambda<Integer> implements Function0<Integer> {
				SecondaryMinuteProvider() {
					super(0);
				}

				public final Integer invoke() {
					return (Integer)getIntervalSupplier().invoke();
				}
			}
			secondaryMinuteEditor.setMinuteSupplier((Function0)(new SecondaryMinuteProvider()));
		}

		SchedulePresenter secondaryOffsetEditor = getDayEditor();
		if (secondaryOffsetEditor != null) {
			final class SecondaryOffsetProvider extends Lambda<Integer> implements Function0<Integer> {
				SecondaryOffsetProvider() {
					super(0);
				}

				public final Integer invoke() {
					return (Integer)getCountSupplier().invoke();
				}
			}
			// countSupplier serves as this presenter's offset, and AltOffsetChangeListener reports
			// changes to countCallback, so both directions use the count pair.
			secondaryOffsetEditor.setOffsetSupplier((Function0)(new SecondaryOffsetProvider()));
		}

		SchedulePresenter labelEditor = getDayEditor();
		if (labelEditor != null) {
			final class LabelProvider extends Lambda<String> implements Function0<String> {
				LabelProvider() {
					super(0);
				}

				public final String invoke() {
					return (String)getLabelSupplier().invoke();
				}
			}
			// Only the end presenter gets a message supplier, and its text comes from
			// labelSupplier, which yields null by default.
			labelEditor.setMessageSupplier((Function0)(new LabelProvider()));
		}

		SchedulePresenter secondaryReviewEditor = getDayEditor();
		if (secondaryReviewEditor != null) {
			final class SecondaryReviewModeProvider extends Lambda<ReviewMode> implements Function0<ReviewMode> {
				SecondaryReviewModeProvider() {
					super(0);
				}

				public final ReviewMode invoke() {
					return (ReviewMode)getReviewModeSupplier().invoke();
				}
			}
			secondaryReviewEditor.setReviewModeSupplier((Function0)(new SecondaryReviewModeProvider()));
		}

		// Schedule type changes on the end presenter go to the alt callback, yet notifyChanged
		// still computes the layout flag from the primary scheduleTypeSupplier, not the alt one.
		SchedulePresenter altScheduleTypeEditor = getDayEditor();
		if (altScheduleTypeEditor != null) {
			final class AltScheduleTypeChangeListener extends Lambda<Unit> implements Function1<ScheduleType,Unit> {
				AltScheduleTypeChangeListener() {
					super(1);
				}

				public final void accept(ScheduleType it) {
					getAltScheduleTypeCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(ScheduleType it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			altScheduleTypeEditor.setOnScheduleTypeChanged((Function1)(new AltScheduleTypeChangeListener()));
		}

		SchedulePresenter altHourEditor = getDayEditor();
		if (altHourEditor != null) {
			final class AltHourChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				AltHourChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					// The end presenter's hour, minute and offset changes reach offsetCallback,
					// intervalCallback and countCallback respectively, matching the suppliers that
					// feed those values.
					getOffsetCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			altHourEditor.setOnHourChanged((Function1)(new AltHourChangeListener()));
		}

		SchedulePresenter altMinuteEditor = getDayEditor();
		if (altMinuteEditor != null) {
			final class AltMinuteChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				AltMinuteChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					getIntervalCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			altMinuteEditor.setOnMinuteChanged((Function1)(new AltMinuteChangeListener()));
		}

		SchedulePresenter altOffsetEditor = getDayEditor();
		if (altOffsetEditor != null) {
			final class AltOffsetChangeListener extends Lambda<Unit> implements Function1<Integer,Unit> {
				AltOffsetChangeListener() {
					super(1);
				}

				public final void accept(Integer it) {
					getCountCallback().invoke(it);
					notifyChanged();
				}

				public Unit invoke(Integer it) {
					accept(it);
					return Unit.INSTANCE;
				}
			}
			altOffsetEditor.setOnOffsetChanged((Function1)(new AltOffsetChangeListener()));
		}
	}

	/**
	 * Read by DaysSupplier on each invocation, so it returns whatever setDaysSupplier stored last.
	 */
	public final Function0<HashSet<SceneDay>> getDaysSupplier() {
		return (Function0<HashSet<SceneDay>>)this.daysSupplier;
	}

	/**
	 * Refreshes each presenter that exists, then fires onChanged, then passes the flag to
	 * updateLayoutVisibility. Refreshing first means onChanged runs after the presenters are up to
	 * date.
	 */
	public final void notifyChanged() {
		Boolean hide = Boolean.TRUE;

		// A refresh is skipped when its presenter is null. The summary uses refreshView while both
		// SchedulePresenters use refresh.
		SceneSchedulePresenter summary = getSummaryView();
		if (summary != null) {
			summary.refreshView();
		}

		SchedulePresenter time = getTimeEditor();
		if (time != null) {
			time.refresh();
		}

		SchedulePresenter days = getDayEditor();
		if (days != null) {
			days.refresh();
		}

		// Runs after the refreshes and before the type is read, so onChanged may change what
		// scheduleTypeSupplier returns, and that change decides the flag.
		onChanged.invoke();

		ScenesWizardScheduleFragment scheduleFragment = fragment;
		// Reads the field directly, which is the same object getScheduleTypeSupplier returns. The
		// default supplier returns null, which leaves the flag true.
		ScheduleType type = scheduleTypeSupplier.invoke();
		// Only time, sunrise and sunset schedules pass false; any other or missing type passes true
		if (type != null) {
			// The null check above is needed because switching on a null enum throws
			// NullPointerException.
			switch (type) {
				case TIME:
				case SUNRISE:
				case SUNSET:
					// TIME and SUNRISE fall through to this assignment, and it then falls into
					// default, which only breaks. Example: SUNRISE ends with false.
					hide = Boolean.FALSE;
                default:
					break;
			}
		}

		// Called on every notifyChanged, even when the flag is the same as on the previous call.
		scheduleFragment.updateLayoutVisibility(hide);
	}

	/**
	 * Looked up by DaysChangeListener on each change, so the most recent setDaysCallback value is
	 * the one that runs.
	 */
	public final Function1<HashSet<SceneDay>,Unit> getDaysCallback() {
		return (Function1<HashSet<SceneDay>,Unit>)this.daysCallback;
	}

	/**
	 * Time string of the end-time presenter, or null when the fragment has none.
	 */
	public final String getDayLabel() {
		SchedulePresenter days = getDayEditor();
		return days != null ? days.getTimeString() : null;
	}

	/**
	 * Read by SecondaryHourProvider, so its value becomes the end presenter's hour.
	 */
	public final Function0<Integer> getOffsetSupplier() {
		return this.offsetSupplier;
	}

	public final Function1<Integer,Unit> getOffsetCallback() {
		return (Function1<Integer,Unit>)this.offsetCallback;
	}

	/**
	 * Read by HourProvider for the start presenter's hour.
	 */
	public final Function0<Integer> getHourSupplier() {
		return this.hourSupplier;
	}

	public final Function1<Integer,Unit> getHourCallback() {
		return (Function1<Integer,Unit>)this.hourCallback;
	}

	/**
	 * Read by SecondaryMinuteProvider, so its value becomes the end presenter's minute.
	 */
	public final Function0<Integer> getIntervalSupplier() {
		return this.intervalSupplier;
	}

	public final Function1<Integer,Unit> getIntervalCallback() {
		return (Function1<Integer,Unit>)this.intervalCallback;
	}

	/**
	 * Read by MinuteProvider for the start presenter's minute.
	 */
	public final Function0<Integer> getMinuteSupplier() {
		return this.minuteSupplier;
	}

	public final Function1<Integer,Unit> getMinuteCallback() {
		return (Function1<Integer,Unit>)this.minuteCallback;
	}

	/**
	 * Read by SecondaryOffsetProvider, so its value becomes the end presenter's offset.
	 */
	public final Function0<Integer> getCountSupplier() {
		return this.countSupplier;
	}

	public final Function1<Integer,Unit> getCountCallback() {
		return (Function1<Integer,Unit>)this.countCallback;
	}

	/**
	 * Read by OffsetProvider, so its value becomes the start presenter's offset.
	 */
	public final Function0<Integer> getDurationSupplier() {
		return this.durationSupplier;
	}

	public final Function1<Integer,Unit> getDurationCallback() {
		return (Function1<Integer,Unit>)this.durationCallback;
	}

	/**
	 * Read by three wrappers, one per presenter, so a single setReviewModeSupplier call updates
	 * all three.
	 */
	public final Function0<ReviewMode> getReviewModeSupplier() {
		return (Function0<ReviewMode>)this.reviewModeSupplier;
	}

	public final Function0<String> getLabelSupplier() {
		return this.labelSupplier;
	}

	/**
	 * Feeds only the end presenter's schedule type.
	 */
	public final Function0<ScheduleType> getAltScheduleTypeSupplier() {
		return (Function0<ScheduleType>)this.altScheduleTypeSupplier;
	}

	public final Function1<ScheduleType,Unit> getAltScheduleTypeCallback() {
		return (Function1<ScheduleType,Unit>)this.altScheduleTypeCallback;
	}

	/**
	 * Read by the summary's and the start presenter's schedule type wrappers. notifyChanged reads
	 * the same field directly.
	 */
	public final Function0<ScheduleType> getScheduleTypeSupplier() {
		return (Function0<ScheduleType>)this.scheduleTypeSupplier;
	}

	public final Function1<ScheduleType,Unit> getScheduleTypeCallback() {
		return (Function1<ScheduleType,Unit>)this.scheduleTypeCallback;
	}

	/**
	 * Time string of the start-time presenter, or null when the fragment has none.
	 */
	public final String getTimeLabel() {
		SchedulePresenter time = getTimeEditor();
		return time != null ? time.getTimeString() : null;
	}
}
