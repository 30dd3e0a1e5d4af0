/*
 * Drives the schedule-days section of the scene wizard through a SceneDaysFragment and keeps no
 * day state of its own: the selected set, schedule type and review mode are read from supplier
 * functions on every use, and edits go out through daysChangedListener. Seven per-day checkbox
 * listeners route into toggleDay, which updates the set, notifies the listener and then calls
 * refreshView. refreshView pushes the seven checkbox states and a summary subtitle, then applies a
 * layout chosen by review mode. The defaults set in the constructor let refreshView and toggleDay
 * run before any setter is called.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDay;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.ui.scenes.SceneDaysFragment;

public final class SceneSchedulePresenter {
    private final SceneDaysFragment sceneFragment;
    /**
     * Read again on each use and never cached, so the set it returns at call time is what the view
     * and toggleDay see; a null result is handled at every use.
     */
    private Function0<? extends HashSet<SceneDay>> selectedDaysProvider;
    /**
     * A null result is read as ScheduleType.NO_SCHEDULE by getScheduleType.
     */
    private Function0<? extends ScheduleType> scheduleTypeProvider;
    /**
     * A null mode makes refreshView skip all layout changes, and any mode other than REVIEW lets
     * toggleDay edit days.
     */
    private Function0<? extends ReviewMode> reviewModeProvider;
    /**
     * Called by toggleDay with the updated set before the view is refreshed.
     */
    private Function1<? super HashSet<SceneDay>, Unit> daysChangedListener;
    private Function1<? super SceneWizardPage, Unit> pageListener;
    /**
     * Each day listener is built once in the constructor and differs only in the SceneDay it
     * passes to toggleDay.
     */
    private final Function1<Boolean, Unit> sundayListener;
    private final Function1<Boolean, Unit> mondayListener;
    private final Function1<Boolean, Unit> tuesdayListener;
    private final Function1<Boolean, Unit> wednesdayListener;
    private final Function1<Boolean, Unit> thursdayListener;
    private final Function1<Boolean, Unit> fridayListener;
    private final Function1<Boolean, Unit> saturdayListener;

    /**
     * Always reports true; no state of the presenter affects it.
     */
    public boolean isEnabled() {
        return true;
    }

    public SceneSchedulePresenter(SceneDaysFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.sceneFragment = fragment;
        // These defaults keep every field non-null, so refreshView and toggleDay can run before
        // the setters are called; with the empty-set default the subtitle reads No Days.
        this.selectedDaysProvider = EmptyDaySetSupplier.INSTANCE;
        this.scheduleTypeProvider = NullScheduleTypeSupplier.INSTANCE;
        this.reviewModeProvider = NullReviewModeSupplier.INSTANCE;
        this.daysChangedListener = NoOpDaySetConsumer.INSTANCE;
        this.pageListener = NoOpPageConsumer.INSTANCE;
        // The boxed invoke unboxes its argument, so passing a null Boolean throws instead of
        // reaching toggleDay; the same holds for all seven day listeners.
        this.sundayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.SUNDAY);
            }
        };
        this.mondayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.MONDAY);
            }
        };
        this.tuesdayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.TUESDAY);
            }
        };
        this.wednesdayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.WEDNESDAY);
            }
        };
        this.thursdayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.THURSDAY);
            }
        };
        this.fridayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.FRIDAY);
            }
        };
        this.saturdayListener = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean checked) {
                SceneSchedulePresenter.this.toggleDay(checked, SceneDay.SATURDAY);
            }
        };
    }

    /**
     * Each setter rejects null with an exception, keeping the non-null invariant that the
     * constructor set up.
     */
    public final void setDaysChangedListener(Function1<? super HashSet<SceneDay>, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.daysChangedListener = listener;
    }

    public final void setSelectedDaysProvider(Function0<? extends HashSet<SceneDay>> provider) {
        Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
        this.selectedDaysProvider = provider;
    }

    public final void setScheduleTypeProvider(Function0<? extends ScheduleType> provider) {
        Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
        this.scheduleTypeProvider = provider;
    }

    public final void setReviewModeProvider(Function0<? extends ReviewMode> provider) {
        Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
        this.reviewModeProvider = provider;
    }

    /**
     * The unchecked cast only changes the static type; generics are erased, so nothing is checked
     * at runtime.
     */
    @SuppressWarnings("unchecked")
    public final Function1<SceneWizardPage, Unit> getPageListener() {
        return (Function1<SceneWizardPage, Unit>) this.pageListener;
    }

    public final void setPageListener(Function1<? super SceneWizardPage, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.pageListener = listener;
    }

    public final Function1<Boolean, Unit> getSundayListener() {
        return this.sundayListener;
    }

    public final Function1<Boolean, Unit> getMondayListener() {
        return this.mondayListener;
    }

    public final Function1<Boolean, Unit> getTuesdayListener() {
        return this.tuesdayListener;
    }

    public final Function1<Boolean, Unit> getWednesdayListener() {
        return this.wednesdayListener;
    }

    public final Function1<Boolean, Unit> getThursdayListener() {
        return this.thursdayListener;
    }

    public final Function1<Boolean, Unit> getFridayListener() {
        return this.fridayListener;
    }

    public final Function1<Boolean, Unit> getSaturdayListener() {
        return this.saturdayListener;
    }

    public final void refreshView() {
        // The provider is called again before each checkbox, so it is read seven times here; a
        // null result sets that checkbox state to null rather than false.
        HashSet<SceneDay> selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setFirstCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.SUNDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setSecondCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.MONDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setFifthCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.TUESDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setSixthCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.WEDNESDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setFourthCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.THURSDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setRepeatChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.FRIDAY)) : null);
        selectedDays = this.selectedDaysProvider.invoke();
        this.sceneFragment.setThirdCheckBoxChecked(selectedDays != null ? Boolean.valueOf(selectedDays.contains(SceneDay.SATURDAY)) : null);
        String summary = summarizeDays();
        this.sceneFragment.setSubtitleText(summary);
        // Layout runs last and only when a mode is given; with a null mode the checkboxes and
        // subtitle are still set but nothing else changes.
        ReviewMode mode = getReviewMode();
        if (mode != null) {
            switch (mode) {
                // In REVIEW, when getScheduleType gives NO_SCHEDULE (also the case for a null
                // type) the label, title, subtitle and image are all hidden, and any other type
                // shows all four; the container stays hidden and the footer shown.
                case REVIEW:
                    this.sceneFragment.setTitleBackground(true);
                    this.sceneFragment.setTitleTextSize(true);
                    this.sceneFragment.setLabelHidden(getScheduleType() == ScheduleType.NO_SCHEDULE);
                    this.sceneFragment.setFooterText("SCHEDULE");
                    this.sceneFragment.setTitleText("Days");
                    this.sceneFragment.setFooterPadding(true);
                    this.sceneFragment.setTitlePadding(false);
                    this.sceneFragment.setFooterHidden(false);
                    this.sceneFragment.setTitleHidden(getScheduleType() == ScheduleType.NO_SCHEDULE);
                    this.sceneFragment.setSubtitleHidden(getScheduleType() == ScheduleType.NO_SCHEDULE);
                    this.sceneFragment.setContainerHidden(true);
                    this.sceneFragment.setImageVisible(getScheduleType() != ScheduleType.NO_SCHEDULE);
                    this.sceneFragment.setContainerBackground(false);
                    return;
                // EDIT shows the title, subtitle, label and container and hides the footer and
                // image, whatever the schedule type.
                case EDIT:
                    this.sceneFragment.setTitleBackground(false);
                    this.sceneFragment.setTitleTextSize(false);
                    this.sceneFragment.setLabelHidden(false);
                    this.sceneFragment.setFooterText("SCHEDULE");
                    this.sceneFragment.setTitleText("DAYS");
                    this.sceneFragment.setFooterPadding(false);
                    this.sceneFragment.setTitlePadding(true);
                    this.sceneFragment.setFooterHidden(true);
                    this.sceneFragment.setTitleHidden(false);
                    this.sceneFragment.setSubtitleHidden(false);
                    this.sceneFragment.setContainerHidden(false);
                    this.sceneFragment.setImageVisible(false);
                    this.sceneFragment.setContainerBackground(false);
                    return;
                // SHADOW_REVIEW never calls setTitleTextSize, so the title text size stays at
                // whatever the fragment last had from an earlier refresh.
                case SHADOW_REVIEW:
                    this.sceneFragment.setTitleBackground(false);
                    this.sceneFragment.setLabelHidden(true);
                    this.sceneFragment.setFooterText("Schedule");
                    this.sceneFragment.setTitleText("Days");
                    this.sceneFragment.setFooterPadding(false);
                    this.sceneFragment.setTitlePadding(false);
                    this.sceneFragment.setFooterHidden(true);
                    this.sceneFragment.setTitleHidden(true);
                    this.sceneFragment.setSubtitleHidden(true);
                    this.sceneFragment.setContainerHidden(false);
                    this.sceneFragment.setImageVisible(false);
                    this.sceneFragment.setContainerBackground(true);
                    return;
                // Any other mode leaves the layout untouched.
                default:
                    return;
            }
        }
    }

    /**
     * Returns a named label for four exact tag combinations, otherwise the selected days' support
     * strings joined in tag order.
     */
    private final String summarizeDays() {
        List<SceneDay> sortedForSummary;
        String joinedTags;
        List<SceneDay> sortedByTag;
        HashSet<SceneDay> selectedDays = this.selectedDaysProvider.invoke();
        // Sorting by tag makes the joined string independent of HashSet iteration order, which the
        // exact string matches below depend on; tags sort as strings, so a tag "10" would precede
        // "2".
        if (selectedDays == null || (sortedByTag = CollectionsKt.sortedWith(selectedDays, new SceneDayComparator<>())) == null) {
            joinedTags = null;
        } else {
            // A limit of -1 means no truncation, so the "..." marker is never added; a set whose
            // tags are 1 through 5 yields "1, 2, 3, 4, 5".
            joinedTags = CollectionsKt.joinToString(sortedByTag, ", ", "", "", -1, "...", DayToTagMapper.INSTANCE);
        }
        // Common day combinations get a named summary
        if (joinedTags != null) {
            // The hash case only narrows the candidates; the equals check confirms the match, and
            // a hash hit with different text falls through to the generic summary.
            switch (joinedTags.hashCode()) {
                // An empty set joins to the empty string, whose hash is 0, giving "No Days".
                case 0:
                    if (joinedTags.equals("")) {
                        return "No Days";
                    }
                    break;
                case 1473298:
                    if (joinedTags.equals("0, 6")) {
                        return "Weekend";
                    }
                    break;
                case -1690169037:
                    if (joinedTags.equals("1, 2, 3, 4, 5")) {
                        return "Weekdays";
                    }
                    break;
                case -74377005:
                    if (joinedTags.equals("0, 1, 2, 3, 4, 5, 6")) {
                        return "Everyday";
                    }
                    break;
            }
        }
        // The provider is read a second time, so the generic summary reflects the set returned
        // now, which can differ from the one matched above if the provider returns a new value on
        // each call.
        HashSet<SceneDay> selectedDays2 = this.selectedDaysProvider.invoke();
        String summary = null;
        if (selectedDays2 != null && (sortedForSummary = CollectionsKt.sortedWith(selectedDays2, new SceneDayTagComparator<>())) != null) {
            summary = CollectionsKt.joinToString(sortedForSummary, ", ", "", "", -1, "...", DayToSupportStringMapper.INSTANCE);
        }
        // A missing day set is rendered as the text "null"
        return String.valueOf(summary);
    }

    /**
     * Returns whatever the provider gives, including null; refreshView then skips layout while
     * toggleDay still allows edits.
     */
    private final ReviewMode getReviewMode() {
        return this.reviewModeProvider.invoke();
    }

    /**
     * Maps a null schedule type to NO_SCHEDULE, so the REVIEW layout treats an absent type the
     * same as no schedule.
     */
    private final ScheduleType getScheduleType() {
        ScheduleType type = this.scheduleTypeProvider.invoke();
        return type != null ? type : ScheduleType.NO_SCHEDULE;
    }

    private final void toggleDay(boolean checked, SceneDay sceneDay) {
        HashSet<SceneDay> days;
        if (getReviewMode() == ReviewMode.REVIEW) {
            return;
        }
        // When the provider returns a set, that same set is changed in place, not a copy; when it
        // returns null, a new set is built and only the listener receives it.
        HashSet<SceneDay> selectedDays = this.selectedDaysProvider.invoke();
        if (selectedDays == null) {
            days = new HashSet<>();
        } else {
            days = selectedDays;
        }
        // Adding a day already present or removing one that is absent leaves the set unchanged,
        // but the listener and refresh still run.
        if (checked) {
            days.add(sceneDay);
        } else {
            days.remove(sceneDay);
        }
        // The listener runs first so that a provider backed by the listener's storage already
        // returns the updated set when refreshView reads it.
        this.daysChangedListener.invoke(days);
        refreshView();
    }
}
