/*
 * A mesh group's address, name, member addresses, state, status, Tuya handle and IDs; sync code
 * stores each member address as both key and value.
 */
package unnamed;

import android.util.SparseArray;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;

public class GroupBean {
	public int groupAddress;
	public SparseArray<Integer> deviceAddresses;
	public String groupName;
	public DeviceStateBean deviceState;
	public int status;
	public ITuyaBlueMeshGroup tuyaGroup;
	public long groupId;
	public int localId;
	public DeviceStateBean dayNightBean;
}
