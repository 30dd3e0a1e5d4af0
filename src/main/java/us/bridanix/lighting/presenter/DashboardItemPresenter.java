/*
 * Ties a ScenesTab to the shared TabItemPresenter behaviour and registers itself as that
 * fragment's presenter, so the fragment holds a reference back.
 */
package us.bridanix.lighting.presenter;

import us.bridanix.lighting.ui.dashboard.ScenesTab;

public final class DashboardItemPresenter extends TabItemPresenter {
    private final ScenesTab fragment;

    public DashboardItemPresenter(ScenesTab fragment) {
        super(fragment);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(fragment, "fragment");

        this.fragment = fragment;

        this.fragment.setPresenter(this);
    }
}
