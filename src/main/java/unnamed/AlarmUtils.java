package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: preferences and language, screen and feedback, alarms, colours, device types and
 * addresses.
 */
public class AlarmUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ProgressDialog loading;

    /**
     * The int stored in preferences file under key, or -1 when there is none.
     */
    public static int getInt(String file, String key) {
        return SmartMeshApplication.getApp().getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void putInt(String file, String key, int value) {
        SmartMeshApplication.getApp().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static Locale getLocale() {
        return SmartMeshApplication.getApp().getResources().getConfiguration().locale;
    }

    /**
     * Switches res and the application's resources to "chinese" (zh_CN), "hongkong" (zh_TW),
     * "nederland" (nl_BE) or "english".
     */
    public static void setLanguage(Resources res, String name) {
        Locale locale;
        if ("chinese".equals(name)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("hongkong".equals(name)) {
            locale = Locale.TAIWAN;
        } else if ("nederland".equals(name)) {
            locale = new Locale("nl", "BE");
        } else {
            locale = Locale.ENGLISH;
        }
        Resources[] all = new Resources[]{res, SmartMeshApplication.getApp().getResources()};
        for (Resources r : all) {
            Configuration config = r.getConfiguration();
            config.setLocale(locale);
            r.updateConfiguration(config, r.getDisplayMetrics());
        }
    }

    public static float dpToPx(double dp) {
        return (float) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows a short toast from any thread.
     */
    public static void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SmartMeshApplication.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(SmartMeshApplication.getApp().getString(resId));
    }

    /**
     * Shows a progress dialog over MeshAppState.currentActivity until hideLoading.
     */
    public static void showLoading() {
        Activity activity = MeshAppState.currentActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hideLoading();
        loading = new ProgressDialog(activity);
        loading.setCanceledOnTouchOutside(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static void shake(View view) {
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    /**
     * Ignores further taps on view for half a second.
     */
    public static void throttle(final View view) {
        if (!view.isEnabled()) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Lets a call through when at least the interval has passed since the last one let through.
     */
    public static class ClickThrottle {
        private final long interval;
        private long last;

        public ClickThrottle(long intervalMs) {
            interval = intervalMs;
            last = -intervalMs;
        }

        public boolean tryAcquire() {
            long now = SystemClock.uptimeMillis();
            if (now - last < interval) {
                return false;
            }
            last = now;
            return true;
        }
    }

    /**
     * A one-shot alarm whose time has passed.
     */
    public static boolean isExpired(AlarmBean alarm) {
        return alarm.timeMillis < System.currentTimeMillis();
    }

    /**
     * Seven entries, entry i is 1 when bit i of the week mask is set (i as in R.array.week_data).
     */
    public static int[] toWeekArray(int repeatWeek) {
        int[] days = new int[7];
        for (int i = 0; i < days.length; i++) {
            days[i] = (repeatWeek >> i) & 1;
        }
        return days;
    }

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Last byte of the alarm command: 0 for no music, tune n (from 0) as n + 1.
     */
    public static byte getMusicIndex(int index) {
        return (byte) (index + 1);
    }

    /**
     * Hue 0..360, saturation and brightness 0..1 of an RGB colour (0..255 each).
     */
    public static float[] rgbToHsb(int red, int green, int blue) {
        float[] hsb = new float[3];
        Color.RGBToHSV(red, green, blue, hsb);
        return hsb;
    }

    /**
     * The more-function tiles for a light type, with SixthActivity's page types: colour lights
     * (0xA0..0xA3) get every page, white lights (0xA4..0xA6) breath, day and night and alarms.
     */
    public static List<FunctionItem> getFunctionItems(int deviceType) {
        List<FunctionItem> items = new ArrayList<>();
        int channel = deviceType >> 8;
        if (channel < 0xA0 || channel > 0xA6) {
            return items;
        }
        items.add(new FunctionItem(R.drawable.icon_function_breath, R.string.breath_mode, 0));
        if (channel <= 0xA3) {
            items.add(new FunctionItem(R.drawable.icon_function_camera, R.string.camera_color, 1));
            items.add(new FunctionItem(R.drawable.icon_function_music, R.string.music, 2));
            items.add(new FunctionItem(R.drawable.icon_function_shake, R.string.shake_dance, 3));
            items.add(new FunctionItem(R.drawable.icon_function_baby, R.string.teach_baby_color, 4));
            items.add(new FunctionItem(R.drawable.icon_function_pinch, R.string.pinch_bomb, 5));
        }
        items.add(new FunctionItem(R.drawable.icon_function_day_night, R.string.day_and_night, 6));
        items.add(new FunctionItem(R.drawable.icon_function_alarm, R.string.alarm, 7));
        return items;
    }

    /**
     * The lowest device address 1..254 not in devices, or -1 when all are taken.
     */
    public static int findFreeAddress(SparseArray<DeviceInfo2> devices) {
        for (int address = 1; address < 0xFF; address++) {
            if (devices == null || devices.get(address) == null) {
                return address;
            }
        }
        return -1;
    }

    /**
     * The device type a product id stands for (see DeviceTypeHelper.toProductId), 0xA0FF when
     * it names none.
     */
    public static int productToType(String productId) {
        if (productId != null && productId.matches("[0-9a-f]{4}")) {
            return Integer.parseInt(productId, 16);
        }
        return 0xA0FF;
    }
}
