/*
 * Robolectric tests of the SQLite-backed stores. DeviceStore and GroupStorage are singletons that
 * hold one network at a time: load a netId first, and later saves, look-ups and deletes act on
 * that network. Records written under one netId are invisible under another and come back intact,
 * with nested alarms and members, when the first netId is loaded again. Deleting the database file
 * leaves the stores empty but still writable. After the tables are dropped, deleteDevice and
 * saveMesh report -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.telink.bluetooth.light.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stores in SmartMesh.db: records per network, their nested alarms and members, the name and
 * address look-ups, the database deleted at logout, and the -1 of a failed write.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Builds a device with a fixed type, used as a plain light in these tests.
     */
    private static DeviceInfo2 light(int address, String name) {
        DeviceInfo2 device = new DeviceInfo2();
        device.meshAddress = address;
        device.name = name;
        device.deviceType = 0xA001;
        return device;
    }

    @Test
    public void devicesAndGroupsRoundTripPerNetwork() {
        DeviceStore devices = DeviceStore.getInstance();
        // Loaded before saving, so the device is written under "net-a".
        devices.loadDevices("net-a");
        DeviceInfo2 desk = light(200, "Desk");
        desk.devId = "we01a4c138000001";
        desk.connectionStatus = ConnectionStatus.OFF;
        desk.groups = new SparseArray<>();
        desk.groups.put(0x8001, 0x8001);
        AlarmBean alarm = new AlarmBean();
        alarm.id = 3;
        alarm.hour = 7;
        desk.alarmBeans.put(3, alarm);
        devices.saveDevice(desk);
        desk.name = "Study";
        // Saving the same address again updates the one record instead of adding a second one.
        devices.saveDevice(desk);
        GroupStorage groups = GroupStorage.getInstance();
        groups.loadGroups("net-a");
        GroupBean up = new GroupBean();
        up.localId = 1;
        up.groupAddress = 0x8001;
        up.groupName = "Up";
        up.deviceAddresses = new SparseArray<>();
        up.deviceAddresses.put(200, 200);
        groups.add(up);

        devices.loadDevices("net-b");
        groups.loadGroups("net-b");
        assertEquals(0, devices.getDeviceMap().size() + groups.getGroups().size());
        assertFalse(devices.isNameUsed("Study") || groups.isGroupNameUsed("Up"));
        // Outside its own network the device is not found, and findDeviceAddress then returns an
        // empty string.
        assertEquals("", devices.findDeviceAddress(desk.devId, "net-b"));

        devices.loadDevices("net-a");
        groups.loadGroups("net-a");
        assertEquals(1, devices.getDeviceMap().size());
        DeviceInfo2 back = devices.getDeviceMap().get(200);
        assertEquals("Study", back.name);
        assertEquals(7, back.alarmBeans.get(3).hour);
        assertEquals(Integer.valueOf(0x8001), back.groups.get(0x8001));
        // The icon is derived on load from the saved OFF status.
        assertEquals(R.drawable.icon_device_off, back.iconRes);
        assertTrue(devices.isNameUsed("Study") && groups.isGroupNameUsed("Up"));
        // After the rename the old name "Desk" no longer counts as used.
        assertFalse(devices.isNameUsed("Desk"));
        assertEquals("200", devices.findDeviceAddress(desk.devId, "net-a"));
        // Groups come back keyed by localId 1, with their member addresses.
        assertEquals(Integer.valueOf(200), groups.getGroups().get(1).deviceAddresses.get(200));

        // deleteDevice returns 1 for the one row removed.
        assertEquals(1, devices.deleteDevice(back));
        groups.remove(up);
        devices.loadDevices("net-a");
        groups.loadGroups("net-a");
        assertEquals(0, devices.getDeviceMap().size() + groups.getGroups().size());
    }

    @Test
    public void afterLogoutDeletesTheDatabaseTheStoresStartEmptyAndWork() {
        Mesh mesh = new Mesh();
        mesh.netId = "net-a";
        mesh.mAlarmBeanSparseArray = new SparseArray<>();
        AlarmBean alarm = new AlarmBean();
        alarm.id = 5;
        alarm.meshAddress = 0xFFFF;
        mesh.mAlarmBeanSparseArray.put(5, alarm);
        AlarmDataStore.getInstance().saveMesh(mesh);
        DeviceStore.getInstance().loadDevices("net-a");
        DeviceStore.getInstance().saveDevice(light(1, "Desk"));

        // Deleting the database file, as logout does, leaves every store empty on the next load.
        SmartMeshApplication.getApp().deleteDatabase("SmartMesh.db");
        assertTrue(AlarmDataStore.getInstance().loadMeshes().isEmpty());
        DeviceStore.getInstance().loadDevices("net-a");
        assertEquals(0, DeviceStore.getInstance().getDeviceMap().size());

        // The stores still write after the deletion, and saveMesh returns a positive value.
        assertTrue(AlarmDataStore.getInstance().saveMesh(mesh) > 0);
        // The nested alarm survives the write, including its 0xFFFF address.
        assertEquals(0xFFFF, AlarmDataStore.getInstance().loadMeshes().get("net-a").mAlarmBeanSparseArray.get(5).meshAddress);
    }

    @Test
    public void aFailedWriteReturnsMinusOne() {
        DeviceStore.getInstance().loadDevices("net-a");
        DeviceInfo2 desk = light(1, "Desk");
        DeviceStore.getInstance().saveDevice(desk);
        SmartMeshDatabase.get().execSQL("DROP TABLE device");
        // Dropping both tables makes the next delete and save fail.
        SmartMeshDatabase.get().execSQL("DROP TABLE mesh");
        assertEquals(-1, DeviceStore.getInstance().deleteDevice(desk));
        Mesh mesh = new Mesh();
        mesh.netId = "net-a";
        assertEquals(-1, AlarmDataStore.getInstance().saveMesh(mesh));
    }
}
