package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.Blueview.application.SmartMeshApplication;

import java.util.Map;

/**
 * What the voice module reads: spoken names to device and group addresses, and the last
 * recognised text, whose command saveResult sends.
 */
public class VoiceDataStore {

    private static SharedPreferences preferences() {
        return SmartMeshApplication.getApp().getSharedPreferences("voice_data", Context.MODE_PRIVATE);
    }

    public static void saveDeviceInfo(Map<String, Integer> nameToAddress) {
        preferences().edit().putString("device_info", JSON.toJSONString(nameToAddress)).apply();
    }

    /**
     * Stores the recognised text, then carries out the command it speaks to the saved name it
     * contains (the longest): 调成/调为 and a preset colour name, 关闭/关 or 打开/开. A text with no
     * saved name or no action sends nothing, nor does any while the settings' voice switch is off.
     */
    public static void saveResult(String text) {
        preferences().edit().putString("result", text).apply();
        if (!MeshAppState.voiceEnabled) {
            return;
        }
        JSONObject names = JSON.parseObject(preferences().getString("device_info", "{}"));
        String name = "";
        for (String key : names.keySet()) {
            if (text.contains(key) && key.length() > name.length()) {
                name = key;
            }
        }
        if (name.isEmpty()) {
            return;
        }
        int address = names.getIntValue(name);
        // The name itself may hold 开 or 关, so only the rest of the text is read for the action.
        String action = text.replace(name, "");
        for (int i = 0; i < MeshAppState.colorNameIds.length; i++) {
            String color = SmartMeshApplication.getApp().getString(MeshAppState.colorNameIds[i]);
            if (action.contains("调成" + color) || action.contains("调为" + color)) {
                int rgb = MeshAppState.colorValues[i];
                // As a preset tap on the control screen: no white channels, brightness kept, sync 0.
                DayNightCommands.sendCommand(address, (byte) 0xE2, new byte[]{0x09, (byte) Color.red(rgb),
                        (byte) Color.green(rgb), (byte) Color.blue(rgb), 0, 0, 0, 0, 0x07});
                return;
            }
        }
        if (action.contains("关")) {
            DayNightCommands.setSwitch(address, false);
        } else if (action.contains("开")) {
            DayNightCommands.setSwitch(address, true);
        }
    }
}
