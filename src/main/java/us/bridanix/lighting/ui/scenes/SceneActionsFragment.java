/*
 * Shows the actions section of the scene wizard. It inflates its layout, finds views through a
 * per-id cache, and exposes setters that its SceneBindingPresenter calls to set the title, hint
 * and select texts, the hint's visibility and padding, and the select view's divider background.
 * On view creation the presenter fills the view first, and only then is a click on the select text
 * wired to the presenter's enable action.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.SceneBindingPresenter;
import us.bridanix.lighting.util.ViewPadding;

public final class SceneActionsFragment extends android.support.v4.app.Fragment {
    /**
     * Built with this fragment at construction so it can call back into the setters below; being
     * final, it outlives every re-creation of the view.
     */
    private final SceneBindingPresenter presenter = new SceneBindingPresenter(this);
    /**
     * Maps a boxed Integer view id to the view found for it; created lazily by findCachedView and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    private final void setupClickListeners() {
        TextView textView = (TextView) findCachedView(ViewIds.actionsSelectTextView);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The enable action is fetched from the presenter on every click, not once
                    // when the listener is attached.
                    SceneActionsFragment.this.getPresenter().getEnableAction().invoke();
                }
            });
        }
    }

    public void clearViewCache() { HashMap hashMap = viewCache; if (hashMap != null) { hashMap.clear(); } }

    // Finds a view of the fragment's root view by id, caching the result.
    public View findCachedView(int sceneActionsFragment_selectTextView) {
        if (viewCache == null) { viewCache = new HashMap(); }
        // A miss, including a cached null, goes back to getView(). Before the view exists the
        // method returns null and caches nothing. A failed findViewById stores null, so the next
        // call searches again.
        View rootView = (View) viewCache.get(sceneActionsFragment_selectTextView); if (rootView == null) { rootView = getView(); if (rootView == null) { return null; } rootView = rootView.findViewById(sceneActionsFragment_selectTextView); viewCache.put(sceneActionsFragment_selectTextView, rootView); } return rootView;
    }

    public final SceneBindingPresenter getPresenter() {
        return presenter;
    }

    public final void setTitleText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.actionsTitleTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setHintHidden(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.actionsHintTextView);
        if (textView != null) {
            // true means hidden: GONE removes the hint from layout, and false makes it VISIBLE.
            textView.setVisibility(z ? View.GONE : View.VISIBLE);
        }
    }

    public final void setHintText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.actionsHintTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        this.presenter.updateView();
        // The click listener is attached only after the presenter's updateView has run.
        setupClickListeners();
    }

    public final void setTopDividerEnabled(boolean z) {
        TextView textView = (TextView) findCachedView(ViewIds.actionsSelectTextView);
        if (textView != null) {
            // true draws the divider drawable behind the select text; false clears it to
            // transparent.
            textView.setBackgroundResource(z ? R.drawable.scene_wizard_top_section_divider : android.R.color.transparent);
        }
    }

    public final void setHintPadding(boolean isSlim) {
        ViewPadding viewPadding = ViewPadding.instance;
        TextView textView = (TextView) findCachedView(ViewIds.actionsHintTextView);
        // isSlim true picks the slim padding dimension and false the regular one, both handed to
        // ViewPadding as resource ids.
        viewPadding.setVerticalPaddingRes(textView, isSlim ? R.dimen.edit_scene_fragment_padding_slim : R.dimen.edit_scene_fragment_padding);
    }

    public final void setTopText(String str) {
        TextView textView = (TextView) findCachedView(ViewIds.actionsSelectTextView);
        if (textView != null) {
            textView.setText(str);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_edit_scene_actions, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed root, so a re-created view is searched afresh instead of
        // getting stale views from the cache.
        clearViewCache();
    }
}
