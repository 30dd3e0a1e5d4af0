package us.bridanix.lighting.presenter;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.ui.dashboard.DevicesTab;

/**
 * Presenter for the devices tab.
 */
public final class GroupListPresenter extends TabItemPresenter {
    /**
     * Refreshes the device list like every tab presenter; the constructor registers this presenter
     * with the devices tab.
     */
    @Override
    public void refresh() {
        super.refresh();
    }

    public GroupListPresenter(@NotNull DevicesTab fragment) {
        super(fragment);
        fragment.setPresenter(this);
    }
}
