/*
 * Robolectric tests of the network-mode settings page. Each test starts from a cloud home holding
 * one simulated light, with the local mesh current and the mode page opened from the settings
 * screen. Rows are clicked through choose, and the checkbox images are read back through mark.
 * Remote mode should make the cloud home current, set MeshAppState.blueMesh and log in
 * TelinkLightService, and local mode should undo all three. A failed remote switch, from no
 * connectivity or a deleted cloud network, should leave the local mesh and its checkbox in place
 * and show a toast. Both helpers read the page field, so a test that reopens the mode row must
 * assign page again.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.tuya.smart.sdk.TuyaBlueMesh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MeshAppState;

@RunWith(RobolectricTestRunner.class)
public class NetModeFragmentTest {
    /**
     * The cloud network created in setUp; its netId is what a working remote switch should make
     * current.
     */
    private Mesh home;
    private SecondActivity settings;
    private ThirdContentActivity page;

    @Before
    public void setUp() {
        home = AppFixture.cloudHome();
        AppFixture.addLight(home, 3, 0xA001);
        // Runs after cloudHome so that the local mesh is the current one when the page opens,
        // which the first assertion of each test relies on.
        AppFixture.useLocalMesh();
        settings = SettingsPages.openSettings(AppFixture.launchToMain());
        page = SettingsPages.openRow(settings, R.id.rl_switch_mode);
    }

    private void choose(int rowId) {
        page.findViewById(rowId).performClick();
        // Moves the simulated clock 3000 ms so the work posted by the switch finishes before the
        // assertions read the shared state.
        AppFixture.idle(3000);
    }

    private int mark(int id) {
        // Returns the resource id the row's drawable was created from, so checkbox_sel and
        // checkbox_def tell the chosen row from the other one.
        return SettingsPages.drawableOf((ImageView) page.findViewById(id));
    }

    @Test
    public void switchesToTheCloudNetworkAndBack() {
        assertEquals(R.drawable.checkbox_sel, mark(R.id.img_mode_local));
        choose(R.id.rl_mode_remote);
        // Remote mode switches the current mesh to the cloud home, creates the blue mesh and logs
        // in, all within the 3000 ms wait.
        assertEquals(home.netId, MeshAppState.getInstance().getCurrentMesh().netId);
        assertNotNull(MeshAppState.blueMesh);
        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals(R.drawable.checkbox_sel, mark(R.id.img_mode_remote));
        assertEquals(R.drawable.checkbox_def, mark(R.id.img_mode_local));
        choose(R.id.rl_mode_local);
        // Local mode goes back to the fixed local netId and undoes both the blue mesh and the
        // login.
        assertEquals("local_net_id", MeshAppState.getInstance().getCurrentMesh().netId);
        assertNull(MeshAppState.blueMesh);
        assertFalse(TelinkLightService.Instance().isLogin());
        // A second remote switch must land on the same cloud home, so leaving remote mode does not
        // forget it.
        choose(R.id.rl_mode_remote);
        assertEquals(home.netId, MeshAppState.getInstance().getCurrentMesh().netId);
    }

    @Test
    public void remoteReturnsToTheNetworkLastChosenOnTheNetworksPage() {
        // Puts the app in cloud mode before the networks page is opened from settings.
        choose(R.id.rl_mode_remote);
        ThirdContentActivity networks = SettingsPages.openRow(settings, R.id.enter_network_setting);
        AppFixture.idle();
        networks.findViewById(R.id.add_new_network).performClick();
        // The add button opens a popup, and the popup's local option opens the name dialog read on
        // the next line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.local_add_new_network).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.new_network_name)).setText("Barn");
        dialog.getWindow().findViewById(R.id.add_new_network_ok).performClick();
        AppFixture.idle(1500);
        // The mode row is reopened and page is assigned again, because choose and mark read the
        // page field.
        page = SettingsPages.openRow(settings, R.id.rl_switch_mode);
        choose(R.id.rl_mode_local);
        choose(R.id.rl_mode_remote);
        // Going local and back to remote picks "Barn", the network last created on the networks
        // page, not the original home.
        assertEquals("Barn", MeshAppState.getInstance().getCurrentMesh().netName);
    }

    @Test
    public void remoteNeedsANetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the phone reads as offline to code that asks
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(null);
        choose(R.id.rl_mode_remote);
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        // The failed switch leaves the local mesh current and its checkbox still marked.
        assertEquals("local_net_id", MeshAppState.getInstance().getCurrentMesh().netId);
        assertEquals(R.drawable.checkbox_sel, mark(R.id.img_mode_local));
    }

    @Test
    public void remoteNeedsACloudNetwork() {
        choose(R.id.rl_mode_remote);
        // The cloud network is deleted on another phone, and the networks page drops it.
        TuyaBlueMesh.newBlueMeshInstance(home.netId).removeMesh(AppFixture.succeeds());
        // Opening the networks page makes it reload the list, which is how the deleted network
        // drops out.
        SettingsPages.openRow(settings, R.id.enter_network_setting);
        AppFixture.idle();
        page = SettingsPages.openRow(settings, R.id.rl_switch_mode);
        choose(R.id.rl_mode_local);
        // Remote now has no cloud network to return to and fails with the same toast as the
        // offline case.
        choose(R.id.rl_mode_remote);
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("local_net_id", MeshAppState.getInstance().getCurrentMesh().netId);
        assertEquals(R.drawable.checkbox_sel, mark(R.id.img_mode_local));
    }
}
