/*
 * Hosts onboarding steps as child fragments in one container and swaps them through showFragment.
 * When a child of the same class already exists, showFragment reuses it instead of stacking a
 * duplicate, and it sends hidden and resumed callbacks to the others by hand. It keeps a reference
 * to the last CameraScanFragment shown so the review-mode toggle can refresh it. Views in its own
 * layout are looked up once and cached until the view is destroyed.
 */
package us.bridanix.lighting.ui.onboarding.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.util.ReviewTapCounter;

public final class OnboardingFragment extends Fragment {
    private CameraScanFragment inputFragment;
    private HashMap viewCache;

    public static final CameraScanFragment getCameraFragmentOf(OnboardingFragment fragment) {
        return fragment.inputFragment;
    }

    /**
     * Called from onDestroyView so that cached views from a destroyed hierarchy are not returned
     * once the view is recreated.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Before onCreateView or after onDestroyView, getView is null, so this returns null without
     * caching anything; callers must handle null.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View result = (View)this.viewCache.get(viewId);
        if (result == null) {
            View viewRoot = this.getView();
            if (viewRoot == null) {
                return null;
            }

            result = viewRoot.findViewById(viewId);
            this.viewCache.put(viewId, result);
        }

        return result;
    }

    /**
     * Compares classes, not instances: any child of the same class in the container is removed,
     * and an empty container removes nothing.
     */
    public final void removeInputFragment(Fragment fragmentToDestroy) {
        Fragment current = this.getChildFragmentManager().findFragmentById(R.id.input_fragment);
        if (Intrinsics.areEqual(current != null ? current.getClass() : null, fragmentToDestroy.getClass())) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.remove(current);
            transaction.commit();
        }

    }

    /**
     * Scans the child list from its end and skips null slots, so it returns the last non-null
     * child, or null when there are none.
     */
    public final Fragment getTopFragment() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        List fragments = fragmentManager.getFragments();
        ListIterator iterator = fragments.listIterator(fragments.size());

        Object top;
        do {
            if (!iterator.hasPrevious()) {
                top = null;
                break;
            }

            top = iterator.previous();
        } while(top == null);

        return (Fragment)top;
    }

    /**
     * Returns 0 when nothing is committed: the fragment is already visible, this fragment is not
     * attached, or a visible child of the same class exists. Otherwise it returns the value of
     * commitAllowingStateLoss, which is a back stack entry id when addToBackStack is set and a
     * negative number when it is not.
     */
    public final int showFragment(Fragment fragment, Bundle args, boolean addToBackStack) {
        if (fragment instanceof CameraScanFragment) {
            this.inputFragment = (CameraScanFragment)fragment;
        }

        if (fragment.isVisible()) {
            fragment.onResume();
            return 0;
        } else if (!this.isAdded()) {
            return 0;
        } else {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentManager fragmentManager = this.getChildFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            // An existing child of the same class takes the place of the passed instance, so
            // arguments set above on the passed fragment do not reach it. Every other child is
            // told it is hidden.
            for (Fragment existing : CollectionsKt.filterNotNull(fragments)) {
                if (Intrinsics.areEqual(existing.getClass(), fragment.getClass())) {
                    existing.onResume();
                    if (existing.isVisible()) {
                        return 0;
                    }

                    fragment = existing;
                } else {
                    existing.onHiddenChanged(true);
                }
            }

            fragment.onHiddenChanged(false);
            transaction.replace(R.id.input_fragment, fragment);
            if (addToBackStack) {
                transaction.addToBackStack((String)null);
            }

            // Allowing state loss lets the swap happen even after the host's state has been saved,
            // at the cost of the swap being lost if the activity is restored.
            return transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView reviewToggle = (TextView)this.findCachedView(ViewIds.review_mode_toggle);
        if (reviewToggle != null) {
            reviewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The tap counter calls back with the new review mode. The toggle turns light
                    // blue for SHADOW_REVIEW and white otherwise.
                    ReviewTapCounter.INSTANCE.registerTap(newReviewMode -> {
                        CameraScanFragment cameraFragment = OnboardingFragment.getCameraFragmentOf(OnboardingFragment.this);
                        if (cameraFragment != null) {
                            cameraFragment.updateReviewVisibility();
                        }

                        TextView toggle = (TextView)OnboardingFragment.this.findCachedView(ViewIds.review_mode_toggle);
                        Resources resources = OnboardingFragment.this.getResources();
                        int color;
                        if (newReviewMode == ReviewMode.SHADOW_REVIEW) {
                            color = android.R.color.holo_blue_light;
                        } else {
                            color = android.R.color.white;
                        }

                        toggle.setTextColor(resources.getColor(color));
                        return Unit.INSTANCE;
                    });
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding,container,false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
