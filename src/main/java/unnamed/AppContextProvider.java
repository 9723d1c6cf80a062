/*
 * Gives the application context and converts colour presets between a SparseArray and JSON text,
 * an object whose keys are the decimal positions. fromJson reads what toJson writes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.Blueview.application.SmartMeshApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application context, and the JSON form of colour presets (an object keyed by position).
 */
public class AppContextProvider {

    public static Context getAppContext() {
        return SmartMeshApplication.getApp();
    }

    /**
     * An empty array for a missing or empty text.
     */
    public static SparseArray<ColorPresetBean> fromJson(String json) {
        SparseArray<ColorPresetBean> presets = new SparseArray<>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = JSON.parseObject(json);
            for (String key : object.keySet()) {
                // Every key must be a decimal number, or parseInt throws. Example: {"2":{...}}
                // puts that preset in slot 2.
                presets.put(Integer.parseInt(key), object.getObject(key, ColorPresetBean.class));
            }
        }
        return presets;
    }

    public static String toJson(SparseArray<ColorPresetBean> presets) {
        Map<String, ColorPresetBean> map = new LinkedHashMap<>();
        // A null array gives "{}". Keys are written in keyAt order, which is ascending in a
        // SparseArray.
        for (int i = 0; presets != null && i < presets.size(); i++) {
            map.put(Integer.toString(presets.keyAt(i)), presets.valueAt(i));
        }
        return JSON.toJSONString(map);
    }
}
