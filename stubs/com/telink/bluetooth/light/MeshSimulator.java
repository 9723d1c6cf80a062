// Stand-in for the Telink BLE mesh SDK (not available here): the lights in range of the phone and
// the BLE link to them, simulated. The lights are a plain list, empty by default, that tests set
// through lights() or a run sets with the system property "telink.lights"
// ("mac,productUUID,meshUUID,meshName,password,meshAddress" per light, lights separated by ';').
// Commands sent over the link are recorded, change the lights they address and make them answer.
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public final class MeshSimulator {

    /** Mesh name and password of a light that is in no mesh yet, or was kicked out of one. */
    public static final String FACTORY_NAME = "Fulife";
    public static final String FACTORY_PASSWORD = "2846";

    public static class Light {
        public String mac;
        public int productUUID;
        /** The type code, e.g. 0xA0FF. */
        public int meshUUID;
        public String meshName;
        public String password;
        public int meshAddress;
        /** False when the light has lost power: the mesh reports it offline and it answers nothing. */
        public boolean online = true;
        public boolean on = true;
        public int brightness = 100;
        public int red = 255, green = 255, blue = 255, warm, cold;
        public List<Integer> groups = new ArrayList<>();
        public String firmware = "1.40";

        public Light(String mac, int productUUID, int meshUUID, String meshName, String password, int meshAddress) {
            this.mac = mac;
            this.productUUID = productUUID;
            this.meshUUID = meshUUID;
            this.meshName = meshName;
            this.password = password;
            this.meshAddress = meshAddress;
        }
    }

    /** A command that went on air. */
    public static class Command {
        public final int opcode;
        public final int address;
        public final byte[] params;

        Command(int opcode, int address, byte[] params) {
            this.opcode = opcode;
            this.address = address;
            this.params = params;
        }
    }

    /**
     * What the lights send: online status 0xDB (4 bytes a light: address, online, brightness, 0),
     * groups 0xDE, firmware 0xC8, colour state 0xE1, device type 0xEB.
     */
    public interface Callback {
        void onNotify(int opcode, NotificationInfo info);
    }

    private static final List<Light> LIGHTS = parse(System.getProperty("telink.lights"));
    private static final List<Command> COMMANDS = new ArrayList<>();
    private static AdvanceStrategy strategy;
    private static Callback callback;
    /** The mesh the link is logged into; null when logged out. */
    private static String meshName, password;

    private static final AdvanceStrategy.Callback SENDER = new AdvanceStrategy.Callback() {
        @Override
        public boolean onCommandSampled(byte opcode, int address, byte[] params, Object tag, int macAddress, boolean success) {
            return transmit(opcode & 0xFF, address, params == null ? new byte[0] : params);
        }
    };

    private MeshSimulator() {
    }

    /** The lights in range; tests add, change and remove them. */
    public static List<Light> lights() {
        return LIGHTS;
    }

    /** Every command sent on air, oldest first. */
    public static List<Command> commands() {
        return COMMANDS;
    }

    /** No lights, no recorded commands, logged out. */
    public static void reset() {
        LIGHTS.clear();
        COMMANDS.clear();
        logout();
    }

    public static void setCallback(Callback c) {
        callback = c;
    }

    /** Installs the strategy that every command passes through. */
    public static void setStrategy(AdvanceStrategy s) {
        if (strategy != null) {
            strategy.onStop();
        }
        strategy = s;
        s.mCallback = SENDER;
        s.onStart();
    }

    /** The lights that advertise either mesh name. */
    public static List<DeviceInfo> scan(String name, String outOfMeshName) {
        List<DeviceInfo> found = new ArrayList<>();
        for (Light l : LIGHTS) {
            if (l.online && (l.meshName.equals(name) || l.meshName.equals(outOfMeshName))) {
                found.add(info(l, 0));
            }
        }
        return found;
    }

    /** Moves the light with this MAC from the factory mesh into another; false when it is gone. */
    public static boolean updateMesh(String mac, String factoryName, String factoryPassword, String newName, String newPassword, int address) {
        for (Light l : LIGHTS) {
            if (l.online && l.mac.equals(mac) && l.meshName.equals(factoryName) && l.password.equals(factoryPassword)) {
                l.meshName = newName;
                l.password = newPassword;
                l.meshAddress = address;
                return true;
            }
        }
        return false;
    }

    /** Logs into a mesh; returns the light connected to, or null when none of that mesh is in range. */
    public static DeviceInfo login(String name, String pw) {
        logout();
        for (Light l : LIGHTS) {
            if (l.online && l.meshName.equals(name) && l.password.equals(pw)) {
                meshName = name;
                password = pw;
                return info(l, 3);
            }
        }
        return null;
    }

    public static void logout() {
        meshName = null;
        password = null;
    }

    /** Sends a command through the installed strategy; false when logged out. */
    public static boolean send(byte opcode, int address, byte[] params) {
        if (meshName == null) {
            return false;
        }
        if (strategy == null) {
            return SENDER.onCommandSampled(opcode, address, params, null, 0, true);
        }
        return strategy.onCommandSampled(opcode, address, params, 0, null, true, false);
    }

    /** Online status of every light of the logged-in mesh; null, and logged out, when none is online. */
    public static NotificationInfo onlineStatus() {
        List<Light> mesh = new ArrayList<>();
        boolean any = false;
        for (Light l : LIGHTS) {
            if (inMesh(l)) {
                mesh.add(l);
                any |= l.online;
            }
        }
        if (!any) {
            logout();
            return null;
        }
        return status(mesh);
    }

    private static boolean transmit(int opcode, int address, byte[] p) {
        if (meshName == null) {
            return false;
        }
        COMMANDS.add(new Command(opcode, address, p));
        List<Light> hit = new ArrayList<>();
        for (Light l : LIGHTS) {
            if (l.online && inMesh(l) && (address == 0xFFFF || address == l.meshAddress || l.groups.contains(address))) {
                hit.add(l);
            }
        }
        for (Light l : hit) {
            apply(l, opcode, p);
        }
        if (!hit.isEmpty() && (opcode == 0xD0 || opcode == 0xD2 || opcode == 0xD7 || opcode == 0xDA || opcode == 0xE2)) {
            notify(0xDB, status(hit));
        }
        return true;
    }

    private static void apply(Light l, int opcode, byte[] p) {
        switch (opcode) {
            case 0xD0: // on/off {on, 0, 0}
                if (p.length > 0) l.on = p[0] != 0;
                break;
            case 0xD2: // brightness {0..100}
                if (p.length > 0) l.brightness = p[0] & 0xFF;
                break;
            case 0xE2: // colour {0x09, R, G, B, warm, cold, brightness (0 keeps it), sync, mode}
                if (p.length >= 7 && p[0] == 0x09) {
                    l.red = p[1] & 0xFF;
                    l.green = p[2] & 0xFF;
                    l.blue = p[3] & 0xFF;
                    l.warm = p[4] & 0xFF;
                    l.cold = p[5] & 0xFF;
                    if (p[6] != 0) l.brightness = p[6] & 0xFF;
                }
                break;
            case 0xD7: // group {1 add | 0 remove, group low byte, group high byte}
                if (p.length >= 3) {
                    Integer group = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                    l.groups.remove(group);
                    if (p[0] == 1) l.groups.add(group);
                }
                break;
            case 0xE3: // kick out: back to the factory mesh
                l.meshName = FACTORY_NAME;
                l.password = FACTORY_PASSWORD;
                l.groups.clear();
                break;
            case 0xDD: // get groups: the low byte of each group address
                byte[] groups = new byte[l.groups.size()];
                for (int i = 0; i < groups.length; i++) groups[i] = (byte) (int) l.groups.get(i);
                notify(0xDE, new NotificationInfo(l.meshAddress, groups));
                break;
            case 0xC7: // get firmware: {0, four ASCII characters}
                byte[] fw = new byte[5];
                byte[] text = l.firmware.getBytes();
                System.arraycopy(text, 0, fw, 1, Math.min(4, text.length));
                notify(0xC8, new NotificationInfo(l.meshAddress, fw));
                break;
            case 0xE0: // get colour: {R, G, B, warm, cold, on, brightness}
                notify(0xE1, new NotificationInfo(l.meshAddress, new byte[]{(byte) l.red, (byte) l.green, (byte) l.blue,
                        (byte) l.warm, (byte) l.cold, (byte) (l.on ? 1 : 0), (byte) l.brightness}));
                break;
            case 0xEA: // get device type: {type high byte, type low byte}
                notify(0xEB, new NotificationInfo(l.meshAddress, new byte[]{(byte) (l.meshUUID >> 8), (byte) l.meshUUID}));
                break;
            default: // 0xDA status refresh, 0xE5 alarms, 0xE6 day/night: recorded only
                break;
        }
    }

    private static boolean inMesh(Light l) {
        return meshName != null && meshName.equals(l.meshName) && password.equals(l.password);
    }

    private static NotificationInfo status(List<Light> lights) {
        byte[] p = new byte[lights.size() * 4];
        for (int i = 0; i < lights.size(); i++) {
            Light l = lights.get(i);
            p[i * 4] = (byte) l.meshAddress;
            p[i * 4 + 1] = (byte) (l.online ? 1 : 0);
            p[i * 4 + 2] = (byte) (l.online && l.on ? l.brightness : 0);
        }
        return new NotificationInfo(0, p);
    }

    private static void notify(int opcode, NotificationInfo info) {
        if (callback != null) {
            callback.onNotify(opcode, info);
        }
    }

    private static DeviceInfo info(Light l, int status) {
        DeviceInfo d = new DeviceInfo();
        d.status = status;
        d.macAddress = l.mac;
        d.validMacAddress = l.mac.replace(":", "");
        d.meshAddress = l.meshAddress;
        d.productUUID = l.productUUID;
        d.meshUUID = l.meshUUID;
        d.firmwareRevision = l.firmware;
        return d;
    }

    private static List<Light> parse(String spec) {
        List<Light> lights = new ArrayList<>();
        if (spec != null) {
            for (String one : spec.split(";")) {
                String[] f = one.trim().split(",");
                if (f.length == 6) {
                    lights.add(new Light(f[0].trim(), Integer.decode(f[1].trim()), Integer.decode(f[2].trim()),
                            f[3].trim(), f[4].trim(), Integer.decode(f[5].trim())));
                }
            }
        }
        return lights;
    }
}
