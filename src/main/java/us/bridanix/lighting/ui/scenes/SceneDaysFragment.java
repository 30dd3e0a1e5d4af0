/*
 * Shows the days section of the scene wizard: seven day check boxes plus a title, subtitle,
 * footer, image and container, each driven by setters that a SceneSchedulePresenter built with
 * this fragment calls. Views are found through a lazily built id-to-view cache that onDestroyView
 * clears. After the view is created the presenter's refreshView runs, then setupListeners forwards
 * each check-box change as a Boolean to the matching per-day listener and a title click to the
 * page listener. Check-box setters take a nullable Boolean and leave the box untouched on null.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.scenewizard.SceneSchedulePresenter;
import us.bridanix.lighting.util.ViewPadding;

public final class SceneDaysFragment extends android.support.v4.app.Fragment {
    /**
     * Id-to-view cache, created on the first lookup and cleared in onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Built with this fragment at construction so it can call the setters below; it also receives
     * every event wired up in setupListeners.
     */
    private SceneSchedulePresenter presenter = new SceneSchedulePresenter(this);

    /**
     * Each of the seven day check boxes gets its own listener that boxes the new checked state and
     * passes it to the presenter listener named for that day. For example, unchecking
     * mondayCheckBox invokes getMondayListener() with Boolean.FALSE. Each presenter listener is
     * fetched per event, not at attach time. A click on the title text sends
     * SceneWizardPage.SCHEDULE to the page listener. A view that is not found (null) is skipped
     * silently.
     */
    private final void setupListeners() { CheckBox checkBox = (CheckBox) findCachedView(ViewIds.sundayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getSundayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.mondayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getMondayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.tuesdayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getTuesdayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.wednesdayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getWednesdayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.thursdayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getThursdayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.fridayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getFridayListener().invoke(Boolean.valueOf(z)); } }); } checkBox = (CheckBox) findCachedView(ViewIds.saturdayCheckBox); if (checkBox != null) { checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean z) { SceneDaysFragment.this.getPresenter().getSaturdayListener().invoke(Boolean.valueOf(z)); } }); } TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView); if (textView != null) { textView.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View view) { SceneDaysFragment.this.getPresenter().getPageListener().invoke(SceneWizardPage.SCHEDULE); } }); } }

    public void clearViewCache() { HashMap hashMap = viewCache; if (hashMap != null) { hashMap.clear(); } }

    // Finds a view of the fragment's root view by id, caching the result.
    public View findCachedView(int sceneActionsFragment_selectTextView) {
        if (viewCache == null) { viewCache = new HashMap(); }
        // On a miss, including a cached null, it asks getView() again and returns null while no
        // view exists. A failed findViewById is cached as null and retried on the next call.
        View rootView = (View) viewCache.get(sceneActionsFragment_selectTextView); if (rootView == null) { rootView = getView(); if (rootView == null) { return null; } rootView = rootView.findViewById(sceneActionsFragment_selectTextView); viewCache.put(sceneActionsFragment_selectTextView, rootView); } return rootView;
    }

    public final SceneSchedulePresenter getPresenter() {
        return presenter;
    }

    /**
     * Acts on the box with id fridayCheckBox; the Boolean is unboxed into setChecked. Once
     * setupListeners has run, a change made here also fires that box's listener and so reaches the
     * presenter.
     */
    public final void setRepeatChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.fridayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    public final void setTitleText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setSubtitleText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.daysSubtitleTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setContainerHidden(boolean z) {
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(ViewIds.daysContainerLayout);
        if (constraintLayout != null) {
            // true hides the whole container with GONE; false shows it.
            constraintLayout.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        this.presenter.refreshView();
        // Listeners are attached after refreshView, so checked states set during it never call
        // back into the presenter.
        setupListeners();
    }

    public final void setTitleHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setSubtitleHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.daysSubtitleTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setLabelHidden(boolean z) {
        // Uses the same title view as setTitleHidden, so whichever of the two runs last decides
        // its visibility.
        TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setFooterHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.daysFooterTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Targets mondayCheckBox; a null argument is a no-op.
     */
    public final void setSecondCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.mondayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    /**
     * Targets saturdayCheckBox; a null argument is a no-op.
     */
    public final void setThirdCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.saturdayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    public final void setImageVisible(boolean z) {
        ImageView imageView = (ImageView) findCachedView(ViewIds.daysImageView);
        if (imageView != null) {
            // Opposite sense to the Hidden setters: true makes the image VISIBLE and false GONE.
            imageView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public final void setContainerBackground(boolean z) {
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(ViewIds.daysContainerLayout);
        if (constraintLayout != null) {
            // true draws the divider drawable behind the container; false makes it transparent.
            constraintLayout.setBackgroundResource(z ? R.drawable.scene_wizard_top_section_divider : android.R.color.transparent);
        }
    }

    public final void setTitlePadding(boolean z) {
        ViewPadding viewPadding = ViewPadding.instance;
        TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
        // true picks the slim vertical padding for the title and false the regular one.
        viewPadding.setVerticalPaddingRes(textView, z ? R.dimen.edit_scene_fragment_padding_slim : R.dimen.edit_scene_fragment_padding);
    }

    public final void setFooterPadding(boolean z) {
        ViewPadding viewPadding = ViewPadding.instance;
        TextView textView = (TextView) findCachedView(ViewIds.daysFooterTextView);
        // Same choice of padding as for the title, applied to the footer text.
        viewPadding.setVerticalPaddingRes(textView, z ? R.dimen.edit_scene_fragment_padding_slim : R.dimen.edit_scene_fragment_padding);
    }

    public final void setTitleTextSize(boolean z) {
        // getResources() below needs the fragment to be attached to an activity, so the size is
        // left unchanged while detached.
        if (getActivity() != null) {
            TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
            if (textView != null) {
                // getDimension returns pixels, hence the PX unit. true picks
                // edit_scene_fragment_text_size and false edit_scene_fragment_title_text_size.
                textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(z ? R.dimen.edit_scene_fragment_text_size : R.dimen.edit_scene_fragment_title_text_size));
            }
        }
    }

    /**
     * Targets sundayCheckBox; a null argument is a no-op.
     */
    public final void setFirstCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.sundayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    /**
     * Targets thursdayCheckBox; a null argument is a no-op.
     */
    public final void setFourthCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.thursdayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    public final void setFooterText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.daysFooterTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    /**
     * Targets tuesdayCheckBox; a null argument is a no-op.
     */
    public final void setFifthCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.tuesdayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    public final void setTitleBackground(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.daysTitleTextView);
        if (textView != null) {
            // Inverted compared with setContainerBackground: true makes the title transparent, and
            // false applies the edit_scene_title_background color.
            textView.setBackgroundResource(z ? android.R.color.transparent : R.color.edit_scene_title_background);
        }
    }

    /**
     * Targets wednesdayCheckBox; a null argument is a no-op.
     */
    public final void setSixthCheckBoxChecked(Boolean z) {
        if (z != null) {
            z.booleanValue();
            CheckBox checkBox = (CheckBox) findCachedView(ViewIds.wednesdayCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(z);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_edit_scene_days, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed root so a re-created view is not served stale entries.
        clearViewCache();
    }
}
