/*
 * Extends DeviceInfo2 with an alias, model, tag and int-keyed child items, all empty rather than
 * null at creation.
 */
package unnamed;

import android.util.SparseArray;

public class DeviceDetailBean extends DeviceInfo2 {
    //设备数据声明

    public String alias = "";

    public String deviceModel = "";

    public String tag = "";

    public SparseArray<ItemIdBean> childItems = new SparseArray<>();

}
