package unnamed;

import android.graphics.Color;

/**
 * Colour picker values to colours.
 */
public class HsbConverter {

    /**
     * Hue 0..360, saturation and brightness 0..1 (HSB, the same as HSV).
     */
    public static class HsbToRgb {
        private final float[] hsb;

        public HsbToRgb(float hue, float saturation, float brightness) {
            hsb = new float[]{hue, saturation, brightness};
        }

        /**
         * The opaque RGB colour.
         */
        public int toRgb() {
            return Color.HSVToColor(hsb);
        }
    }
}
