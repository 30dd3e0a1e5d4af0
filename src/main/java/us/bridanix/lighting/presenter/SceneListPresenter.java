package us.bridanix.lighting.presenter;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.ui.dashboard.FavoritesFragment;

/**
 * Registers itself as the favorites fragment's rows controller; refresh refreshes the device
 * list like every tab presenter.
 */
public final class SceneListPresenter extends TabItemPresenter {
    public SceneListPresenter(@NotNull FavoritesFragment fragment) {
        super(fragment);
        fragment.setRowsController(this);
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
