/*
 * Presents the scene icon picker as a full-window dialog that hosts a SelectSceneIconFragment.
 * onCreate creates or recovers that child and passes its SceneIconPresenter to the caller's
 * callback. It then gives the presenter a clear action that dismisses this dialog. The child is
 * added to the layout in onViewCreated only on a fresh start; on restore, the child fragment
 * manager brings it back.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.ambient.R;
import us.bridanix.lighting.scenewizard.SceneIconPresenter;

public final class SelectSceneIconDialogFragment extends DialogFragment {

    private HashMap viewCache;
    private SelectSceneIconFragment selectFragment;

    /**
     * No-op default. Set it with setSelectionCallback before onCreate, the only place it is invoked.
     */
    private Function1<? super SceneIconPresenter, Unit> selectionCallback = (icon) -> Unit.INSTANCE;


    /**
     * Only dismisses the dialog. It is reached from the presenter's clear action through
     * ResetAction and onIconSelectionFinished.
     */
    private final void resetState() {
        this.dismiss();
    }

    private final void setupSelectFragment(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            this.selectFragment = new SelectSceneIconFragment();
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            List fragments = (List)fragmentManager.getFragments();
            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Fragment candidate = (Fragment) iterator.next();
                if (candidate instanceof SelectSceneIconFragment) {
                    this.selectFragment = (SelectSceneIconFragment) candidate;
                }
            }
        }

        // The caller's callback sees the presenter before the dismiss action is attached to it. If
        // no icon child was found, the callback gets null and no action is set.
        Function1<? super SceneIconPresenter, Unit> callback = this.selectionCallback;
        SceneIconPresenter presenter = this.getViewModel();

        callback.invoke(presenter);
        // The presenter is read again and checked for null, because a restore may find no icon
        // child.
        presenter = this.getViewModel();

        if(presenter != null) {
            presenter.setClearAction(new ResetAction());
        }
    }

    /**
     * Adds the child without checking isAdded. onViewCreated calls this only when there is no
     * saved state, that is, when the child was just built in onCreate.
     */
    private final void attachSelectFragment() {
        SelectSceneIconFragment fragment = this.selectFragment;
        if(fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.selectSceneIcon_selectFragment_frameLayout, (Fragment)fragment);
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
                Drawable backgroundDrawable = this.getResources().getDrawable(R.drawable.background, this.getResources().newTheme());
                window.setBackgroundDrawable(backgroundDrawable);
            }
        }

        if(savedInstanceState == null) {
            this.attachSelectFragment();
        }
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public final SceneIconPresenter getViewModel() {
        SceneIconPresenter result;
        if(this.selectFragment != null) {
            SelectSceneIconFragment fragment = this.selectFragment;
            result = fragment.getViewModel();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Only stores the callback. It has effect only if set before onCreate, which is the single
     * place the callback is invoked.
     */
    public final void setSelectionCallback(Function1<? super SceneIconPresenter, Unit> callback) {
        this.selectionCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(2, android.R.style.Theme_Light);
        this.setupSelectFragment(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_scene_icon_dialog, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Kotlin Function0 given to the presenter as its clear action. Invoking it dismisses the
     * owning dialog and returns Unit.
     */
    final class ResetAction extends Lambda implements Function0 {

        ResetAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            this.runReset();
            return Unit.INSTANCE;
        }

        public final void runReset() {
            SelectSceneIconDialogFragment.onIconSelectionFinished(SelectSceneIconDialogFragment.this);
        }
    }

    /**
     * Static bridge from ResetAction to the private resetState.
     */
    public static final void onIconSelectionFinished(SelectSceneIconDialogFragment fragment) {
        fragment.resetState();
    }
}
