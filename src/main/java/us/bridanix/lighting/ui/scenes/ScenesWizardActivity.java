/*
 * Hosts the scene wizard in a single ScenesWizardFragment and forwards back presses to that
 * fragment's wizard presenter. On a fresh start onCreate adds a new fragment; on re-creation it
 * picks up the fragment the manager restored.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;

import us.bridanix.ambient.R;
import us.bridanix.lighting.scenewizard.SceneWizard;
import us.bridanix.lighting.ui.CoroutineActivity;

public final class ScenesWizardActivity extends CoroutineActivity {
    /**
     * Set in setupFragment. It stays null if a restored manager holds no fragments, and back
     * presses then do nothing.
     */
    private ScenesWizardFragment wizardFragment;

    private final void setupFragment(Bundle bundle) {
        try {
            if (bundle == null) {
                ScenesWizardFragment fragment = new ScenesWizardFragment();
                this.wizardFragment = fragment;
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.scenesWizard_fragment_frameLayout, fragment);
                transaction.commit();
                return;
            }

            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");

            // On restore the manager already holds the fragments it saved. Any fragment that is
            // not a ScenesWizardFragment aborts onCreate with an exception, and if several match,
            // the last one wins.
            for (Object obj : fragmentManager.getFragments()) {
                android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) obj;
                if (!(obj instanceof ScenesWizardFragment)) {
                    throw new Exception("Fragment not specified in ScenesWizardActivity: " + fragment.getClass().getSimpleName());
                }
                wizardFragment = (ScenesWizardFragment) obj;
            }
        } catch (Throwable throwable) {
            // sneakyThrow throws by itself, so this throw is never reached. It only lets the
            // compiler treat the block as ending here while a checked Exception escapes
            // undeclared.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onBackPressed() {
        SceneWizard sceneWizard;
        ScenesWizardFragment fragment = this.wizardFragment;
        if (fragment != null && (sceneWizard = fragment.getWizardPresenter()) != null) {
            // super.onBackPressed is never called, so the default handling of back does not happen
            // here; what back does is left to the wizard presenter.
            sceneWizard.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before setupFragment, so the scenesWizard_fragment_frameLayout
        // container exists when the add transaction runs.
        setContentView(R.layout.activity_scenes_wizard);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // When the is_tablet resource is false, orientation value 1 is requested before the
            // fragment is set up; otherwise the default is kept.
            setRequestedOrientation(1);
        }
        setupFragment(bundle);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
