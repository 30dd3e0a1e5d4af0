package us.bridanix.lighting.presenter;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.ui.dashboard.FavoritesFragment;

/**
 * Registers itself as the favorites fragment's rows controller; refresh always throws
 * NotImplementedError.
 */
public final class SceneListPresenter extends TabItemPresenter {
    public SceneListPresenter(@NotNull FavoritesFragment fragment) {
        super(fragment);
        fragment.setRowsController(this);
    }

    @Override
    public void refresh() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }
}
