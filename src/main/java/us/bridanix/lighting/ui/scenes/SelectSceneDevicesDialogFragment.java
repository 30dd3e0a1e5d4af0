/*
 * Shows the device selection screen as a full-window dialog, with a SelectSceneDevicesFragment
 * child placed in the dialog layout and a close button that dismisses it. The caller supplies a
 * callback through setSelectionCallback, and onCreate hands it the child's
 * DeviceSelectionPresenter once the child has been created or recovered. The child is only added
 * to the layout in onViewCreated, after the dialog window's background has been set. Creating the
 * child and attaching it therefore happen in two separate lifecycle steps.
 */
package us.bridanix.lighting.ui.scenes;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.DeviceSelectionPresenter;
import us.bridanix.lighting.ui.widgets.FontIconButton;

public final class SelectSceneDevicesDialogFragment extends DialogFragment {

    private HashMap viewCache;

    private SelectSceneDevicesFragment selectFragment;

    /**
     * Defaults to a no-op so setupSelectFragment can always invoke it. Replace it with
     * setSelectionCallback before onCreate runs, the only place it is invoked.
     */
    private Function1<? super DeviceSelectionPresenter, Unit> selectionCallback = presenter -> Unit.INSTANCE;

    /**
     * Does nothing when the layout has no close button. A click only dismisses the dialog and
     * passes no result back.
     */
    private final void bindCloseButton() {
        Button closeButton = (FontIconButton)this.findCachedViewById(ViewIds.devicesCloseButton);
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View it) {
                    SelectSceneDevicesDialogFragment.this.dismiss();
                }
            });
        }
    }

    /**
     * On a fresh start the child is only constructed here, not added, so the callback can already
     * reach its presenter; attachSelectFragment adds it later. On restore the last matching child
     * wins, and if none is found the callback receives null.
     */
    private final void setupSelectFragment(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            this.selectFragment = new SelectSceneDevicesFragment();
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            Iterable fragments = fragmentManager.getFragments();
            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Object candidate = iterator.next();
                if(candidate instanceof SelectSceneDevicesFragment) {
                    this.selectFragment = (SelectSceneDevicesFragment)candidate;
                }
            }
        }

        Function1<? super DeviceSelectionPresenter, Unit> callback = this.selectionCallback;
        DeviceSelectionPresenter presenter = this.getViewModel();

        // On a fresh start this runs before the child has been added to any fragment manager.
        callback.invoke(presenter);
    }

    private final void attachSelectFragment() {
        SelectSceneDevicesFragment fragment = this.selectFragment;
        // Does nothing when no child exists or it is already added.
        if(fragment != null && !fragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.selectSceneDevices_selectFragment_frameLayout, (Fragment)fragment);
            transaction.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // The drawable is resolved against a new theme from this fragment's resources
                // rather than the activity's theme.
                Drawable backgroundDrawable = this.getResources().getDrawable(R.drawable.background, this.getResources().newTheme());
                window.setBackgroundDrawable(backgroundDrawable);
            }
        }

        // When the view is recreated with a restored child, this adds nothing because the child
        // already reports isAdded.
        this.attachSelectFragment();
        this.bindCloseButton();
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Same id cache as the other scene fragments: it returns null while there is no view, and a
     * lookup that finds nothing is retried on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View viewById = (View) this.viewCache.get(id);
        if (viewById == null) {
            View view = this.getView();
            if (view == null) {
                return null;
            } else {
                viewById = view.findViewById(id);
                this.viewCache.put(id, viewById);
                return viewById;
            }
        } else {
            return viewById;
        }
    }


    /**
     * Returns null before onCreate, and also after a restore that found no
     * SelectSceneDevicesFragment child.
     */
    public final DeviceSelectionPresenter getViewModel() {
        DeviceSelectionPresenter result;
        if(this.selectFragment != null) {
            SelectSceneDevicesFragment fragment = this.selectFragment;
            result = fragment.getPresenter();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Takes effect only if called before onCreate. A later call replaces the field, but the callback
     * is not invoked again.
     */
    public final void setSelectionCallback(Function1<? super DeviceSelectionPresenter, Unit> callback) {
        this.selectionCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog itself is built, together with the light platform
        // theme.
        this.setStyle(2, android.R.style.Theme_Light);
        this.setupSelectFragment(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_scene_devices_dialog, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
