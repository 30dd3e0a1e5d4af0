package us.bridanix.lighting.presenter;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.ui.dashboard.GroupsTab;
import us.bridanix.lighting.util.DeviceManager;

/**
 *
 * Presenter that shows the number of device groups as the tab title.
 *
 *
 */
public final class DeviceCountPresenter extends TabItemPresenter {
    private final GroupsTab fragment;

    /**
     * The title is the group count as text, for example "3" for three groups.
     */
    private void updateCount() {
	    String countString = String.valueOf(DeviceManager.INSTANCE.getDeviceGroups().length);
        this.fragment.setTitleText(countString);
    }

    @Override
	public void refresh() {
        // Reloads the list like every tab presenter, then shows the new count.
        super.refresh();
        updateCount();
    }

    public DeviceCountPresenter(@NotNull GroupsTab fragment) {
        super(fragment);
        this.fragment = fragment;
        // Registered after the field is set, so a refresh started by the fragment already finds
        // it.
        fragment.setPresenter(this);
    }
}
