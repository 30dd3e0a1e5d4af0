/*
 * Each test checks name and member rules through app code directly, with no screen involved. The
 * first test fills the shared DeviceManager.INSTANCE registry with one dimmer and one group, then
 * asks getDeviceConfig about candidate names. The second test checks GroupConfig.getIsValid on its
 * own, with no registry. The registry is cleared first so that the duplicate checks see only the
 * two items added here.
 */
package us.bridanix.lighting.groups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Collections;

import us.bridanix.lighting.cloud2.Module;
import us.bridanix.lighting.cloud2.Tag;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.device.LightEndpoint;
import us.bridanix.lighting.device.cloud.Group;
import us.bridanix.lighting.model.GroupConfig;
import us.bridanix.lighting.model.GroupItem;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.bridanix.lighting.presenter.ItemsList.ValidationResult.INVALID_DUPLICATE_DEVICE;
import static us.bridanix.lighting.presenter.ItemsList.ValidationResult.INVALID_DUPLICATE_GROUP;
import static us.bridanix.lighting.presenter.ItemsList.ValidationResult.INVALID_LENGTH;
import static us.bridanix.lighting.presenter.ItemsList.ValidationResult.VALID;

/** The rules a group's name and members must meet before GroupEditActivity saves them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupNameRulesTest {

    /**
     * Builds a view model for the dimmer and for the group alike. A null members string gives an
     * empty tag list; any other string becomes one "moduleList" tag.
     */
    private static DeviceViewModel model(String id, String name, String members) {
        return new DeviceViewModel(new LightEndpoint(Module.Companion.createGroupModule(id, name,
                members == null ? new ArrayList<>() : Collections.singletonList(new Tag("moduleList", members)))));
    }

    @Test
    public void nameIsTwoToFiftyCharactersAndNotTakenByADeviceOrAnotherGroup() {
        DeviceManager items = DeviceManager.INSTANCE;
        // The registry is a singleton, so it may still hold items from earlier tests, and any
        // Kitchen or Downstairs left there would change the duplicate results below.
        items.clearItems();
        items.addDevice(new Dimmer(model("d1", "Kitchen", null), null, null, null, null, null, null, null, 254, null));
        // The group's moduleList names d1, so the dimmer is its member.
        Group group = new Group(model("g1", "Downstairs", "d1"));
        items.addDevice(group);

        // Lengths 0, 1 and 51 fail while 2 and 50 pass, which pins the accepted range at 2 to 50
        // inclusive.
        assertEquals(INVALID_LENGTH, items.getDeviceConfig(null, "", null));
        assertEquals(INVALID_LENGTH, items.getDeviceConfig(null, "U", null));
        assertEquals(VALID, items.getDeviceConfig(null, "Up", null));
        assertEquals(VALID, items.getDeviceConfig(null, "x".repeat(50), null));
        assertEquals(INVALID_LENGTH, items.getDeviceConfig(null, "x".repeat(51), null));
        // taken in any letter case, by a device or by a group
        assertEquals(INVALID_DUPLICATE_DEVICE, items.getDeviceConfig(null, "kitchen", null));
        // A clash with a group gets its own result, distinct from a clash with a device.
        assertEquals(INVALID_DUPLICATE_GROUP, items.getDeviceConfig(null, "DOWNSTAIRS", null));
        // the group being edited keeps its own name, but takes no other's
        assertEquals(VALID, items.getDeviceConfig(group, "Downstairs", null));
        // Passing the group as the item being edited exempts only its own name, so Kitchen still
        // clashes.
        assertEquals(INVALID_DUPLICATE_DEVICE, items.getDeviceConfig(group, "Kitchen", null));
    }

    @Test
    public void saveNeedsAValidLengthNameAndAMember() {
        // The list holds exactly one member, enough to pass the member rule.
        ArrayList<GroupItem> one = new ArrayList<>(Collections.singletonList(new GroupItem("d1", true, "")));
        assertTrue(new GroupConfig("", "Up", one).getIsValid());
        assertFalse(new GroupConfig("", "U", one).getIsValid());
        assertFalse(new GroupConfig("", "x".repeat(51), one).getIsValid());
        // An empty member list fails even with a name that passes the length rule.
        assertFalse(new GroupConfig("", "Up", new ArrayList<>()).getIsValid());
    }
}
