/*
 * Base activity that sends Back presses to the deepest fragment back stack and forwards activity
 * results to the fragment that asked for them. Each fragment that starts an activity is remembered
 * under its request code in a map, and onActivityResult removes that entry and passes the result
 * to the fragment.
 */
package us.bridanix.lighting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentHostActivity extends CoroutineActivity {

    /**
     * Maps a request code to the fragment waiting on it. A second request with the same code
     * replaces the first entry.
     */
    private final HashMap<Integer, Fragment> fragmentsByRequestCode = new HashMap<>();

    /**
     * Works depth-first: each visible fragment's child manager is tried before the parent's own
     * back stack, so the innermost pop wins and at most one stack is popped per call. Returns
     * false when no stack at any level has entries.
     */
    private boolean popBackStackRecursively(FragmentManager p_Parent) {
        List<Fragment> childFragments = p_Parent.getFragments();
        Intrinsics.checkExpressionValueIsNotNull(childFragments, "fragmentManager.fragments");

        if (!childFragments.isEmpty()) {
            Iterator<Fragment> fragmentIter = p_Parent.getFragments().iterator();

            while (fragmentIter.hasNext()) {
                Fragment fragment = fragmentIter.next();

                if (fragment != null) {
                    if (fragment.isVisible()) {
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "fragment.childFragmentManager");
                        if (this.popBackStackRecursively(fragmentManager)) {
                            return true;
                        }
                    }
                }
            }
        }

        if (p_Parent.getBackStackEntryCount() > 0) {
            p_Parent.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed rather than read, so each registration receives at most one result.
        // Codes that were never registered are ignored.
        Fragment t_Fragment = fragmentsByRequestCode.remove(requestCode);

        if (t_Fragment != null) {
            t_Fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A fragment's startActivityForResult comes here; the fragment is registered under its request
     * code so that onActivityResult can forward the result to it.
     */
    @Override public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        fragmentsByRequestCode.put(requestCode, fragment);
        startActivityForResult(intent, requestCode, options);
    }

    @Override public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
        if (!this.popBackStackRecursively(fragmentManager)) {
            super.onBackPressed();
        }
    }
}
