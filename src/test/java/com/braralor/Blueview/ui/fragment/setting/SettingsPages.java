package com.braralor.Blueview.ui.fragment.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.widget.ImageView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.LauncherActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceInfo2;
import unnamed.DeviceStore;

/** The way from the app's start to the settings and their pages. */
final class SettingsPages {
    private SettingsPages() {
    }

    /** AppFixture.launchToMain, keeping the home screen's controller to come back to it. */
    static ActivityController<MainActivity> launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppFixture.idle(1500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppFixture.idle(3000);
        return main;
    }

    /** The settings gear on the home screen. */
    static SecondActivity openSettings(MainActivity main) {
        main.findViewById(R.id.enter_setting).performClick();
        return AppFixture.follow(main, SecondActivity.class);
    }

    /** The home screen's gear, then the settings row rowId. */
    static ThirdContentActivity open(MainActivity main, int rowId) {
        SecondActivity settings = openSettings(main);
        settings.findViewById(rowId).performClick();
        return AppFixture.follow(settings, ThirdContentActivity.class);
    }

    /** A light the app already knows in this cloud mesh, as an earlier sync stored it. */
    static void storeLight(Mesh mesh, int meshAddress, String name) {
        DeviceInfo2 device = new DeviceInfo2();
        device.meshAddress = meshAddress;
        device.name = name;
        device.deviceType = 0xA001;
        device.groups = new SparseArray<>();
        DeviceStore.getInstance().loadDevices(mesh.netId);
        DeviceStore.getInstance().saveDevice(device);
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
