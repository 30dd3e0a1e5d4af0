/*
 * Shows the devices section of the scene wizard and opens its device-selection dialog. A
 * SceneDevicesPresenter built with this fragment fills the header, title, subtitle, option,
 * detail, icon and container through the setters here, which find views through an id-to-view
 * cache cleared in onDestroyView. Once the view exists the presenter's updateFragment runs; then
 * clicks on the title go to bindFragment and clicks on the subtitle to openDevicesPage.
 * showDevicesDialog shows a SelectSceneDevicesDialogFragment and hands it a callback that takes a
 * DeviceSelectionPresenter.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.DeviceSelectionPresenter;
import us.bridanix.lighting.scenewizard.SceneDevicesPresenter;
import us.bridanix.lighting.util.ViewPadding;

public final class SceneDevicesFragment extends android.support.v4.app.Fragment {
    /**
     * Dialog to reuse in showDevicesDialog when non-null; while null, each call builds a new
     * dialog.
     */
    private SelectSceneDevicesDialogFragment devicesDialog;
    private SceneDevicesPresenter presenter = new SceneDevicesPresenter(this);
    /**
     * Id-to-view cache, created on the first lookup and cleared in onDestroyView.
     */
    private HashMap viewCache;

    private final void setupListeners() {
        TextView textView = (TextView) findCachedView(ViewIds.devicesTitleTextView);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A title click goes to bindFragment, while the subtitle click below opens the
                    // devices page.
                    SceneDevicesFragment.this.getPresenter().bindFragment();
                }
            });
        }
        TextView textView2 = (TextView) findCachedView(ViewIds.devicesSubtitleTextView);
        if (textView2 != null) {
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SceneDevicesFragment.this.getPresenter().openDevicesPage();
                }
            });
        }
    }

    public void clearViewCache() { HashMap hashMap = viewCache; if (hashMap != null) { hashMap.clear(); } }

    // Finds a view of the fragment's root view by id, caching the result.
    public View findCachedView(int sceneActionsFragment_selectTextView) {
        if (viewCache == null) { viewCache = new HashMap(); }
        // On a miss, including a cached null, it asks getView() again and returns null while no
        // view exists. A failed findViewById is cached as null and retried next time.
        View rootView = (View) viewCache.get(sceneActionsFragment_selectTextView); if (rootView == null) { rootView = getView(); if (rootView == null) { return null; } rootView = rootView.findViewById(sceneActionsFragment_selectTextView); viewCache.put(sceneActionsFragment_selectTextView, rootView); } return rootView;
    }

    public final SceneDevicesPresenter getPresenter() {
        return presenter;
    }

    public final void setHeaderText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesHeaderTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setTitleText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesTitleTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setSubtitleText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesSubtitleTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setIconHidden(boolean z) {
        ImageView imageView = (ImageView) findCachedView(ViewIds.devicesIconImageView);
        if (imageView != null) {
            // true hides the icon with GONE and false shows it.
            imageView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        this.presenter.updateFragment();
        // Listeners are attached only after the presenter's updateFragment has run.
        setupListeners();
    }

    public final void setHeaderHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesHeaderTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setSubtitleHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesSubtitleTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setOptionHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesOptionTextView);
        if (textView != null) {
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setTitleVisible(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesTitleTextView);
        if (textView != null) {
            // Visible-sense setter: true shows the title, unlike the Hidden setters where true
            // hides.
            textView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public final void setDetailVisible(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesDetailTextView);
        if (textView != null) {
            // Visible-sense as well: true shows the detail text and false removes it with GONE.
            textView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public final void setContainerBackground(boolean z) {
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(ViewIds.devicesContainerLayout);
        if (constraintLayout != null) {
            // true draws the divider drawable behind the container; false makes it transparent.
            constraintLayout.setBackgroundResource(z ? R.drawable.scene_wizard_top_section_divider : android.R.color.transparent);
        }
    }

    public final void setOptionPadding(boolean z) {
        ViewPadding viewPadding = ViewPadding.instance;
        TextView textView = (TextView) findCachedView(ViewIds.devicesOptionTextView);
        // true picks the slim vertical padding for the option text and false the regular one.
        viewPadding.setVerticalPaddingRes(textView, z ? R.dimen.edit_scene_fragment_padding_slim : R.dimen.edit_scene_fragment_padding);
    }

    public final void setOptionText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.devicesOptionTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void showDevicesDialog(Function1<? super DeviceSelectionPresenter, Unit> onFragmentCreated) {
        Intrinsics.checkParameterIsNotNull(onFragmentCreated, "onFragmentCreated");
        // Reuses devicesDialog when set, otherwise makes a new dialog; either way it is shown,
        // then given the caller's callback.
        SelectSceneDevicesDialogFragment selectSceneDevicesDialogFragment = this.devicesDialog;
        if (selectSceneDevicesDialogFragment == null) {
            selectSceneDevicesDialogFragment = new SelectSceneDevicesDialogFragment();
        }
        // The child fragment manager ties the dialog to this fragment, and the tag lets the
        // manager find it. show only commits a transaction that runs later on the main thread, so
        // the callback set on the next line is in place before the dialog's lifecycle callbacks
        // run.
        selectSceneDevicesDialogFragment.show(getChildFragmentManager(), "SelectSceneDevicesDialogFragment");
        selectSceneDevicesDialogFragment.setSelectionCallback(onFragmentCreated);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_edit_scene_devices, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed root so a re-created view is not served stale entries.
        clearViewCache();
    }
}
