/*
 * Drives the device info page through the path a user takes: launch to the home list, long-press a
 * light, then tap the edit icon on its control screen. It then checks renaming, deleting, group
 * keys and the firmware label against simulated mesh lights and the cloud SDK. Each test builds
 * its mesh with AppFixture after setUp resets state and signs in. open() stores the home and
 * control activities in fields, so later assertions and homeList() can reach them. Results are
 * read back from the device store, group storage, the simulator's lights and the cloud's device
 * list fetched by cloudNames().
 */
package com.braralor.Blueview.ui.fragment.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.telink.bluetooth.light.MeshSimulator;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.DeviceStore;
import unnamed.GroupBean;
import unnamed.GroupStorage;

/**
 * Device info (FourActivity page 2), opened from the home list as a user opens it: long press a
 * light, then the edit icon of its control screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeInfoFragmentTest {
    /**
     * Set by open(). homeList() resumes it to read what the home list shows after the info page
     * closes.
     */
    private MainActivity main;
    /**
     * Set by open(). The delete tests check that it finishes along with the info page.
     */
    private SecondActivity control;

    @Before
    public void setUp() {
        // Reset comes before sign-in, so each test starts from empty app state with a signed-in
        // account.
        AppFixture.reset();
        AppFixture.signIn();
    }

    @Test
    public void renamesALightOnTheLocalMeshAfterTheNameChecks() {
        Mesh mesh = AppFixture.useLocalMesh();
        AppFixture.addLight(mesh, 1, 0xA001);
        AppFixture.addLight(mesh, 2, 0xA001);
        FourActivity info = open("light-1");
        info.findViewById(R.id.rl_change_device_name).performClick();
        // rename() types into the latest dialog each time, so each refused name must leave the
        // same rename dialog open for the next try. An existing name, a blank, the reserved
        // all-devices name and an overlong name each give their own toast.
        assertEquals(info.getString(R.string.name_exist), rename("light-2"));
        assertEquals(info.getString(R.string.name_can_not_null), rename(" "));
        assertEquals(info.getString(R.string.all_device_name_reminder), rename("所有灯"));
        // "seventeen letters" is 9 + 1 + 7 = 17 characters, which must be refused as too long.
        assertEquals(info.getString(R.string.name_too_long), rename("seventeen letters"));
        // Only after a valid name are the label, the store and, once back home, the list checked.
        rename("Desk");
        assertEquals("Desk", ((TextView) info.findViewById(R.id.tv_device_name)).getText().toString());
        assertTrue(DeviceStore.getInstance().isNameUsed("Desk"));
        info.findViewById(R.id.ll_back_view).performClick();
        assertTrue(homeList().contains("Desk"));
    }

    @Test
    public void renamesALightInTheCloud() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        DeviceInfo2 light = AppFixture.addCloudLight(mesh, 1, 0xA001);
        FourActivity info = open("light-1");
        info.findViewById(R.id.rl_change_device_name).performClick();
        rename("Desk");
        // The new name must reach the cloud's device list, keyed by the device id the fixture
        // returned.
        assertEquals("Desk", cloudNames(mesh).get(light.devId));
        assertTrue(DeviceStore.getInstance().isNameUsed("Desk"));
        info.findViewById(R.id.ll_back_view).performClick();
        assertTrue(homeList().contains("Desk"));
    }

    @Test
    public void deletesALightFromItsGroupsTheCloudTheStoreAndTheMesh() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        DeviceInfo2 light = AppFixture.addCloudLight(mesh, 1, 0xA001);
        AppFixture.addCloudLight(mesh, 2, 0xA001);
        // Light 1 is index 0 in the simulator. It is put in group 0x8001, and the cloud group
        // lists it as member, so deleting it must also empty that group.
        MeshSimulator.lights().get(0).groups.add(0x8001);
        GroupBean group = cloudGroup(mesh, 0x8001, 1);
        FourActivity info = open("light-1");
        delete(info);
        assertEquals(info.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Both the info page and the control screen under it must close.
        assertTrue(info.isFinishing() && control.isFinishing());
        assertFalse(cloudNames(mesh).containsKey(light.devId));
        // Reloading checks the stored group, not the copy held by this test.
        GroupStorage.getInstance().loadGroups(mesh.netId);
        assertEquals(0, GroupStorage.getInstance().getGroups().get(group.localId).deviceAddresses.size());
        assertFalse(DeviceStore.getInstance().isNameUsed("light-1"));
        // The simulated light is back on the factory mesh name, so it has left the mesh.
        assertEquals(MeshSimulator.FACTORY_NAME, MeshSimulator.lights().get(0).meshName);
        List<String> home = homeList();
        assertTrue(home.toString(), home.contains("light-2") && !home.contains("light-1"));
        // After a cloud delete the home list also shows the refresh reminder.
        assertTrue(home.contains(main.getString(R.string.refresh_data_reminder)));
    }

    @Test
    public void keepsALightAndFreesTheScreenWhenLeavingItsGroupFails() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        DeviceInfo2 light = AppFixture.addCloudLight(mesh, 1, 0xA001);
        MeshSimulator.lights().get(0).groups.add(0x8001);
        GroupBean group = cloudGroup(mesh, 0x8001, 1);
        FourActivity info = open("light-1");
        // Another phone of the account dismisses the group.
        TuyaBlueMesh.newMeshGroupInstance(group.groupId).dismissGroup(AppFixture.succeeds());
        // With the group already gone in the cloud, the delete's leave-group step fails with the
        // cloud's "unknown group" error.
        delete(info);
        assertEquals("unknown group", ShadowToast.getTextOfLatestToast());
        // The failure must close the latest dialog, keep the page open and leave the light in the
        // cloud.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
        assertTrue(cloudNames(mesh).containsKey(light.devId));
    }

    @Test
    public void deletesALightOnTheLocalMesh() {
        Mesh mesh = AppFixture.useLocalMesh();
        MeshSimulator.Light light = AppFixture.addLight(mesh, 1, 0xA001);
        // The local delete has no cloud step and must still clear group 0x8001 on the simulated
        // light.
        light.groups.add(0x8001);
        FourActivity info = open("light-1");
        delete(info);
        assertTrue(info.isFinishing() && control.isFinishing());
        assertFalse(DeviceStore.getInstance().isNameUsed("light-1"));
        assertTrue(light.groups.isEmpty());
    }

    @Test
    public void putsALightOnKeysFromItsReply() {
        Mesh mesh = AppFixture.useLocalMesh();
        MeshSimulator.Light light = AppFixture.addLight(mesh, 1, 0xA001);
        light.groups.add(0x8002);
        FourActivity info = open("light-1");
        // Waits so the light's reply about its groups reaches the page before the key icons are
        // read.
        AppFixture.idle(500);
        ImageView two = info.findViewById(R.id.iv_key_two_select);
        // Key two shows as selected because the light reported membership in 0x8002.
        assertEquals(R.drawable.device_set_group_selected, shadowOf(two.getDrawable()).getCreatedFromResId());
        info.findViewById(R.id.iv_key_one_select).performClick();
        two.performClick();
        AppFixture.idle(500);
        // Tapping key one and then key two leaves only 0x8001. So one tap adds a group and the
        // other drops the reported one.
        assertEquals(Arrays.asList(0x8001), light.groups);
    }

    @Test
    public void showsTheFirmwareOfThisLightOnly() {
        Mesh mesh = AppFixture.useLocalMesh();
        AppFixture.addLight(mesh, 1, 0xA001);
        // Light 2 reports firmware 1.52, while light 1 keeps the fixture's default.
        AppFixture.addLight(mesh, 2, 0xA001).firmware = "1.52";
        FourActivity info = open("light-1");
        AppFixture.idle(500);
        // Makes light 2 answer as well. Its reply must not replace the version shown for light 1,
        // which stays V1.4.
        DayNightCommands.queryGroups(2);
        AppFixture.idle(500);
        assertEquals("V1.4", ((TextView) info.findViewById(R.id.current_firmware)).getText().toString());
    }

    @Test
    public void showsNoFirmwareForAVersionThatIsNoNumber() {
        Mesh mesh = AppFixture.useLocalMesh();
        // "1.5b" cannot be read as a number, so the page shows no_get instead of a version.
        AppFixture.addLight(mesh, 1, 0xA001).firmware = "1.5b";
        FourActivity info = open("light-1");
        AppFixture.idle(500);
        assertEquals(info.getString(R.string.no_get), ((TextView) info.findViewById(R.id.current_firmware)).getText().toString());
    }

    /**
     * Waits before tapping so the page has its data, confirms in the delete dialog, then waits
     * again for the delete steps to run.
     */
    private static void delete(FourActivity info) {
        AppFixture.idle(500);
        info.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        AppFixture.idle(500);
    }

    /** The cloud's name of each device of the mesh, by device id. */
    private static Map<String, String> cloudNames(Mesh mesh) {
        // Final so the callback can fill it. It holds names only after AppFixture.idle() has let
        // the callback run.
        final Map<String, String> names = new HashMap<>();
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> devices) {
                for (BlueMeshSubDevBean device : devices) {
                    names.put(device.getDevId(), device.getName());
                }
            }

            @Override
            public void onError(String code, String error) {
                // A cloud error fails the test instead of yielding an empty map.
                throw new AssertionError(error);
            }
        });
        AppFixture.idle();
        return names;
    }

    /** A group of the cloud mesh holding the light at this address, stored as the app stores it. */
    private static GroupBean cloudGroup(Mesh mesh, final int address, int member) {
        final GroupBean group = new GroupBean();
        // localId is the group address. The member address is both key and value in
        // deviceAddresses; for example, light 1 is stored as 1 -> 1.
        group.localId = address;
        group.groupName = "Kitchen";
        group.deviceAddresses = new SparseArray<>();
        group.deviceAddresses.put(member, member);
        // The cloud gets the address in hex, so 0x8001 is sent as "8001".
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).addGroup(group.groupName, "", Integer.toHexString(address), new IAddGroupCallback() {
            @Override
            public void onSuccess(long groupId) {
                // groupId is known only inside this callback, hence the idle() before the group is
                // stored.
                group.groupId = groupId;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        AppFixture.idle();
        // Storage is loaded for this mesh before the group is added to it.
        GroupStorage.getInstance().loadGroups(mesh.netId);
        GroupStorage.getInstance().add(group);
        return group;
    }

    /** What the home list shows once the user is back on it. */
    private List<String> homeList() {
        // Resuming main stands in for the user returning to it. The 1500 ms idle lets its refresh
        // finish before the texts are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppFixture.idle(1500);
        return AppFixture.texts(main.getWindow().getDecorView());
    }

    /** Types the name into the open rename dialog, confirms, and returns the toast it gave. */
    private static String rename(String name) {
        // The rename dialog must already be open and still showing, since this reads the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppFixture.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app and opens the device info of the light shown under this name. */
    private FourActivity open(String name) {
        // Each call launches the app again and replaces both main and control.
        main = AppFixture.launchToMain();
        AppFixture.longPressItem(main.getWindow().getDecorView(), name);
        control = AppFixture.follow(main, SecondActivity.class);
        control.findViewById(R.id.iv_device_info_change).performClick();
        return AppFixture.follow(control, FourActivity.class);
    }
}
