package unnamed;

public class DeviceTypeUtils {

    /**
     * The sub type (low byte of the type) that every known light in the group shares, or
     * defaultType when the group is unknown, empty or mixed.
     */
    public static int getDeviceType(int groupAddress, int defaultType) {
        GroupBean group = MeshAppState.groupBeans == null ? null : MeshAppState.groupBeans.get(groupAddress);
        if (group == null || group.deviceAddresses == null || MeshAppState.deviceBeans == null) {
            return defaultType;
        }
        int subType = -1;
        for (int i = 0; i < group.deviceAddresses.size(); i++) {
            DeviceInfo2 device = MeshAppState.deviceBeans.get(group.deviceAddresses.keyAt(i));
            if (device == null) {
                continue;
            }
            if (subType != -1 && subType != (device.deviceType & 0xFF)) {
                return defaultType;
            }
            subType = device.deviceType & 0xFF;
        }
        return subType == -1 ? defaultType : subType;
    }
}
