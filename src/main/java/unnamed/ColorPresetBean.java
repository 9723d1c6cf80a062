/*
 * One colour preset entry (value, name, number, time); MeshAppState loads and saves sparse arrays
 * of these per preset slot.
 */
package unnamed;

public class ColorPresetBean {
    public int colorValue;
    public String colorName;
    public int colorNumber;
    public long colorTime;

    @Override
    public String toString() {
        return "mColorValues:" + colorValue + ",mColorName:" + colorName + ",mColorNumber" + colorNumber + ",mColorTime" + colorTime;
    }
}
