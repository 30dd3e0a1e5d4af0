package us.bridanix.lighting.presenter;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.ui.dashboard.DevicesTab;

/**
 * Presenter for the devices tab; refreshing is not implemented yet.
 */
public final class GroupListPresenter extends TabItemPresenter {
    /**
     * Always throws NotImplementedError; the constructor still registers this presenter with the
     * devices tab.
     */
    @Override
    public void refresh() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    public GroupListPresenter(@NotNull DevicesTab fragment) {
        super(fragment);
        fragment.setPresenter(this);
    }
}
