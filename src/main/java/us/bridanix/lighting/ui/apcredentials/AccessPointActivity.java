/*
 * Hosts the access-point credentials flow, which is driven by an AccessPointPresenter built with
 * this activity. The activity forwards onCreate, onResume and onSaveInstanceState to the
 * presenter. It also gives the presenter callbacks to show a sync alert and await its answer, to
 * add the access-point fragment and obtain its presenter, and to close with a canceled result or
 * an OK result carrying an intent. Back presses are ignored, so the screen is closed through these
 * callbacks or by the system.
 */
package us.bridanix.lighting.ui.apcredentials;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;
import us.bridanix.lighting.accesspoint.credentials.AccessPointPresenter;
import us.bridanix.lighting.accesspoint.credentials.CredentialsPresenter;
import us.bridanix.lighting.ui.CoroutineActivity;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.dialog.SyncAlert;

public final class AccessPointActivity extends CoroutineActivity {
  private final String logTag;
  private final AccessPointPresenter presenter;
  private AccessPointsFragment apFragment;

  public final SyncAlert.AlertResult resolveSyncResult(SyncAlert syncAlert) {
    Intrinsics.checkParameterIsNotNull(syncAlert, "syncAlert");
    return syncAlert.showAndAwait(this);
  }

  public final void cancelSelection() {
    Logger.warn(logTag, "Access point selection canceled.");
    // finishWithResult uses RESULT_OK together with the caller's intent.
    setResult(RESULT_CANCELED);
    finish();
  }

  public final void finishWithResult(Intent intent) {
    Intrinsics.checkParameterIsNotNull(intent, "intent");
    setResult(RESULT_OK, intent);
    finish();
  }

  public final CredentialsPresenter attachApFragment() {
    AccessPointsFragment lFragment_id = new AccessPointsFragment();
    apFragment = lFragment_id;
    // The fragment's presenter is taken before the transaction runs, so it exists before the
    // fragment is attached.
    CredentialsPresenter lPresenter_id = lFragment_id.getPresenter();
    FragmentTransaction lTransaction_id = getSupportFragmentManager().beginTransaction();
    AccessPointsFragment resId = apFragment;
    if (resId == null) {
      Intrinsics.throwUninitializedPropertyAccessException("apFragment");
    }
    lTransaction_id.add(R.id.fragment_container, resId);
    // commit() schedules the transaction. The fragment is attached later, not by the time this
    // method returns.
    lTransaction_id.commit();
    return lPresenter_id;
  }

  // Back navigation is disabled on this screen
  @Override
  public void onBackPressed() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      // The value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so portrait is forced on
      // non-tablet screens.
      setRequestedOrientation(1);
    }
    setContentView(R.layout.activity_on_boarding);
    // This runs after setContentView, so the layout, including fragment_container, exists when the
    // presenter starts.
    presenter.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Intrinsics.checkParameterIsNotNull(outState, "outState");
    // The presenter writes its state into outState before super saves the bundle.
    presenter.onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  public AccessPointActivity() {
    String simpleName = AccessPointActivity.class.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
    logTag = simpleName;
    presenter = new AccessPointPresenter(this);
  }
}
