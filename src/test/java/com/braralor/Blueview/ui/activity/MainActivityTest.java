/*
 * Runs the home screen under Robolectric against a simulated Bluetooth mesh. Each test resets,
 * signs in, builds meshes and lights through AppFixture and MeshSimulator, and launches
 * MainActivity. It then checks icons, toasts, started intents and the commands sent. The static
 * helpers, shared with the other home-screen tests, store and simulate lights, find the two home
 * lists and their rows by text, read a device's icon resource and deliver real touches.
 * AppFixture.idle advances time so reconnects and timers finish before the asserts.
 */
package com.braralor.Blueview.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.telink.bluetooth.light.MeshSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import unnamed.AccountInfoStore;
import unnamed.MeshAppState;

/**
 * The home screen from the app's start: connecting, the device grid, Bluetooth, adding lights,
 * the title and the refresh reminder. Shared helpers for the other home-screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
    }

    /** A light the app already knows on a cloud mesh, as adding it stored it. */
    static MeshSimulator.Light knownLight(Mesh mesh, int address, int type, String name) {
        // The stored record gives the device its name on the grid, and the simulated light answers
        // on the mesh under the same address and type.
        AppFixture.storeDevice(mesh, address, type, name);
        return AppFixture.addLight(mesh, address, type);
    }

    /** Row 0 of the home list holds the groups, row 1 the device grid. */
    static RecyclerView section(MainActivity main, int row) {
        RecyclerView list = main.findViewById(R.id.show_data);
        // Returns the inner list of that row's holder, which is null until the home list has laid
        // out.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.specific_data_recyclerView);
    }

    static View item(RecyclerView list, String text) {
        // Only attached children are scanned, so a row scrolled out of view is not found;
        // AppFixture.texts collects every text in a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppFixture.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Returns null when no visible row shows the text.
        return null;
    }

    static String icon(MainActivity main, String name) {
        ImageView icon = item(section(main, 1), name).findViewById(R.id.iv_device_icon);
        // Maps the drawable back to the resource it was created from, so a test can compare names
        // such as "icon_device_on".
        return main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A finger's tap in the middle of the view, as the screen delivers it. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up 50 ms apart, through dispatchTouchEvent, reach touch listeners as well as
        // the click, unlike performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFixture.idle(500);
    }

    static MeshSimulator.Command lastCommand() {
        // Throws when no command has been sent yet.
        return MeshSimulator.commands().get(MeshSimulator.commands().size() - 1);
    }

    @Test
    public void connectsWhenTheLightsComeInRangeAndShowsEachOnesState() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        MeshSimulator.Light desk = knownLight(mesh, 1, 0xA001, "Desk");
        MeshSimulator.Light hall = knownLight(mesh, 2, 0xA401, "Hall");
        desk.online = false;
        hall.online = false;
        MainActivity main = AppFixture.launchToMain();
        // With both lights offline the progress bar stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_login).getVisibility());
        desk.online = true;
        hall.online = true;
        hall.on = false;
        // Seven seconds let the app find and connect to the returning lights.
        AppFixture.idle(7000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_login).getVisibility());
        assertEquals("icon_device_on", icon(main, "Desk"));
        // Hall came back switched off, so its icon shows off.
        assertEquals("icon_device_off", icon(main, "Hall"));
    }

    @Test
    public void aLightThatDropsOutIsShownOffline() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        knownLight(mesh, 1, 0xA001, "Desk").online = true;
        knownLight(mesh, 2, 0xA001, "Hall");
        ActivityController<MainActivity> main = AppFixture.launchMain();
        MeshSimulator.lights().get(1).online = false;
        // Pausing and resuming makes the screen pick up Hall's dropout within the 3000 ms.
        main.pause().resume();
        AppFixture.idle(3000);
        assertEquals("icon_device_on", icon(main.get(), "Desk"));
        assertEquals("icon_device_offline", icon(main.get(), "Hall"));
    }

    @Test
    public void onTheLocalMeshALightThatDropsOutLeavesTheGrid() {
        Mesh mesh = AppFixture.useLocalMesh();
        AppFixture.addLight(mesh, 1, 0xA001);
        AppFixture.addLight(mesh, 2, 0xA001).online = true;
        ActivityController<MainActivity> main = AppFixture.launchMain();
        MeshSimulator.lights().get(1).online = false;
        main.pause().resume();
        AppFixture.idle(3000);
        assertEquals(1, section(main.get(), 1).getAdapter().getItemCount());
        // On the local mesh the offline light leaves the grid, and one light remains, "— 1".
        assertTrue(AppFixture.texts(main.get().findViewById(R.id.show_data)).contains("— 1"));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndReconnectsWhenItComesOn() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        MeshSimulator.Light desk = knownLight(mesh, 1, 0xA001, "Desk");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = AppFixture.launchToMain();
        // Bluetooth off at launch starts the system enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppFixture.idle();
        assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast());
        // Desk changes while Bluetooth is off, so its off icon proves the app read the light again
        // after reconnecting.
        desk.on = false;
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppFixture.idle(3000);
        assertEquals("Bluetooth is on", ShadowToast.getTextOfLatestToast());
        assertEquals("icon_device_off", icon(main, "Desk"));
    }

    @Test
    public void tappingALightSwitchesItAndTheGridRedrawsIt() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        MeshSimulator.Light desk = knownLight(mesh, 1, 0xA001, "Desk");
        MainActivity main = AppFixture.launchToMain();
        tap(item(section(main, 1), "Desk"));
        assertFalse(desk.on);
        // Each tap sends one command with opcode 0xD0.
        assertEquals(0xD0, lastCommand().opcode);
        assertEquals("icon_device_off", icon(main, "Desk"));
        tap(item(section(main, 1), "Desk"));
        assertTrue(desk.on);
        assertEquals("icon_device_on", icon(main, "Desk"));
    }

    @Test
    public void tapsOnOfflineGatewayAndOtherDevicesAreRefused() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        knownLight(mesh, 1, 0xA001, "Desk").online = false;
        knownLight(mesh, 2, 0xC101, "Gate");
        knownLight(mesh, 3, 0xB001, "Plug");
        MainActivity main = AppFixture.launchToMain();
        // Commands sent while connecting are counted first, so the check below sees only what the
        // taps sent.
        int sent = MeshSimulator.commands().size();
        String[][] cases = {{"Desk", "The device is offline"}, {"Gate", "Long press the gateway to set it up"},
                {"Plug", "This device cannot be switched here"}};
        for (String[] c : cases) {
            tap(item(section(main, 1), c[0]));
            // The device name is the assert message, naming the case that failed.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sent, MeshSimulator.commands().size());
    }

    @Test
    public void addingLightsOnTheLocalMeshFirstChoosesACloudNetwork() {
        Mesh home = AppFixture.useCloudMesh("Home");
        AppFixture.useLocalMesh();
        MainActivity main = AppFixture.launchToMain();
        main.findViewById(R.id.add_device).performClick();
        AppFixture.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming before choosing a network is refused with a toast.
        assertEquals("Please choose a network", ShadowToast.getTextOfLatestToast());
        RecyclerView networks = dialog.findViewById(R.id.rl_network);
        // Only the one cloud network is offered.
        assertEquals(1, networks.getAdapter().getItemCount());
        item(networks, "Home").performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppFixture.idle(1000);
        assertFalse(dialog.isShowing());
        // Confirming on Home makes it the current mesh before the add page opens.
        assertEquals(home.netId, MeshAppState.getInstance().getCurrentMesh().netId);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FourActivity.class.getName(), next.getComponent().getClassName());
        // FourActivity opens with page_type 4.
        assertEquals(4, next.getIntExtra("page_type", 0));
    }

    @Test
    public void onACloudMeshAddDeviceOpensTheAddLightsPage() {
        AppFixture.useCloudMesh("Home");
        MainActivity main = AppFixture.launchToMain();
        main.findViewById(R.id.add_device).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FourActivity.class.getName(), next.getComponent().getClassName());
        // On a cloud mesh no network has to be chosen; FourActivity opens with page_type 4
        // directly.
        assertEquals(4, next.getIntExtra("page_type", 0));
    }

    @Test
    public void titleTapScrollsTheListToTheTop() {
        Mesh mesh = AppFixture.useLocalMesh();
        // Eighteen lights make the list long enough to scroll 300 pixels.
        for (int address = 1; address <= 18; address++) {
            AppFixture.addLight(mesh, address, 0xA001);
        }
        MainActivity main = AppFixture.launchToMain();
        RecyclerView list = main.findViewById(R.id.show_data);
        list.scrollBy(0, 300);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        main.findViewById(R.id.rl_main_top_title).performClick();
        AppFixture.idle();
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    @Test
    public void refreshReminderShowsWhenTheStoreAsksForIt() {
        AppFixture.useLocalMesh();
        assertEquals(View.GONE, AppFixture.launchToMain().findViewById(R.id.refresh_data_reminder).getVisibility());
        AccountInfoStore.setDeviceAdded(true);
        // A fresh launch after setDeviceAdded(true) shows the reminder.
        assertEquals(View.VISIBLE, AppFixture.launchToMain().findViewById(R.id.refresh_data_reminder).getVisibility());
    }
}
