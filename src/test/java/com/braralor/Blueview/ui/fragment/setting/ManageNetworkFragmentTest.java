/*
 * Robolectric tests of the network management settings page. setUp adds a local mesh and two cloud
 * meshes, "Office" and "Home", stores one named device in each and adds a light only to Office,
 * then opens main, settings and the networks page. Tests find list rows by their shown name and
 * check switching, creating, renaming and deleting through the Tuya mesh list, AlarmDataStore and
 * MeshAppState. Some tests destroy the page right after a click to check that the work still
 * completes. openNetworks replaces the page field, so row() always reads the newest networks page.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmDataStore;
import unnamed.MeshAppState;

@RunWith(RobolectricTestRunner.class)
public class ManageNetworkFragmentTest {
    /**
     * Kept so a test can check that Office's netId is gone from the stored meshes after deletion.
     */
    private Mesh office;
    /**
     * A controller rather than the activity, so a test can pause and resume main to make the home
     * screen reload.
     */
    private ActivityController<MainActivity> main;
    private SecondActivity settings;
    /**
     * The networks page that row() reads; openNetworks reassigns it.
     */
    private ThirdContentActivity page;

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
        AppFixture.useLocalMesh();
        office = AppFixture.useCloudMesh("Office");
        Mesh home = AppFixture.useCloudMesh("Home");
        // Both devices use address 0xA001 but sit in different meshes, so finding "Desk lamp" and
        // not "Hall light" on the home screen shows which mesh is current.
        AppFixture.storeDevice(home, 1, 0xA001, "Hall light");
        AppFixture.storeDevice(office, 2, 0xA001, "Desk lamp");
        AppFixture.addLight(office, 2, 0xA001);
        main = AppFixture.launchMain();
        settings = SettingsPages.openSettings(main.get());
        page = SettingsPages.openRow(settings, R.id.enter_network_setting);
        // Idling lets queued work finish so the list is filled before a test reads it.
        AppFixture.idle();
    }

    /** The list's row of the network with this name, or null. */
    private View row(String name) {
        RecyclerView list = page.findViewById(R.id.network_list);
        // A RecyclerView has no child views until it is measured and laid out. Only rows that fit
        // in the 1080 by 1920 area become children, so a row placed further down would read as
        // missing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.network_name))) {
                return row;
            }
        }
        // Null means no laid-out row shows this name; tests use it to assert that a network is
        // absent.
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> cloudNames() {
        List<String> names = new ArrayList<>();
        for (BlueMeshBean bean : TuyaBlueMesh.getMeshInstance().getBlueMeshList()) {
            names.add(bean.getName());
        }
        return names;
    }

    /** Types name into the dialog that opened last and confirms; returns the toast shown. */
    private static String enter(String name) {
        // Uses the newest dialog, so the caller must have opened the name dialog just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.new_network_name)).setText(name);
        dialog.getWindow().findViewById(R.id.add_new_network_ok).performClick();
        // Idling with 1500 lets the confirm's later work and its toast happen before the toast is
        // read.
        AppFixture.idle(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsNetworksAddsLightsAndSwitchesHome() {
        // Home has the one device stored in setUp and no groups.
        assertEquals("1", text(row("Home"), R.id.device_num));
        assertEquals("0", text(row("Home"), R.id.group_num));
        // No row is named Fulife, the name the create dialog refuses as reserved.
        assertNull(row("Fulife"));
        // Office's add-device button is hidden. Home's is clicked next and must start FourActivity
        // with page_type 4; the -1 default makes a missing extra fail.
        assertEquals(View.GONE, row("Office").findViewById(R.id.network_add_device).getVisibility());
        row("Home").findViewById(R.id.network_add_device).performClick();
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals(FourActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(4, add.getIntExtra("page_type", -1));

        row("Office").findViewById(R.id.choose_current_network).performClick();
        AppFixture.idle(1500);
        assertEquals("Office", MeshAppState.getInstance().getCurrentMesh().netName);
        // Pausing and resuming main makes the home screen show the newly chosen mesh.
        main.pause().resume();
        AppFixture.idle(3000);
        List<String> home = AppFixture.texts(main.get().getWindow().getDecorView());
        // The failure message prints every text found on the home screen.
        assertTrue(home.toString(), home.contains("Desk lamp"));
        assertFalse(home.contains("Hall light"));
    }

    @Test
    public void createsNetworkAfterRefusingBadNames() {
        page.findViewById(R.id.add_new_network).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.local_add_new_network).performClick();
        // Each pair is a name and the toast it must produce. "Apartment 1" has 11 characters, one
        // over the limit of 10, and "Office" already exists from setUp.
        String[][] refused = {{"Fulife", "This name is reserved, please choose another one"},
                {" ", "The name cannot be empty"}, {"Flat?", "The name cannot contain a question mark"},
                {"Apartment 1", "The name is too long (at most 10 letters)"},
                {"Office", "A network with this name already exists"}};
        for (String[] name : refused) {
            // The name is the assertion message, so a failure shows which name was wrongly
            // accepted.
            assertEquals(name[0], name[1], enter(name[0]));
        }
        // No refused name reached the cloud: only Office and Home are listed.
        assertEquals(2, cloudNames().size());
        enter("Garage");
        Mesh garage = MeshAppState.getInstance().getCurrentMesh();
        assertEquals("Garage", garage.netName);
        assertTrue(cloudNames().contains("Garage"));
        assertTrue(AlarmDataStore.getInstance().loadMeshes().containsKey(garage.netId));
        // A final list lets the anonymous callback hand out the value. onError records nothing, so
        // record.get(0) throws if no success arrives.
        final List<String> record = new ArrayList<>();
        TuyaMeshRecords.get(garage.netId, "net_name", new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                record.add(value);
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        AppFixture.idle();
        // The cloud net_name record for Garage must contain the mesh's localName.
        assertTrue(record.toString(), record.get(0).contains(garage.localName));
        assertNotNull(row("Garage"));
    }

    @Test
    public void deletesAnotherNetwork() {
        row("Office").findViewById(R.id.delete_network).performClick();
        AppFixture.idle();
        assertNull(row("Office"));
        assertNotNull(row("Home"));
        assertFalse(cloudNames().contains("Office"));
        assertFalse(AlarmDataStore.getInstance().loadMeshes().containsKey(office.netId));
    }

    @Test
    public void switchesDeletesAndRenamesEvenWhenThePageIsLeftAtOnce() {
        // Kept as a controller so the page can be destroyed right after each click.
        ActivityController<ThirdContentActivity> networks = openNetworks();
        row("Office").findViewById(R.id.choose_current_network).performClick();
        networks.pause().stop().destroy();
        AppFixture.idle(3000);
        assertEquals("Office", MeshAppState.getInstance().getCurrentMesh().netName);
        // After the switch, the light service must report a login even though the page is gone.
        assertTrue(TelinkLightService.Instance().isLogin());
        networks = openNetworks();
        row("Home").findViewById(R.id.delete_network).performClick();
        networks.pause().stop().destroy();
        AppFixture.idle();
        assertFalse(cloudNames().contains("Home"));
        networks = openNetworks();
        row("Office").findViewById(R.id.edit_network_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.new_network_name)).setText("Flat");
        dialog.getWindow().findViewById(R.id.add_new_network_ok).performClick();
        networks.pause().stop().destroy();
        AppFixture.idle();
        // With Home deleted and Office renamed, Flat is the only cloud network left.
        assertEquals("[Flat]", cloudNames().toString());
    }

    @Test
    public void keepsTheListWhenNoCloudNetworkIsLeft() {
        for (BlueMeshBean bean : TuyaBlueMesh.getMeshInstance().getBlueMeshList()) {
            // Every cloud mesh is removed through the SDK before the page opens, so the page meets
            // an empty cloud list.
            TuyaBlueMesh.newBlueMeshInstance(bean.getMeshId()).removeMesh(AppFixture.succeeds());
        }
        // The page must still open and show neither network.
        openNetworks();
        assertNull(row("Home"));
        assertNull(row("Office"));
    }

    /** The settings' networks row opened again; page is the new one. */
    private ActivityController<ThirdContentActivity> openNetworks() {
        settings.findViewById(R.id.enter_network_setting).performClick();
        // Clicks the networks row on the settings activity from setUp and takes the controller of
        // the page it starts.
        ActivityController<ThirdContentActivity> networks = AppFixture.following(settings, ThirdContentActivity.class);
        page = networks.get();
        AppFixture.idle();
        return networks;
    }

    @Test
    public void renamesNetworkFromItsName() {
        row("Home").findViewById(R.id.edit_network_name).performClick();
        // Renaming Home to an existing name is refused with the same toast as creating one; "Flat"
        // is then accepted.
        assertEquals("A network with this name already exists", enter("Office"));
        enter("Flat");
        assertNotNull(row("Flat"));
        assertTrue(cloudNames().contains("Flat"));
    }
}
