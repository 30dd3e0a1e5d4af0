/*
 * Shows the end-of-setup screen and reports the user's choice through SuccessListener. The
 * complete button sends true, and the add-another link hides this fragment's view and sends false.
 * Neither tap does anything until setListener has been called.
 */
package us.bridanix.lighting.ui.onboarding.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import us.bridanix.lighting.ui.widgets.FontIconButton;

public class SuccessFragment extends Fragment {

    /**
     * The listener is not saved in any bundle, so a fragment recreated by the system has no
     * listener until the host sets it again.
     */
    private SuccessListener listener;
    private HashMap viewCache;

    public static final SuccessListener getListenerOf(SuccessFragment fragment) {
        return fragment.listener;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public final void setListener(SuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((FontIconButton)view.findViewById(us.bridanix.ambient.R.id.onboarding_complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SuccessListener currentListener = SuccessFragment.getListenerOf(SuccessFragment.this);
                if (currentListener != null) {
                    currentListener.onSetupChoice(true);
                }

            }
        });
        ((TextView)view.findViewById(us.bridanix.ambient.R.id.add_another)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The whole fragment view is hidden before the listener runs. With no listener the
                // tap does nothing and the view stays visible.
                if (SuccessFragment.getListenerOf(SuccessFragment.this) != null) {
                    view.setVisibility(View.GONE);
                    SuccessListener currentListener = SuccessFragment.getListenerOf(SuccessFragment.this);
                    if (currentListener != null) {
                        currentListener.onSetupChoice(false);
                    }

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(us.bridanix.ambient.R.layout.fragment_success,container,false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * onSetupChoice receives true when the user finished setup and false when they chose to add
     * another device.
     */
    public interface SuccessListener {
        void onSetupChoice(boolean finished);
    }
}
