package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * The signed-in account and the app's small settings, in SharedPreferences, one key per value.
 * The account is a DeviceInfoBean: uuid country code, productKey country name, deviceId account,
 * macAddress password, deviceName nickname.
 */
public class AccountInfoStore {

    private static SharedPreferences prefs() {
        return AppContextProvider.getAppContext().getSharedPreferences("account_info", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void putFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveAccountInfo(DeviceInfoBean info) {
        put("account", JSON.toJSONString(info));
    }

    /**
     * An empty record when no account is stored.
     */
    public static DeviceInfoBean getAccountInfo() {
        String json = get("account");
        return json == null ? new DeviceInfoBean() : JSON.parseObject(json, DeviceInfoBean.class);
    }

    public static void setUid(String uid) {
        put("uid", uid);
    }

    public static void setToken(String token) {
        put("token", token);
    }

    public static void setAppName(String appName) {
        put("app_name", appName);
    }

    public static void setLanguage(String language) {
        put("language", language);
    }

    public static void setRemoteMode(boolean remoteMode) {
        putFlag("remote_mode", remoteMode);
    }

    public static void setDeviceAdded(boolean added) {
        putFlag("device_added", added);
    }

    public static void setDeviceDeleted(boolean deleted) {
        putFlag("device_deleted", deleted);
    }

    /**
     * A device was added or deleted, so the home screen asks for a refresh.
     */
    public static boolean isRefreshNeeded() {
        return prefs().getBoolean("device_added", false) || prefs().getBoolean("device_deleted", false);
    }

    /**
     * The mesh in use, read after a login.
     */
    public static void setCurrentNetId(String netId) {
        put("current_net_id", netId);
    }

    public static String getCurrentNetId() {
        return get("current_net_id");
    }

    /**
     * The mesh last used, reopened at start.
     */
    public static void setLastMeshId(String netId) {
        put("last_mesh_id", netId);
    }

    public static String getLastMeshId() {
        return get("last_mesh_id");
    }

    /**
     * The mesh the network mode screen logs into; null before one is set.
     */
    public static void setNetId(String netId) {
        put("net_id", netId);
    }

    public static String getNetId() {
        return get("net_id");
    }

    public static String getColorPresets0() {
        return get("color_presets_0");
    }

    public static String getColorPresets1() {
        return get("color_presets_1");
    }

    public static String getColorPresets2() {
        return get("color_presets_2");
    }

    public static String getColorPresets3() {
        return get("color_presets_3");
    }

    public static String getColorPresets4() {
        return get("color_presets_4");
    }

    public static String getColorPresets5() {
        return get("color_presets_5");
    }

    public static String getColorPresets6() {
        return get("color_presets_6");
    }

    public static void setColorPresets0(String json) {
        put("color_presets_0", json);
    }

    public static void setColorPresets1(String json) {
        put("color_presets_1", json);
    }

    public static void setColorPresets2(String json) {
        put("color_presets_2", json);
    }

    public static void setColorPresets3(String json) {
        put("color_presets_3", json);
    }

    public static void setColorPresets4(String json) {
        put("color_presets_4", json);
    }

    public static void setColorPresets5(String json) {
        put("color_presets_5", json);
    }

    public static void setColorPresets6(String json) {
        put("color_presets_6", json);
    }
}
