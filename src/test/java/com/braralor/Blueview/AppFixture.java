package com.braralor.Blueview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.LauncherActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.telink.bluetooth.light.MeshSimulator;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountInfoStore;
import unnamed.AlarmDataStore;
import unnamed.DeviceAddressFormatter;
import unnamed.DeviceInfo2;
import unnamed.DeviceInfoBean;
import unnamed.DeviceStore;
import unnamed.DeviceTypeHelper;
import unnamed.MeshAppState;
import unnamed.MeshNameGenerator;

/**
 * Puts the app where a returning user left it (account signed in, networks stored, lights in
 * range of the simulated mesh) and starts it from LauncherActivity, as the phone would.
 */
public final class AppFixture {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret12";
    public static final String COUNTRY = "86";

    private AppFixture() {
    }

    /** Clean stand-ins and app state (the app's static state outlives a test's application); Bluetooth on. */
    public static void reset() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeshSimulator.reset();
        TuyaCloud.reset();
        MeshAppState.getInstance().setCurrentMesh(null);
        MeshAppState.getInstance().setSelectedIndex(-1);
        MeshAppState.meshes = null;
        MeshAppState.deviceBeans = null;
        MeshAppState.groupBeans = null;
        MeshAppState.blueMesh = null;
        MeshAppState.currentActivity = null;
        MeshAppState.mainHandler = null;
        MeshAppState.initialized = false;
        MeshAppState.voiceEnabled = true;
        MeshAppState.activityStack.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** A cloud call's callback that fails the test on an error. */
    public static IResultCallback succeeds() {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess() {
            }
        };
    }

    /** An account made earlier and signed in, stored the way LoginActivity stores it. */
    public static void signIn() {
        TuyaUser.getUserInstance().registerAccountWithEmail(COUNTRY, EMAIL, PASSWORD, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        DeviceInfoBean account = new DeviceInfoBean();
        account.uuid = COUNTRY;
        account.deviceId = EMAIL;
        account.macAddress = PASSWORD;
        AccountInfoStore.saveAccountInfo(account);
    }

    /** A returning user (reset(), signIn()) whose last network is the cloud mesh "Home". */
    public static Mesh cloudHome() {
        reset();
        signIn();
        return useCloudMesh("Home");
    }

    /** The local mesh "Fulife", stored and last used. */
    public static Mesh useLocalMesh() {
        Mesh mesh = newMesh("local_net_id", "Fulife", "Fulife");
        return remember(mesh);
    }

    /** A cloud mesh made in the vendor cloud, stored and last used. */
    public static Mesh useCloudMesh(String netName) {
        final List<BlueMeshBean> made = new ArrayList<>();
        TuyaBlueMesh.getMeshInstance().createBlueMesh(netName, new IBlueMeshCreateCallback() {
            @Override
            public void onSuccess(BlueMeshBean bean) {
                made.add(bean);
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError(msg);
            }
        });
        idle();
        return remember(newMesh(made.get(0).getMeshId(), netName, MeshNameGenerator.generateLocalName()));
    }

    private static Mesh newMesh(String netId, String netName, String localName) {
        Mesh mesh = new Mesh();
        mesh.mGateWayArray = new SparseArray<>();
        mesh.netId = netId;
        mesh.netName = netName;
        mesh.localName = localName;
        mesh.password = MeshNameGenerator.generatePassword(localName);
        mesh.factoryName = "Fulife";
        mesh.factoryPassword = "2846";
        return mesh;
    }

    private static Mesh remember(Mesh mesh) {
        AlarmDataStore.getInstance().saveMesh(mesh);
        AccountInfoStore.setCurrentNetId(mesh.netId);
        AccountInfoStore.setLastMeshId(mesh.netId);
        return mesh;
    }

    /** A light of the given type in range, already in the mesh at that address. */
    public static MeshSimulator.Light addLight(Mesh mesh, int meshAddress, int type) {
        MeshSimulator.Light light = new MeshSimulator.Light(String.format("A4:C1:38:00:00:%02X", meshAddress),
                0x04, type, mesh.localName, mesh.password, meshAddress);
        MeshSimulator.lights().add(light);
        return light;
    }

    /** Starts the app at LauncherActivity and follows it to MainActivity, connected. */
    public static MainActivity launchToMain() {
        return launchMain().get();
    }

    /** launchToMain, keeping MainActivity's controller to pause and resume it. */
    public static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> main = startApp(MainActivity.class);
        idle(3000);
        return main;
    }

    /** Starts the app at LauncherActivity and follows it, after its delay, to the screen of type cls. */
    public static <T extends Activity> ActivityController<T> startApp(Class<T> cls) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(1500);
        return following(launcher, cls);
    }

    /** Builds and shows the activity that from started last, which must be of type cls. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return following(from, cls).get();
    }

    /** follow, keeping the activity's controller. */
    public static <T extends Activity> ActivityController<T> following(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but started " + next);
        }
        ActivityController<T> activity = Robolectric.buildActivity(cls, next).setup();
        idle();
        return activity;
    }

    /** The texts of every TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A light in range and in the cloud mesh, stored as the add-lights page stores it. */
    public static DeviceInfo2 addCloudLight(Mesh mesh, int meshAddress, int type) {
        MeshSimulator.Light light = addLight(mesh, meshAddress, type);
        String devId = "we01" + light.mac.replace(":", "").toLowerCase();
        TuyaBlueMesh.newBlueMeshInstance(mesh.netId).addSubDev(devId, DeviceAddressFormatter.format(meshAddress),
                DeviceTypeHelper.toProductId(type), "1.0", new IAddSubDevCallback() {
                    @Override
                    public void onSuccess(BlueMeshSubDevBean bean) {
                    }

                    @Override
                    public void onError(String code, String error) {
                        throw new AssertionError(error);
                    }
                });
        idle();
        DeviceInfo2 device = storeDevice(mesh, meshAddress, type, "light-" + meshAddress);
        device.devId = devId;
        device.save();
        return device;
    }

    /** A device the app already knows in this mesh, stored as adding it or an earlier sync stored it. */
    public static DeviceInfo2 storeDevice(Mesh mesh, int meshAddress, int type, String name) {
        DeviceInfo2 device = new DeviceInfo2();
        device.meshAddress = meshAddress;
        device.deviceType = type;
        device.name = name;
        DeviceStore.getInstance().loadDevices(mesh.netId);
        DeviceStore.getInstance().saveDevice(device);
        return device;
    }

    /** The first visible TextView under root that shows this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the list item (a RecyclerView child) that shows this text, as a finger would. */
    public static void longPressItem(View root, String text) {
        View item = find(root, text);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performLongClick();
        idle();
    }
}
