package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.application.SmartMeshApplication;

import java.util.Map;

/**
 * What the voice module reads: spoken names to device and group addresses, and the last
 * recognised text.
 */
public class VoiceDataStore {

    private static SharedPreferences preferences() {
        return SmartMeshApplication.getApp().getSharedPreferences("voice_data", Context.MODE_PRIVATE);
    }

    public static void saveDeviceInfo(Map<String, Integer> nameToAddress) {
        preferences().edit().putString("device_info", JSON.toJSONString(nameToAddress)).apply();
    }

    public static void saveResult(String text) {
        preferences().edit().putString("result", text).apply();
    }
}
