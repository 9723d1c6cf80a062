/*
 * Tests cover a gateway light in a cloud mesh as it is reached from the home list. A long press on
 * an unconfigured gateway opens a reminder, which leads either to a Wi-Fi dialog and the binding
 * page or straight to the gateway page. setUp builds one cloud mesh with a gateway at address 5,
 * points the phone's Wi-Fi at HomeWiFi and launches MainActivity, so every test starts from that
 * home screen. The last two tests close screens while answers are still pending and check that no
 * page is opened.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import unnamed.AlarmDataStore;
import unnamed.DeviceInfo2;

/**
 * Gateways of a cloud mesh: the long press on the home list, the reminder, the Wi-Fi page
 * (ThirdContentActivity 13), the gateway page (FourActivity 3) and its firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayFragmentTest {
    /**
     * The fields are rebuilt in setUp for every test; gateway is the light at address 5 in mesh.
     */
    private Mesh mesh;
    private DeviceInfo2 gateway;
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() {
        mesh = AppFixture.cloudHome();
        // The light at address 5 is the gateway that every test presses or binds.
        gateway = AppFixture.addCloudLight(mesh, 5, 0xC101);
        // Wi-Fi is set before launch so the screens see HomeWiFi as the phone's network.
        connectPhoneTo("HomeWiFi");
        home = AppFixture.launchMain();
        main = home.get();
    }

    @Test
    public void bindsAnUnconfiguredGatewayToTheWifiThroughTheReminder() {
        SecondActivity reminder = longPress(SecondActivity.class);
        // Confirming the conditions opens a dialog prefilled with the phone's SSID, where a
        // password is typed and confirmed.
        reminder.findViewById(R.id.confirm_conditions).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals("HomeWiFi", ((TextView) wifi.findViewById(R.id.current_wifi)).getText().toString());
        ((EditText) wifi.findViewById(R.id.current_wifi_password)).setText("secret");
        wifi.findViewById(R.id.btn_confirm).performClick();
        ThirdContentActivity config = AppFixture.follow(reminder, ThirdContentActivity.class);
        config.findViewById(R.id.bind_gateway).performClick();
        // Idling lets the bind finish before the gateway page is followed.
        AppFixture.idle();
        FourActivity page = AppFixture.follow(config, FourActivity.class);
        assertTrue(AppFixture.texts(page.getWindow().getDecorView()).contains("HomeWiFi"));
        // Binding records the SSID in the stored mesh's gateway array under address 5.
        assertEquals("HomeWiFi", AlarmDataStore.getInstance().loadMeshes().get(mesh.netId).mGateWayArray.get(5).ssid);
        // Once the gateway is bound, a long press on it opens FourActivity directly instead of the
        // reminder.
        longPress(FourActivity.class);
    }

    @Test
    public void offersTheGatewaysOwnWifiWhenThePhoneIsOnIt() {
        // The phone is moved onto the gateway's own network before the press, which overrides the
        // HomeWiFi set in setUp.
        connectPhoneTo("blueview_ble_5");
        SecondActivity reminder = longPress(SecondActivity.class);
        reminder.findViewById(R.id.config_default_wifi).performClick();
        ThirdContentActivity config = AppFixture.follow(reminder, ThirdContentActivity.class);
        // That network's name is then offered as the gateway SSID.
        assertEquals("blueview_ble_5", ((TextView) config.findViewById(R.id.gateway_ssid)).getText().toString());
    }

    @Test
    public void bindsTheMeshGatewayFromTheSettings() {
        main.findViewById(R.id.enter_setting).performClick();
        SecondActivity settings = AppFixture.follow(main, SecondActivity.class);
        // The settings entry binds the mesh's gateway without a long press.
        settings.findViewById(R.id.set_gateway).performClick();
        ThirdContentActivity config = AppFixture.follow(settings, ThirdContentActivity.class);
        // The config page names the gateway light-5.
        assertEquals("light-5", ((TextView) config.findViewById(R.id.gateway_name)).getText().toString());
        config.findViewById(R.id.bind_gateway).performClick();
        AppFixture.idle();
        assertTrue(AppFixture.texts(AppFixture.follow(config, FourActivity.class).getWindow().getDecorView()).contains("HomeWiFi"));
    }

    @Test
    public void updatesTheGatewayFirmwareAndRetriesAfterAFailure() {
        SecondActivity reminder = longPress(SecondActivity.class);
        // Skipping configuration goes straight to the gateway page.
        reminder.findViewById(R.id.skip_config).performClick();
        FourActivity page = AppFixture.follow(reminder, FourActivity.class);
        page.findViewById(R.id.gateway_firmware_update).performClick();
        ActivityController<ThirdContentActivity> screen = AppFixture.following(page, ThirdContentActivity.class);
        ThirdContentActivity ota = screen.get();
        TextView start = ota.findViewById(R.id.startOta);
        // Removing the gateway from the cloud mesh makes the first update attempt fail, after
        // which the button reads retry.
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).removeMeshSubDev(gateway.devId, AppFixture.succeeds());
        start.performClick();
        AppFixture.idle(1000);
        assertEquals(ota.getString(R.string.retry), start.getText().toString());
        // Adding it back with address 0005 and the same type lets the retry go through, and any
        // error fails the test.
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).addSubDev(gateway.devId, "0005", "c101", "1.0", new IAddSubDevCallback() {
            @Override
            public void onSuccess(BlueMeshSubDevBean bean) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        AppFixture.idle();
        start.performClick();
        // Running a single main-looper task lets the intermediate updating label be seen before
        // idle completes the update.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(ota.getString(R.string.updating), start.getText().toString());
        AppFixture.idle();
        assertEquals(ota.getString(R.string.success), start.getText().toString());
        // The success button closes the screen, before the bar shows its success label.
        start.performClick();
        // Destroying the finished screen and then idling a second lets any delayed work run after
        // the screen is gone.
        assertTrue(ota.isFinishing());
        screen.pause().stop().destroy();
        AppFixture.idle(1000);
    }

    @Test
    public void anAnswerArrivingAfterTheHomeScreenClosedOpensNoPage() {
        View item = AppFixture.find(main.getWindow().getDecorView(), gateway.name);
        ((View) item.getParent().getParent()).performLongClick();
        home.pause().stop().destroy();
        AppFixture.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingTheReminderAtOnceIsSafe() {
        AppFixture.longPressItem(main.getWindow().getDecorView(), gateway.name);
        ActivityController<SecondActivity> reminder = AppFixture.following(main, SecondActivity.class);
        // Back is pressed and the reminder is destroyed at once, and a second of idling runs
        // whatever work it left pending.
        reminder.get().onBackPressed();
        reminder.pause().stop().destroy();
        AppFixture.idle(1000);
        assertTrue(reminder.get().isFinishing());
    }

    private static void connectPhoneTo(String ssid) {
        // Gives the phone a connection with the given SSID and an empty scan list.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        shadowOf(manager).setScanResults(new ArrayList<ScanResult>());
    }

    private <T extends Activity> T longPress(Class<T> next) {
        // Long-presses the gateway's item on the home list and follows the activity it opens,
        // which must be of the class the caller expects.
        AppFixture.longPressItem(main.getWindow().getDecorView(), gateway.name);
        return AppFixture.follow(main, next);
    }
}
