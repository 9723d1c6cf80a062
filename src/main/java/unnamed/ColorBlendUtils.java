package unnamed;

import android.support.v4.graphics.ColorUtils;

public class ColorBlendUtils {

    /**
     * The colour fraction of the way from one ARGB colour to another: 0 gives from, 1 gives to.
     */
    public static int blend(int from, int to, float fraction) {
        return ColorUtils.blendARGB(from, to, fraction);
    }
}
