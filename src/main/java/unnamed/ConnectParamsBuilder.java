/*
 * Factory methods, each returning a fresh parameter object with default field values for the
 * caller to fill in.
 */
package unnamed;

/**
 * Makes the parameter objects TelinkLightService takes.
 */
public class ConnectParamsBuilder {

    public static ConnectParams newConnectParams() {
        return new ConnectParams();
    }

    public static NotifyParams newNotifyParams() {
        return new NotifyParams();
    }

    public static MeshUpdateParams createMeshUpdateParams() {
        return new MeshUpdateParams();
    }
}
