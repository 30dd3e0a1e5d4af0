/*
 * Drives the schedule step of a scene wizard by pulling its state from supplier functions and
 * pushing changes out through consumer functions that the owner installs with the setters.
 * render() reads every supplier and updates the fragment: list selection, title time text, icon
 * font and a layout chosen by the review mode. User actions such as a list row click, an option
 * selection or a picker result first call the matching consumer and then render(), so the owner
 * must update what its suppliers return inside the consumer. Until setters are called, the
 * suppliers return null or NO_SCHEDULE and the consumers do nothing.
 */
package us.bridanix.lighting.scenewizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import us.bridanix.ambient.R;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.ui.scenes.SceneTimeFragment;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.ThreadHelper;

/**
 * A presenter for the SceneTimeFragment.
 *
 * Given the input state, it makes the view reflect that state.
 */
public class SchedulePresenter
{
    /**
     * Every view read and write goes through this fragment; render() both queries it (current
     * selection, title text, description text) and updates it.
     */
    private final SceneTimeFragment fragment;

    public SceneTimeFragment getFragment()
    {
        return fragment;
    }

    public SchedulePresenter(final SceneTimeFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * This is the object supplier for the binding state.
     * A value of {@link BindingState#END} means the end time is being edited instead of the start time,
     * and the labels read accordingly.
     */
    private Function0<? extends BindingState> bindingStateSupplier = NullBindingStateSupplier.INSTANCE;

    /**
     * The presenter calls invoke on its suppliers each time it needs a value and keeps no copy, so
     * the latest state is read every time.
     */
    public final void setBindingState( Function0<? extends BindingState> supplier)
    {
        bindingStateSupplier = supplier;
    }

    /**
     * The cast only narrows the declared wildcard; callers read the results as BindingState either
     * way.
     */
    public final Function0<BindingState> getBindingStateSupplier()
    {
        return (Function0<BindingState>) bindingStateSupplier;
    }

    /**
     * This is the object supplier for the hour picker value.
     */
    private Function0<Integer> hourSupplier = NullHourSupplier.INSTANCE;
    public final void setHourSupplier(Function0<Integer> supplier)
    {
        hourSupplier = supplier;
    }

    /**
     * This is the object consumer for the hour picker value.
     */
    private Function1<? super Integer, Unit> onHourChanged = IgnoreHourConsumer.INSTANCE;
    public final void setOnHourChanged(Function1<? super Integer, Unit> consumer)
    {
        onHourChanged = consumer;
    }

    /**
     * This is the object supplier for the minute picker value.
     */
    private Function0<Integer> minuteSupplier = NullMinuteSupplier.INSTANCE;
    public final void setMinuteSupplier(Function0<Integer> supplier)
    {
        minuteSupplier = supplier;
    }

    /**
     * This is the object consumer for the minute picker value.
     */
    private Function1<? super Integer, Unit> onMinuteChanged = IgnoreMinuteConsumer.INSTANCE;
    public final void setOnMinuteChanged(Function1<? super Integer, Unit> consumer)
    {
        onMinuteChanged = consumer;
    }

    /**
     * This is the object consumer for the page. Used to switch pages as needed.
     */
    private Function1<? super SceneWizardPage, Unit> onPageSelected = IgnorePageConsumer.INSTANCE;
    public final void setOnPageSelected(Function1<? super SceneWizardPage, Unit> consumer)
    {
        onPageSelected = consumer;
    }

    /**
     * This is the object supplier for the minute picker value for a sunrise or sunset schedule.
     */
    private Function0<Integer> offsetSupplier = NullOffsetSupplier.INSTANCE;
    public final void setOffsetSupplier(Function0<Integer> supplier)
    {
        this.offsetSupplier = supplier;
    }

    /**
     * This is the object consumer for the minute picker value for a sunrise or sunset schedule.
     */
    private Function1<? super Integer, Unit> onOffsetChanged = IgnoreOffsetConsumer.INSTANCE;
    public final void setOnOffsetChanged(Function1<? super Integer, Unit> consumer)
    {
        onOffsetChanged = consumer;
    }

    /**
     * Picks which layout render() applies; null leaves the layout untouched and makes
     * handleReviewMode do nothing.
     */
    private Function0<? extends ReviewMode> reviewModeSupplier = NullReviewModeSupplier.INSTANCE;
    public final void setReviewModeSupplier(Function0<? extends ReviewMode> supplier)
    {
        reviewModeSupplier = supplier;
    }

    /**
     * Message text for the icon font and the alert; null and empty both count as no message.
     */
    private Function0<String> messageSupplier = NullMessageSupplier.INSTANCE;
    public final void setMessageSupplier(Function0<String> supplier)
    {
        messageSupplier = supplier;
    }

    /**
     * Current schedule type; its default NO_SCHEDULE makes isValid true and hides the title.
     */
    private Function0<? extends ScheduleType> scheduleTypeSupplier = DefaultScheduleTypeSupplier.INSTANCE;
    public final void setScheduleTypeSupplier(Function0<? extends ScheduleType> supplier)
    {
        scheduleTypeSupplier = supplier;
    }

    /**
     * Receives the type picked in the list; every caller in this class calls render() right after
     * it.
     */
    private Function1<? super ScheduleType, Unit> onScheduleTypeChanged = IgnoreScheduleTypeConsumer.INSTANCE;
    public final void setOnScheduleTypeChanged(Function1<? super ScheduleType, Unit> consumer)
    {
        onScheduleTypeChanged = consumer;
    }

    /**
     * Run after every list selection made through onOptionSelected, whether or not the type
     * changed.
     */
    private Function0<Unit> onConfirmed = NoOpAction.INSTANCE;

    /**
     * Rows of the option list in enum declaration order, so a list position maps straight to a
     * ScheduleOption.
     */
    private final List<ScheduleOption> options = ArraysKt.toList(ScheduleOption.values());

    public final List<ScheduleOption> getOptions()
    {
        return options;
    }

    /**
     * Called by every apply method after its consumer runs, so a single user action can render
     * several times.
     */
    public final void render()
    {
        // always start by refreshing the list
        getFragment().refreshList();

        // if there's a known selected schedule type then select the appropriate option.
        int scheduleTypePosition = ScheduleOption.lookup.indexOf(getScheduleType());
        // The selection is pushed only when the fragment reports none or a different position; for
        // example NO_SCHEDULE maps to 3 and a null type to 0.
        Integer fragmentPosition = getFragment().getScheduleTypePosition();
        if (fragmentPosition == null || fragmentPosition != scheduleTypePosition)
        {
            getFragment().setScheduleTypeSelection(scheduleTypePosition);
        }

        String timeString = formatTime(true);
        // The title uses the list form of the time, so a missing time reads None; it is rewritten
        // only when the text differs.
        if (!Intrinsics.areEqual(getFragment().getTitleText(), timeString))
        {
            getFragment().setTitle(timeString);
        }

        int timeVisibility = timeVisibility(getScheduleType());
        getFragment().setTitleVisibility(timeVisibility);

        // The icon font is shown only for a non-empty message; null and empty both hide it.
        // SHADOW_REVIEW below hides it again whatever the message.
        String message = getMessage();
        // The flag is true exactly when there is no message, and that branch hides the icon font.
        boolean showIconFont = (message != null && message.length() != 0) ? false : true;

        if (showIconFont)
        {
            getFragment().setIconFontVisible(false);
        }
        else if (!showIconFont)
        {
            getFragment().setIconFontVisible(true);
        }

        ReviewMode reviewMode = getReviewMode();
        // Switching on a null enum throws NullPointerException, so a null mode skips the whole
        // layout step.
        if (reviewMode != null)
        {
            switch (reviewMode)
            {
                // REVIEW and EDIT leave the switch and hide the spinner and subtitle below; they
                // differ in list visibility, title gravity, label case, icon, divider and
                // description background.
                case REVIEW :
                    getFragment().setListHidden(true);
                    getFragment().setTitleBackground(true);
                    getFragment().setTitleGravity(Boolean.TRUE);
                    getFragment().setDescriptionHidden(false);
                    getFragment().setDescriptionTextSize(true);
                    getFragment().setDescriptionText(isEndBinding() ? "End Time" : "Start Time");
                    getFragment().setSubtitleText(getFragment().getDescriptionText());
                    getFragment().setDescriptionPadding(true);
                    getFragment().setSubtitlePadding(false);
                    getFragment().setTitleHidden(false);
                    getFragment().setIconVisible(true);
                    // In REVIEW the divider shows only once a schedule type other than NO_SCHEDULE
                    // is chosen.
                    getFragment().setDividerVisible(getScheduleType() != ScheduleType.NO_SCHEDULE);
                    getFragment().setDescriptionBackground(true);
                    break;
                case EDIT :
                    getFragment().setListHidden(false);
                    getFragment().setTitleBackground(true);
                    getFragment().setTitleGravity(Boolean.FALSE);
                    getFragment().setDescriptionHidden(false);
                    getFragment().setDescriptionTextSize(false);
                    getFragment().setDescriptionText(isEndBinding() ? "END TIME" : "START TIME");
                    getFragment().setSubtitleText(getFragment().getDescriptionText());
                    getFragment().setDescriptionPadding(true);
                    getFragment().setSubtitlePadding(false);
                    getFragment().setTitleHidden(false);
                    getFragment().setIconVisible(false);
                    getFragment().setDividerVisible(false);
                    getFragment().setDescriptionBackground(false);
                    break;
                // Returns early, so the spinner and subtitle stay visible here instead of being
                // hidden after the switch.
                case SHADOW_REVIEW :
                    getFragment().setListHidden(true);
                    getFragment().setTitleBackground(false);
                    getFragment().setTitleGravity(null);
                    getFragment().setDescriptionHidden(true);
                    getFragment().setDescriptionTextSize(false);
                    getFragment().setDescriptionText(isEndBinding() ? "End Time" : "Start Time");
                    getFragment().setDescriptionPadding(false);
                    getFragment().setSubtitlePadding(false);
                    getFragment().setSubtitleText(getFragment().getDescriptionText());
                    getFragment().setTitleHidden(false);
                    getFragment().setIconVisible(false);
                    getFragment().setDividerVisible(true);
                    getFragment().setDescriptionBackground(false);
                    getFragment().setSpinnerVisible(true);
                    getFragment().setSubtitleVisible(true);
                    getFragment().setIconFontVisible(false);
                    return;
                // Any other mode returns without changing the layout.
                default:
                    return;
            }
            // Reached only from REVIEW and EDIT.
            getFragment().setSpinnerVisible(false);
            getFragment().setSubtitleVisible(false);
        }
    }

    /**
     * Builds text such as an hour part, a minute part and before/after the sun event from a signed
     * minute count; the unit wording comes from the string resources.
     */
    private String formatOffset(int offsetAmount)
    {
        StringBuilder builder = new StringBuilder();

        // Integer division truncates toward zero, so -90 gives hour -1 and minute -30; only the
        // magnitudes are printed and the sign picks before or after.
        int hour = offsetAmount / 60;
        int minute = offsetAmount % 60;

        if (hour != 0)
        {
            String hourString = AppResources.getString(R.string.amb_scene_hour);
            // A null resource string becomes an empty format, so that part adds nothing.
            String format = String.format((hourString != null ? hourString : ""),
                    Arrays.copyOf(new Object[]{Integer.valueOf(Math.abs(hour))}, 1));
            builder.append(format);
        }
        if (hour != 0 && minute != 0)
        {
            builder.append(" ");
        }
        // The minute part appears when there is no hour part or minutes are left over: 45 gives
        // minutes only, 60 the hour only, 90 both with a space.
        if (hour == 0 || minute != 0)
        {
            String minString = AppResources.getString(R.string.amb_scene_minute);

            String format2 = String.format((minString != null ? minString : ""),
                    Arrays.copyOf(new Object[]{Integer.valueOf(Math.abs(minute))}, 1));
            builder.append(format2);
        }

        // The label stays empty for any type other than SUNRISE or SUNSET.
        String offsetLabel = "";
        ScheduleType scheduleType = getScheduleType();
        if (scheduleType != null)
        {
            switch (scheduleType)
            {
                case SUNRISE: offsetLabel = "Sunrise"; break;
                case SUNSET: offsetLabel = "Sunset"; break;
            }
        }

        // Zero offset takes the last branch, which clears the built zero-minute text and leaves
        // only the label, for example Sunrise.
        if (offsetAmount < 0)
        {
            builder.append((" before " + offsetLabel));
        }
        else
        {
            if (offsetAmount > 0)
            {
                builder.append((" after " + offsetLabel));
            }
            else
            {
                StringsKt.clear(builder);
                builder.append(offsetLabel);
            }
        }

        String string = builder.toString();
        return string;
    }

    /**
     * These getters invoke their suppliers on every call; nothing is stored between calls.
     */
    private BindingState getBindingState()
    {
        return getBindingStateSupplier().invoke();
    }

    private Integer getHour()
    {
        return hourSupplier.invoke();
    }

    private Integer getMinute()
    {
        return minuteSupplier.invoke();
    }

    private Integer getOffset()
    {
        return offsetSupplier.invoke();
    }

    private ReviewMode getReviewMode()
    {
        return reviewModeSupplier.invoke();
    }

    private String getMessage()
    {
        return messageSupplier.invoke();
    }

    private ScheduleType getScheduleType()
    {
        return scheduleTypeSupplier.invoke();
    }

    /**
     * A null binding state does not equal END, so it reads as the start time.
     */
    public final boolean isEndBinding()
    {
        return getBindingState() == BindingState.END;
    }

    /**
     * forList picks the fallback: None for the title in render(), empty text for getTimeString.
     */
    private String formatTime(boolean forList)
    {
        String timeString = forList ? "None" : "";
        ScheduleType scheduleType = getScheduleType();
        if (scheduleType == null)
        {
            return timeString;
        }
        switch (scheduleType)
        {
            case TIME:
                Integer hour = getHour();
                Integer minute = getMinute();
                if (hour != null && minute != null)
                {
                    // The date starts as now with hour and minute overwritten; for hour 14 and
                    // minute 5 the pattern gives 2:05 PM in the default locale.
                    Date date = new Date();
                    date.setHours(hour);
                    date.setMinutes(minute);
                    return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
                }

                // A TIME schedule missing either hour or minute falls back to the same text as
                // NO_SCHEDULE.
                break;

            case SUNRISE:
            case SUNSET:
                Integer timePosition = getOffset();
                if (timePosition == null)
                {
                    break;
                }
                return formatOffset(timePosition.intValue());
        }
        return timeString;
    }

    /**
     * Calls the supplier twice, so both reads must agree for the result to be meaningful.
     */
    private boolean hasSchedule()
    {
        return getScheduleType() != null && getScheduleType() != ScheduleType.NO_SCHEDULE;
    }

    /**
     * Complete means the values each type needs are present: hour and minute for TIME, the offset
     * for SUNRISE and SUNSET; any other type is never complete.
     */
    private boolean hasCompleteSchedule()
    {
        ScheduleType scheduleType = getScheduleType();
        if (scheduleType == null)
        {
            return false;
        }
        switch (scheduleType)
        {
            case TIME:
                if (getHour() != null && getMinute() != null)
                {
                    return true;
                }
                break;
            case SUNRISE:
            case SUNSET:
                if (getOffset() != null)
                {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only types that have a time to show make the title visible; NO_SCHEDULE and null hide it
     * with GONE.
     */
    private int timeVisibility(ScheduleType scheduleType)
    {
        if (scheduleType == null)
        {
            return View.GONE;
        }
        switch (scheduleType)
        {
            case TIME:
            case SUNRISE:
            case SUNSET:
                return View.VISIBLE;
            default:
                return View.GONE;
        }
    }

    /**
     * Boxes the picker's int and hands it to applyOffset, which notifies the owner and renders.
     */
    private void selectOffset(int offset)
    {
        applyOffset(Integer.valueOf(offset));
    }

    private void applyOffset(Integer offset)
    {
        onOffsetChanged.invoke(offset);
        render();
    }

    /**
     * The position indexes options, so it must lie within the list; picking the current type again
     * does nothing, unlike the row click handler in bindOption.
     */
    private final void selectOption(int position)
    {
        ScheduleOption option = options.get(position);
        ScheduleType optionScheduleType = option.getScheduleType();
        if (optionScheduleType != getScheduleType()) // only apply when a different type was picked
        {
            applyScheduleType(optionScheduleType);
        }
    }

    private void applyHour(Integer hour)
    {
        onHourChanged.invoke(hour);
        render();
    }

    private void applyMinute(Integer minute)
    {
        onMinuteChanged.invoke(minute);
        render();
    }

    private void applyScheduleType(ScheduleType scheduleType)
    {
        onScheduleTypeChanged.invoke(scheduleType);
        render();
    }

    /**
     * applyHour and applyMinute each render, so the first render sees the new hour with the old
     * minute; the picker callback then renders a third time.
     */
    private void applyTime(int hour, int minute)
    {
        applyHour(hour);
        applyMinute(minute);
    }

    /**
     * NO_SCHEDULE is valid on its own; the timed types need every value hasCompleteSchedule
     * checks.
     */
    public final boolean isValid()
    {
        ScheduleType scheduleType = getScheduleType();
        if (scheduleType == null)
        {
            return false;
        }
        switch (scheduleType)
        {
            case NO_SCHEDULE:
                return true;
            case SUNRISE:
            case TIME:
            case SUNSET:
                return hasSchedule() && hasCompleteSchedule();
            default:
                // Any constant not listed above reaches this branch and throws.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Opens the picker that matches the current type; null and NO_SCHEDULE open nothing.
     */
    private void showPicker()
    {
        ScheduleType scheduleType = getScheduleType();
        if (scheduleType == null)
        {
            return;
        }
        switch (scheduleType)
        {
            case TIME:
                // The picker gets the current hour and minute, either of which may be null; its
                // result goes back through the hour and minute consumers.
                getFragment().showTimePicker(getHour(), getMinute(), (hour, minute) -> {
                    applyTime((int) hour, (int) minute);
                    render();
                    return Unit.INSTANCE;
                });
                break;
            case SUNRISE:
            case SUNSET:
                // The picker starts from the current offset, which may be null, and its result is
                // passed to selectOffset.
                getFragment().showMinutesPicker(getOffset(), (offset) -> {
                    selectOffset((int) offset);
                    return Unit.INSTANCE;
                });
                break;
        }
    }

    /**
     * Builds the warning alert inside a task given to ThreadHelper.runOnBackgroundThread, and the
     * fragment shows it from that task.
     */
    public final void showAlert()
    {
        ThreadHelper.runOnBackgroundThread(() ->
        {
            // The message is read when the task runs, not when showAlert is called; null becomes
            // empty text.
            String message = getMessage();
            SyncAlert dialog =
                new SyncAlert(R.string.scene_alert_title, message == null ? "" : message, R.string.ok, 0, 0, 0,
                    R.string.amb_icon_warning_solid);

            getFragment().showSyncAlert(dialog);
            return Unit.INSTANCE;
        });
    }

    /**
     * Confirmation fires even when selectOption saw no change in type.
     */
    public final void onOptionSelected(int position)
    {
        selectOption(position);
        onConfirmed.invoke();
    }

    /**
     * EDIT and REVIEW open the picker for the current type, while SHADOW_REVIEW asks the owner to
     * switch to the schedule page.
     */
    public final void handleReviewMode()
    {
        ReviewMode reviewMode = getReviewMode();
        if (reviewMode == null)
        {
            return;
        }
        switch (reviewMode)
        {
            case EDIT :
            case REVIEW :
                showPicker();
                break;
            case SHADOW_REVIEW :
                onPageSelected.invoke(SceneWizardPage.SCHEDULE);
                break;
        }
    }

    /**
     * Unlike the title, returns empty text when there is no complete time to show.
     */
    public final String getTimeString()
    {
        return formatTime(false);
    }

    public final void openSchedulePage()
    {
        onPageSelected.invoke(SceneWizardPage.SCHEDULE);
    }

    public final void refresh()
    {
        render();
    }

    /**
     * Fills one list row from options; position must lie within the list because it indexes that
     * list directly.
     */
    public final void bindOption(SceneTimeFragment.OptionViewHolder viewHolder, int position)
    {
        ScheduleOption option = options.get(position);

        TextView titleTextView = viewHolder.getTitleView();
        if (titleTextView != null)
        {
            // Rows show the subtitle, not the label, so TIME reads Custom.
            titleTextView.setText(option.getSubtitle());
        }

        RadioButton radioButton = viewHolder.getRadioButton();
        if (radioButton != null)
        {
            // Checked only for the row whose type equals the supplied type, so the check marks
            // follow the owner's state after each render.
            radioButton.setChecked(option.getScheduleType() == getScheduleType());
        }

        // Always applies the type, even when it is already selected, then handleReviewMode may
        // open a picker or switch page.
        Function0<Unit> onSelect = () -> {
            applyScheduleType(option.getScheduleType());
            handleReviewMode();
            return Unit.INSTANCE;
        };

        TextView titleView = viewHolder.getTitleView();
        if (titleView != null)
        {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it)
                {
                    onSelect.invoke();
                }
            });
        }

        RadioButton radioButton2 = viewHolder.getRadioButton();
        if (radioButton2 != null)
        {
            radioButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v)
                {
                    onSelect.invoke();
                }
            });
        }

        // Only the first row gets a transparent background; other rows keep their container's
        // background.
        if (position == 0)
        {
            ViewGroup container = viewHolder.getContainer();
            if (container != null)
            {
                container.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Declaration order sets the list order and the positions that lookup returns: SUNRISE 0,
     * SUNSET 1, TIME 2, NO_SCHEDULE 3.
     */
    public enum ScheduleOption
    {
        SUNRISE(ScheduleType.SUNRISE, "Sunrise", "Sunrise"),
        SUNSET(ScheduleType.SUNSET, "Sunset", "Sunset"),
        TIME(ScheduleType.TIME, "Time", "Custom"),
        NO_SCHEDULE(ScheduleType.NO_SCHEDULE, "None", "None");

        public static final ScheduleOptionLookup lookup = new ScheduleOptionLookup();

        public static final class ScheduleOptionLookup
        {
            ScheduleOptionLookup() { }

            // position of the option for the given type, or 0 when no option matches
            public int indexOf(ScheduleType scheduleType)
            {
                ScheduleOption match = null;
                for (ScheduleOption value : values())
                {
                    if (value.getScheduleType() == scheduleType)
                    {
                        match = value;
                        break;
                    }
                }
                // When nothing matched, match is still null, indexOf finds no null entry and
                // returns -1, which becomes 0.
                int index = ArraysKt.indexOf(values(), match);
                return index == -1 ? 0 : index;
            }
        }

        private ScheduleOption(ScheduleType scheduleType, String label, String subtitle)
        {
            this.scheduleType = scheduleType;
            this.label = label;
            this.subtitle = subtitle;
        }

        private final ScheduleType scheduleType;

        private final String label;

        private final String subtitle;

        public final String getSubtitle()
        {
            return subtitle;
        }

        public final ScheduleType getScheduleType()
        {
            return scheduleType;
        }

        /**
         * The label is used only here; list rows use the subtitle instead.
         */
        public String toString()
        {
            return label;
        }
    }

}
