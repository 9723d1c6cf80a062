package unnamed;

import com.braralor.Blueview.service.TelinkLightService;

/**
 * Every command the screens send to the mesh, through TelinkLightService (queued there; nothing
 * goes out while logged out). Address: a light, a group (0x8000 and up) or 0xFFFF for all.
 * <pre>
 * 0xD0 on/off {on, 0, 0}            0xD2 brightness {0..100}
 * 0xD7 group {1 add | 0 remove, group low, group high}
 * 0xE2 colour {0x09, R, G, B, warm, cold, brightness, sync, mode}
 * 0xE3 kick out (back to the factory mesh)
 * 0xE5 alarm {0x02 set | 0x01 delete, id, ...}
 * 0xE6 day/night {0x01 day | 0x02 night, 1 on | 0 off, hour, minute, duration}, {0x00} query
 * queries, answered by a notification: 0xDA online status, 0xDD groups, 0xC7 firmware,
 * 0xE0 colour state, 0xEA device type
 * </pre>
 */
public class DayNightCommands {

    public static void sendCommand(int address, byte opcode, byte[] params) {
        TelinkLightService service = TelinkLightService.Instance();
        if (service != null) {
            service.sendCommand(opcode, address, params);
        }
    }

    /** Drops the queued commands, so the next one sent goes out next. */
    public static void resetQueue() {
        TelinkLightService service = TelinkLightService.Instance();
        if (service != null) {
            service.clearQueue();
        }
    }

    public static void setSwitch(int address, boolean on) {
        sendCommand(address, (byte) 0xD0, new byte[]{(byte) (on ? 1 : 0), 0, 0});
    }

    public static void setGroupPower(int groupAddress, boolean on) {
        setSwitch(groupAddress, on);
    }

    public static void setBrightness(int address, int brightness) {
        sendCommand(address, (byte) 0xD2, new byte[]{(byte) brightness});
    }

    /** Asks for the colour state; answered by EVENT_GET_COLOR. */
    public static void requestStatus(int address) {
        sendCommand(address, (byte) 0xE0, new byte[]{});
    }

    /** Asks for the device type; answered by GET_DEVICE_TYPE. */
    public static void requestDeviceState(int address) {
        sendCommand(address, (byte) 0xEA, new byte[]{});
    }

    /** Asks every light for its online status; answered by EVENT_ONLINE_STATUS. */
    public static void refreshAll() {
        sendCommand(0xFFFF, (byte) 0xDA, new byte[]{});
    }

    /** Asks a light for its groups and its firmware; answered by EVENT_GET_GROUP and EVENT_GET_FIRMWARE. */
    public static void queryGroups(int address) {
        sendCommand(address, (byte) 0xDD, new byte[]{});
        sendCommand(address, (byte) 0xC7, new byte[]{});
    }

    public static void addDeviceToGroup(int address, int group) {
        sendCommand(address, (byte) 0xD7, new byte[]{1, (byte) group, (byte) (group >> 8)});
    }

    public static void removeDeviceFromGroup(int address, int group) {
        sendCommand(address, (byte) 0xD7, new byte[]{0, (byte) group, (byte) (group >> 8)});
    }

    /** Takes every light out of the group. */
    public static void removeGroup(int group) {
        removeDeviceFromGroup(0xFFFF, group);
    }

    /** Kicks the light out of the mesh. */
    public static void clearDevice(int address) {
        sendCommand(address, (byte) 0xE3, new byte[]{});
    }

    /** Gives a new device the mesh's day/night schedule. */
    public static void applyDeviceSchedule(int address) {
        DeviceStateBean schedule = MeshAppState.getInstance().getCurrentMesh().mDayNightBean;
        if (schedule == null) {
            return;
        }
        if (schedule.powerOn) {
            setDay(schedule.hue, schedule.saturation, schedule.brightness, address);
        }
        if (schedule.enabled) {
            setNight(schedule.colorTemperature, schedule.mode, schedule.scene, address);
        }
    }

    public static void clearDeviceSchedule(int address) {
        disableDay(address);
        disableNight(address);
    }

    public static void setDay(int hour, int minute, int duration, int address) {
        sendCommand(address, (byte) 0xE6, new byte[]{1, 1, (byte) hour, (byte) minute, (byte) duration});
    }

    public static void setNight(int hour, int minute, int duration, int address) {
        sendCommand(address, (byte) 0xE6, new byte[]{2, 1, (byte) hour, (byte) minute, (byte) duration});
    }

    public static void disableDay(int address) {
        sendCommand(address, (byte) 0xE6, new byte[]{1, 0});
    }

    public static void disableNight(int address) {
        sendCommand(address, (byte) 0xE6, new byte[]{2, 0});
    }

    /** Asks the mesh for its day/night schedule. */
    public static void query() {
        sendCommand(0xFFFF, (byte) 0xE6, new byte[]{0});
    }
}
