/*
 * Builds the favourites tab by sorting every device from DeviceManager into three lists: plain
 * devices, groups and scenes. It emits them as sections in that order, each with a header when
 * non-empty and one widget row per device. The isLast flags decide which section's final row is
 * expanded. Button rows inside each widget report presses to onDeviceButtonClick with their device
 * and selected index. The base tab's view is wrapped in the lights_tab_fragment frame, and an
 * "updateTabs" local broadcast is sent once the view exists.
 */
package us.bridanix.lighting.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;
import us.bridanix.lighting.presenter.SceneListPresenter;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.ui.adapters.LightingFragmentPager;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowButtons;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowHeader;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItem;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.DeviceWidgetFactory;
import us.bridanix.lighting.util.FragmentUtils;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.view.ExpandableRow;
import us.bridanix.lighting.view.GroupDevice;
import us.bridanix.lighting.view.ItemSelectionListener;
import us.bridanix.lighting.view.LocationDevice;

public final class FavoritesFragment extends LightingFragmentPager.TabFragment {
  private final String logTag;
  private ItemSelectionListener rowsController;
  private HashMap _$_findViewCache;

  @Override
  public ItemSelectionListener getPresenter() {
    return rowsController;
  }

  /**
   * A null argument throws, because the null check runs before the field is written.
   */
  public void setRowsController(ItemSelectionListener rowsController_id) {
    Intrinsics.checkParameterIsNotNull(rowsController_id, "<set-?>");
    rowsController = rowsController_id;
  }

  @Override
  protected int getIconResId() {
    return R.drawable.ic_gear_off;
  }

  @Override
  protected Integer getTitleResId() {
    return Integer.valueOf(R.string.tab_favorites);
  }

  @Override
  public void onAddClicked() {
    Logger.error(logTag, "onAddClicked() called for FavoritesFragment - should not happen");
  }

  @Override
  public void onTabShown() {
    FragmentUtils.showHelpDialog(getActivity(), "favoritesAccepted", R.string.tab_favorites_first_time_title, R.string.tab_favorites_first_time_message);
  }

  @Override
  protected Device[] getDevices() {
    return DeviceManager.instance.getDevices();
  }

  @Override
  protected List<ExpandableRow> getRows() {
    Device[] devices_id = getDevices();
    Logger.verbose(logTag, "Calling favorites buildRows with size=" + devices_id.length);
    List<ExpandableRow> resultingRows_id = new ArrayList<>();
    List<Device> lDevices_id = new ArrayList<>();
    List<Device> lScenes_id = new ArrayList<>();
    List<Device> lGroups_id = new ArrayList<>();
    for (final Device device: devices_id) {
      // LocationDevice is tested first, so a device that is also a GroupDevice lands in the scenes
      // list.
      if (device instanceof LocationDevice) {
        lScenes_id.add(device);
      } else if (device instanceof GroupDevice) {
        lGroups_id.add(device);
      } else {
        lDevices_id.add(device);
      }
    }
    // A section counts as last only when every later section is empty. With 2 devices, 1 group and
    // no scenes, the devices section gets false, the groups section gets true, and that single
    // group row ends up expanded.
    resultingRows_id.addAll(buildSection(R.string.tab_devices, lDevices_id, (lScenes_id.isEmpty() && lGroups_id.isEmpty())));
    resultingRows_id.addAll(buildSection(R.string.tab_groups, lGroups_id, lScenes_id.isEmpty()));
    resultingRows_id.addAll(buildSection(R.string.tab_scenes, lScenes_id, true));
    return resultingRows_id;
  }

  private final List<ExpandableRow> buildSection(int stringRes, List<? extends Device> devices, boolean isLast) {
    Context lContext_id = getActivity();
    // Without an attached activity there is no context for the header string or widgets, so the
    // section comes back empty.
    if (lContext_id == null) {
      return new ArrayList<>();
    }
    List<ExpandableRow> resultingRows_id = new ArrayList<>();
    if (!devices.isEmpty()) {
      String lHeader_id = getString(stringRes);
      Intrinsics.checkExpressionValueIsNotNull(lHeader_id, "getString(stringRes)");
      resultingRows_id.add(new ExpRowHeader(lHeader_id, false));
    }
    int lLastIndex_id = (devices.size() - 1);
    int length_id = devices.size();
    for (int i_0_id = 0; i_0_id < length_id; i_0_id++) {
      final Device device = devices.get(i_0_id);
      ExpRowResItem item_id = DeviceWidgetFactory.instance.createWidgetModel(device);
      // Only each section's final item is touched here. Other items keep the factory's expanded
      // state, and a final item in a non-last section is set to collapsed.
      if (i_0_id == lLastIndex_id) {
        item_id.setExpanded(isLast);
      }
      ExpandableRow lRow_id = item_id.findChildRow();
      if (lRow_id != null) {
        lRow_id.setClickListener(new ExpandableRow.ClickListener() {
          @Override
          public void onClick(ExpandableRow row) {
            Intrinsics.checkParameterIsNotNull(row, "row");
            // The cast assumes the child row is an ExpRowButtons, and any other row type throws
            // ClassCastException on click.
            ExpRowButtons button_id = (ExpRowButtons) row;
            onDeviceButtonClick(device, button_id.getSelectedIndex());
          }
        });
      }
      resultingRows_id.add(item_id);
    }
    return resultingRows_id;
  }

  // Clears the cached view lookups
  @Override
  public void onResumeTasks() {
    HashMap _$_findViewCache_id = this._$_findViewCache;
    if (_$_findViewCache_id != null) {
      _$_findViewCache_id.clear();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    // The base tab's view is nested inside the frame. If the layout lacks lightsTab_frameLayout,
    // that inner view is not shown.
    View innerView_id = super.onCreateView(inflater, container, savedInstanceState);
    View view_id = inflater.inflate(R.layout.lights_tab_fragment, container, false);
    FrameLayout frameLayout_id = view_id.findViewById(R.id.lightsTab_frameLayout);
    if (frameLayout_id != null) {
      frameLayout_id.addView(innerView_id);
    }
    Intrinsics.checkExpressionValueIsNotNull(view_id, "view");
    return view_id;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    Intent lUpdateTabsIntent_id = new Intent("updateTabs");
    // Both extra arguments are null, and the broadcast carries only the "updateTabs" action.
    LocalBroadcastHelper.sendLocalBroadcast(lUpdateTabsIntent_id, null, null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the view cache here drops references to views of the view hierarchy just destroyed.
    onResumeTasks();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  public FavoritesFragment() {
    String simpleName = FavoritesFragment.class.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
    logTag = simpleName;
    // Rows start with a SceneListPresenter built with this fragment, which setRowsController can
    // later replace.
    rowsController = new SceneListPresenter(this);
  }
}
