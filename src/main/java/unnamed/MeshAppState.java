/*
 * Process-wide state for the app's meshes: static maps of meshes, devices and groups, the current
 * activity and handler, and fixed tables of view, colour and temperature resources. A lazily
 * created singleton holds the chosen mesh and selection. initCurrentMesh then opens that mesh's
 * Tuya instance and loads its devices and groups into the static maps, so setCurrentMesh must be
 * called first. Colour presets live in seven numbered slots, which this class converts to and from
 * JSON through the account store.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.utils.UIConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局状态
 */

public class MeshAppState {

    public final static String TAG = "nb";

    //默认设备列表
    public static SparseArray<DeviceInfo2> deviceBeans;
    /**
     * initCurrentMesh replaces both this and deviceBeans with the stores' maps for the current
     * mesh; MeshSyncManager creates empty ones if they are still null.
     */
    public static SparseArray<GroupBean> groupBeans;
    /**
     * Null when the current mesh's local name is "Fulife"; otherwise a Tuya mesh instance for its
     * netId.
     */
    public static ITuyaBlueMesh blueMesh;//mesh网络
    /**
     * Keyed by netId; loadMeshes replaces the whole map.
     */
    public static Map<String, Mesh> meshes;
    public static Activity currentActivity;
    public static Handler mainHandler;
    public static boolean initialized;
    public static boolean voiceEnabled = true;
    public static boolean busy;
    /**
     * Seven control icon view IDs, aligned by index with ctrlTextIds; the extended pair adds an
     * eighth slot.
     */
    public static int[] ctrlIconIds = new int[]{
            R.id.iv_ctrl_1,
            R.id.iv_ctrl_2,
            R.id.iv_ctrl_3,
            R.id.iv_ctrl_4,
            R.id.iv_ctrl_5,
            R.id.iv_ctrl_6,
            R.id.iv_ctrl_7,
    };
    public static int[] ctrlTextIds = new int[]{
            R.id.tv_ctrl_1,
            R.id.tv_ctrl_2,
            R.id.tv_ctrl_3,
            R.id.tv_ctrl_4,
            R.id.tv_ctrl_5,
            R.id.tv_ctrl_6,
            R.id.tv_ctrl_7,
    };

    public static int[] ctrlIconIdsExtended = new int[]{
            R.id.iv_ctrl_1,
            R.id.iv_ctrl_2,
            R.id.iv_ctrl_3,
            R.id.iv_ctrl_4,
            R.id.iv_ctrl_5,
            R.id.iv_ctrl_6,
            R.id.iv_ctrl_7,
            R.id.iv_ctrl_8,
    };
    public static int[] ctrlTextIdsExtended = new int[]{
            R.id.tv_ctrl_1,
            R.id.tv_ctrl_2,
            R.id.tv_ctrl_3,
            R.id.tv_ctrl_4,
            R.id.tv_ctrl_5,
            R.id.tv_ctrl_6,
            R.id.tv_ctrl_7,
            R.id.tv_ctrl_8,
    };

    /**
     * Seven swatches in the same order as colorValues and colorNameIds.
     */
    public static final int[] colorIcons = new int[]{
            R.drawable.icon_color_red,
            R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow,
            R.drawable.icon_color_green,
            R.drawable.icon_color_cyan,
            R.drawable.icon_color_blue,
            R.drawable.icon_color_purple,
    };

    /**
     * Two rows of eight. In the first seven positions the second row is one minus the first (0.3
     * pairs with 0.7), and both rows end in 0.0.
     */
    public static final double[][] colorCurves = new double[][]{
            {0.0, 0.3, 0.45, 0.6, 0.75, 0.9, 1.0, 0.0},
            {1.0, 0.7, 0.55, 0.4, 0.25, 0.1, 0.0, 0.0}
    };

    /** The colour presets' default colours, parallel to colorNameIds. */
    public static final int[] colorValues = new int[]{
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8000FF
    };

    public static final int[] colorNameIds = new int[]{
            R.string.color_red,
            R.string.color_orange,
            R.string.color_yellow,
            R.string.color_green,
            R.string.color_cyan,
            R.string.color_blue,
            R.string.color_purple
    };

    /**
     * Seven entries, aligned by index with temperatureNameIds.
     */
    public static final int[] temperatureIcons = new int[]{
            R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k,
            R.drawable.icon_temperature_6000k,
    };

    public static final int[] temperatureNameIds = new int[]{
            R.string.temperature_3000k,
            R.string.temperature_3500k,
            R.string.temperature_4000k,
            R.string.temperature_4500k,
            R.string.temperature_5000k,
            R.string.temperature_5500k,
            R.string.temperature_6000k,
    };

    /**
     * Keyed by activity name, so putting a second activity under the same name replaces the first.
     */
    public static Map<String, BaseActivity> activityStack = new HashMap<>();
    public UIConfig uiConfig = new UIConfig();

    private static MeshAppState uniqueInstance;
    private static MeshSettings settings;
    private Mesh currentMesh;
    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    /**
     * Creates the settings once, under a lock on MeshSettings.class. The context only matters on
     * the first call; later calls return the same object.
     */
    public static MeshSettings getSettings(Context context) {
        synchronized(MeshSettings.class) {
            if (settings == null)
                settings = new MeshSettings(context);
        }
        return settings;
    }

    /**
     * Replaces meshes with the map loaded from the store.
     */
    public void loadMeshes() {
        meshes = AlarmDataStore.getInstance().loadMeshes();
    }

    public void initCurrentMesh() {
        // Needs setCurrentMesh first: a null current mesh or a null localName throws here.
        Mesh mesh = getCurrentMesh();
        if(!mesh.localName.equals("Fulife")){
            MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
        }else{
            MeshAppState.blueMesh = null;
        }
        // Devices and groups are loaded into the stores before their maps are read, so the static
        // fields get this mesh's data.
        DeviceStore.getInstance().loadDevices(mesh.netId);
        GroupStorage.getInstance().loadGroups(mesh.netId);
        MeshAppState.groupBeans = GroupStorage.getInstance().getGroups();
        MeshAppState.deviceBeans = DeviceStore.getInstance().getDeviceMap();
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both creating it.
     */
    public static MeshAppState getInstance() {
        if (uniqueInstance == null) {
            synchronized (MeshAppState.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MeshAppState();
                }
            }
        }
        return uniqueInstance;
    }

    public Mesh getCurrentMesh() {
        return this.currentMesh;
    }

    public void setCurrentMesh(Mesh mesh) {
        this.currentMesh = mesh;
    }

    public boolean hasNoMesh() {
        return currentMesh == null;
    }

    public static void putActivity(BaseActivity activity, String activityName){
        activityStack.put(activityName, activity);
    }

    public static void removeActivity(String activityName){
        activityStack.remove(activityName);
    }

    /**
     * Slots 0 to 6 each read their own stored JSON; any other index returns null.
     */
    public static SparseArray<ColorPresetBean> loadColorPresets(int index) {
        SparseArray<ColorPresetBean> presets = null;
        switch (index) {
            case 0:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets0());
                break;
            case 1:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets1());
                break;
            case 2:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets2());
                break;
            case 3:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets3());
                break;
            case 4:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets4());
                break;
            case 5:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets5());
                break;
            case 6:
                presets = AppContextProvider.fromJson(AccountInfoStore.getColorPresets6());
                break;
        }
        return presets;
    }

    /**
     * Serializes first, then writes to slot 0 to 6; for any other index the JSON is built but not
     * stored.
     */
    public static void saveColorPresets(SparseArray<ColorPresetBean> sparseArray, int index) {
        String json = AppContextProvider.toJson(sparseArray);
        switch (index) {
            case 0:
                AccountInfoStore.setColorPresets0(json);
                break;
            case 1:
                AccountInfoStore.setColorPresets1(json);
                break;
            case 2:
                AccountInfoStore.setColorPresets2(json);
                break;
            case 3:
                AccountInfoStore.setColorPresets3(json);
                break;
            case 4:
                AccountInfoStore.setColorPresets4(json);
                break;
            case 5:
                AccountInfoStore.setColorPresets5(json);
                break;
            case 6:
                AccountInfoStore.setColorPresets6(json);
                break;
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The mesh counts as local only when its netId is "local_net_id". This needs a current mesh,
     * or it throws.
     */
    public boolean isRemoteNet() {
        return !"local_net_id".equals(MeshAppState.getInstance().getCurrentMesh().netId);
    }
}
