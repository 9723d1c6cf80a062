/*
 * Opens the add-lights page from the home screen of a cloud mesh that already holds light 1 at
 * address 1. It then feeds the page factory-fresh lights through the mesh simulator and checks
 * where each one ends up: its mesh name and address, the device store, MeshAppState's beans and
 * the page's texts. setUp builds the mesh and launches main. openAddPage() keeps the page's
 * ActivityController in page, so close() can drive its lifecycle. Several tests close the page
 * mid-add and check that late cloud answers are kept or dropped while the page finishes.
 */
package com.braralor.Blueview.ui.fragment.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.MeshSimulator;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.TuyaBlueMesh;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import unnamed.DeviceInfo2;
import unnamed.DeviceStore;
import unnamed.MeshAppState;

/**
 * The add-lights page (FourActivity page 4), opened with the home screen's add button on a cloud
 * mesh that already holds light 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAddDeviceFragmentTest {
    /**
     * Created in setUp. Its localName is the mesh name that added lights must take.
     */
    private Mesh mesh;
    private MainActivity main;
    /**
     * Set by openAddPage(). close() uses it to run the page's pause, stop and destroy.
     */
    private ActivityController<FourActivity> page;

    @Before
    public void setUp() {
        mesh = AppFixture.cloudHome();
        AppFixture.addCloudLight(mesh, 1, 0xA001);
        main = AppFixture.launchToMain();
    }

    @Test
    public void addsFactoryFreshLightsToTheMeshTheCloudAndTheStore() {
        MeshSimulator.Light a = factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        MeshSimulator.Light b = factoryLight("A4:C1:38:00:01:02", MeshSimulator.FACTORY_PASSWORD);
        FourActivity add = openAddPage();
        // Light 1 holds address 1, so a takes 2 and b takes 3, the next free addresses in order.
        AppFixture.idle(4000);
        assertEquals(mesh.localName, a.meshName);
        assertEquals(3, b.meshAddress);
        assertTrue(DeviceStore.getInstance().isNameUsed("RGBCW-3"));
        // MeshAppState's bean at address 3 carries the cloud device id given to b.
        assertEquals("we01a4c138000102", MeshAppState.deviceBeans.get(3).devId);
        List<String> texts = AppFixture.texts(add.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2", "RGBCW-2", "RGBCW-3")));
        // After the long wait the page asks whether to continue adding, and OK closes it.
        AppFixture.idle(10000);
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.continue_add), ((TextView) more.findViewById(R.id.custom_dialog_tip_message)).getText().toString());
        more.findViewById(R.id.add_new_device_ok).performClick();
        assertTrue(add.isFinishing());
        // A newly added cloud device makes the home screen show the refresh reminder.
        assertEquals(View.VISIBLE, reminderOnResume());
        // Settings -> Networks refreshes every network from the cloud, so the reminder goes.
        main.findViewById(R.id.enter_setting).performClick();
        SecondActivity settings = AppFixture.follow(main, SecondActivity.class);
        settings.findViewById(R.id.enter_network_setting).performClick();
        AppFixture.follow(settings, ThirdContentActivity.class);
        AppFixture.idle(1500);
        assertEquals(View.GONE, reminderOnResume());
    }

    /** The home screen's refresh reminder once the user is back on it. */
    private int reminderOnResume() {
        // Resuming main stands in for the user returning. The wait lets the screen update before
        // the reminder's visibility is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppFixture.idle(1500);
        return main.findViewById(R.id.refresh_data_reminder).getVisibility();
    }

    @Test
    public void reportsAFailedUpdateAndScansOn() {
        // A password other than the factory one makes this light's update fail.
        MeshSimulator.Light stubborn = factoryLight("A4:C1:38:00:01:01", "0000");
        FourActivity add = openAddPage();
        AppFixture.idle(700);
        assertEquals(add.getString(R.string.add_dev_fail), ((TextView) add.findViewById(R.id.current_status)).getText().toString());
        // Once the password matches, the scan that is still running picks the light up and it
        // joins the mesh.
        stubborn.password = MeshSimulator.FACTORY_PASSWORD;
        AppFixture.idle(2000);
        assertEquals(mesh.localName, stubborn.meshName);
    }

    @Test
    public void refusesAFullNetwork() {
        // Fills addresses 2 through 0xFE, 253 beans, which with light 1 makes 254 devices. The
        // page must then refuse to add more.
        for (int address = 2; address < 0xFF; address++) {
            DeviceInfo2 device = new DeviceInfo2();
            device.meshAddress = address;
            MeshAppState.deviceBeans.put(address, device);
        }
        MeshSimulator.Light light = factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        FourActivity add = openAddPage();
        AppFixture.idle(700);
        assertEquals("sorry,you had 256 device,can not add anymore", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The light is left untouched, still on the factory name.
        assertEquals(MeshSimulator.FACTORY_NAME, light.meshName);
    }

    @Test
    public void addsAControllerAtItsFixedAddressAndScansOn() {
        MeshSimulator.Light controller = factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        // These two values make the simulated light a controller. It must be placed at 255, not at
        // the next free address.
        controller.productUUID = 0x20;
        controller.meshUUID = 529;
        FourActivity add = openAddPage();
        AppFixture.idle(700);
        assertEquals(255, controller.meshAddress);
        // A light found afterwards still takes address 2, so the controller did not use up a low
        // address.
        MeshSimulator.Light light = factoryLight("A4:C1:38:00:01:02", MeshSimulator.FACTORY_PASSWORD);
        AppFixture.idle(1500);
        assertEquals(mesh.localName, light.meshName);
        List<String> texts = AppFixture.texts(add.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2", "Controller-255", "RGBCW-2")));
        assertTrue(DeviceStore.getInstance().isNameUsed("Controller-255"));
    }

    @Test
    public void keepsALightWhoseCloudAddAnswersAfterThePageClosed() {
        factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        openAddPage();
        closeOnceMoved();
        AppFixture.idle(2000);
        // The cloud add answers after close(), and its result is still stored as RGBCW-2 at
        // address 2.
        assertEquals("RGBCW-2", MeshAppState.deviceBeans.get(2).name);
    }

    @Test
    public void closesQuietlyWhenTheCloudRefusesALightAfterThePageClosed() {
        MeshSimulator.Light light = factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        openAddPage();
        // Removing the mesh in the cloud first makes the pending cloud add fail once the page has
        // closed.
        removeMeshInCloud();
        closeOnceMoved();
        AppFixture.idle(2000);
        // The light has already moved into the mesh, but no device bean is kept for it.
        assertEquals(mesh.localName, light.meshName);
        assertNull(MeshAppState.deviceBeans.get(2));
    }

    @Test
    public void closesQuietlyWhenTheRenameFailsAfterThePageClosed() {
        factoryLight("A4:C1:38:00:01:01", MeshSimulator.FACTORY_PASSWORD);
        openAddPage();
        // Runs main-looper tasks one at a time and stops as soon as RGBCW-2 is stored, so the page
        // closes while the later steps are still pending.
        while (!DeviceStore.getInstance().isNameUsed("RGBCW-2")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        close();
        removeMeshInCloud();
        AppFixture.idle(2000);
        // The rename failing after close must still leave the page finishing.
        assertTrue(page.get().isFinishing());
    }

    /** Closes the page as soon as a light has moved into the mesh, while its cloud add is under way. */
    private void closeOnceMoved() {
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", new EventListener<String>() {
            @Override
            public void performed(Event<String> event) {
                // Removes itself before closing, so close() runs only once even if more update
                // events follow.
                SmartMeshApplication.getApp().removeEventListener(this);
                close();
            }
        });
    }

    private void close() {
        page.get().findViewById(R.id.ll_back_view).performClick();
        // Robolectric does not run the lifecycle after finish() by itself, so the controller
        // drives pause, stop and destroy.
        page.pause().stop().destroy();
    }

    /** The network is removed in the cloud, as another phone of the account may remove it. */
    private void removeMeshInCloud() {
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).removeMesh(AppFixture.succeeds());
    }

    private static MeshSimulator.Light factoryLight(String mac, String password) {
        // Each light starts with the factory mesh name. Only the MAC and the password vary between
        // tests.
        MeshSimulator.Light light = new MeshSimulator.Light(mac, 0x04, 0xA001, MeshSimulator.FACTORY_NAME, password, 0);
        MeshSimulator.lights().add(light);
        return light;
    }

    private FourActivity openAddPage() {
        main.findViewById(R.id.add_device).performClick();
        // Kept in page so that tests can later close and destroy it.
        page = AppFixture.following(main, FourActivity.class);
        return page.get();
    }
}
