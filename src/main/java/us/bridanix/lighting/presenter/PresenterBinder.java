/*
 * Connects a DashboardFragment to the DashboardPresenter owned by a LightingFragmentPager and
 * forwards tab selection, busy state, intents and refresh to it. The presenter stays null until
 * attachPager gets a non-null pager, and every forwarding method does nothing while it is null.
 * The constructor registers the binder with the fragment as its update handler.
 */
package us.bridanix.lighting.presenter;

import android.content.Intent;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import us.bridanix.lighting.ui.adapters.LightingFragmentPager;
import us.bridanix.lighting.ui.dashboard.DashboardFragment;

public final class PresenterBinder {
    @Nullable
    private DashboardPresenter presenter;
    @NotNull
    private final DashboardFragment connectedFragment;

    @Nullable
    public final DashboardPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * True only when a presenter is attached and it reports its current tab as selectable.
     */
    public final boolean isPresenterActive() {
        return this.presenter != null && this.presenter.isCurrentTabSelectable();
    }

    /**
     * Replaces any earlier presenter, and a null pager detaches it. It then applies the fragment's
     * "defaultTab" argument: arguments holding defaultTab=2 call goToTab(2), and a missing key
     * falls back to tab 0.
     */
    public final void attachPager(@Nullable LightingFragmentPager pager) {
        this.presenter = pager != null ? pager.getPresenter() : null;
        Bundle args = this.connectedFragment.getArguments();
        if (args != null) {
            selectTab(args.getInt("defaultTab", 0));
        }

    }

    public final void handleIntent(@Nullable Intent intent) {
        // Intents without an action are dropped, as are all intents while no presenter is
        // attached.
        if (intent != null && intent.getAction() != null && this.presenter != null) {
            this.presenter.handleIntent(intent);
        }

    }

    public final void selectTab(int index) {
        if (this.presenter != null) {
            this.presenter.goToTab(index);
        }

    }

    public final void setBusy(boolean busy) {
        if (this.presenter != null) {
            // The busy flag is passed on as the presenter's all-tabs-selected state.
            this.presenter.setAllTabsSelected(busy);
        }

    }

    public final void refresh() {
        if (this.presenter != null) {
            this.presenter.refresh();
        }

    }

    public PresenterBinder(@NotNull DashboardFragment connectedFragment) {
        super();
        this.connectedFragment = connectedFragment;
        this.connectedFragment.setUpdateHandler(this);
    }
}
