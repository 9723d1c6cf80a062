package unnamed;

import com.telink.bluetooth.light.DeviceInfo;

/**
 * What TelinkLightService.updateMesh moves a scanned light with: from the factory mesh into the
 * local one, at deviceInfo.meshAddress.
 */
public class MeshUpdateParams {
    public String factoryName;
    public String factoryPassword;
    public String localName;
    public String password;
    public DeviceInfo deviceInfo;

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public void setFactoryPassword(String factoryPassword) {
        this.factoryPassword = factoryPassword;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
