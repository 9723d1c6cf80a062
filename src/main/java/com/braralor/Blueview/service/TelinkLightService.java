/*
 * Drives the mesh link through MeshSimulator and turns its results into events on the application
 * bus. Every event reaches the bus on the main looper, either posted through fire or sent from a
 * runnable that the main-looper handler itself runs. Scanning, connecting, online refreshes and
 * the command queue are each scheduled on that one handler under their own token, so each can be
 * cancelled alone. The runnables, idleMode and disconnect all read and change the shared mode and
 * login fields. A login through autoConnect must succeed before sendCommand or the refresh
 * runnable does anything.
 */
package com.braralor.Blueview.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.braralor.Blueview.application.SmartMeshApplication;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.MeshSimulator;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.LinkedList;

import unnamed.CommandStrategy;
import unnamed.ConnectParams;
import unnamed.DeviceStatusEvent;
import unnamed.LeScanEvent;
import unnamed.LightEvent;
import unnamed.MeshErrorEvent;
import unnamed.MeshUpdateParams;
import unnamed.NotifyParams;
import unnamed.ScanParameters;
import unnamed.ServiceEvent;

/**
 * The BLE link to the mesh, over the Telink SDK. It lives as long as the application that started
 * it (SmartMeshApplication.doInit) and hands every event to that application's event bus, on the
 * main thread.
 */
public class TelinkLightService {
    /**
     * Only one mode is held at a time: the values are distinct bits, but mode is always assigned a
     * single constant and never combined.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_SCAN = 2;
    private static final int MODE_UPDATE_MESH = 4;
    private static final int MODE_AUTO_CONNECT = 8;
    /** Milliseconds between two queued commands. */
    private static final int COMMAND_INTERVAL = 100;

    /**
     * Receives every event; SmartMeshApplication passes a listener that forwards by event type.
     */
    private final EventListener<String> bus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each token tags the handler posts of one activity, so removeCallbacksAndMessages(token)
     * cancels only that activity's pending work. Events fired with a null token are never
     * cancelled by this class.
     */
    private final Object scanToken = new Object();
    private final Object connectToken = new Object();
    private final Object refreshToken = new Object();
    private final Object commandToken = new Object();
    /**
     * Commands waiting for sendNext, oldest first; disconnect and clearQueue empty it.
     */
    private final LinkedList<Command> commands = new LinkedList<>();
    private int mode = MODE_IDLE;
    /**
     * Set only after MeshSimulator.login returns a node; cleared by disconnect or when the online
     * status comes back null.
     */
    private boolean login;
    private ConnectParams connectParams;

    public TelinkLightService(EventListener<String> bus) {
        this.bus = bus;
        // Starts from a logged-out simulator before the strategy and callback are set.
        MeshSimulator.logout();
        MeshSimulator.setStrategy(new CommandStrategy());
        MeshSimulator.setCallback(new MeshSimulator.Callback() {
            @Override
            public void onNotify(int opcode, NotificationInfo info) {
                // Opcodes not listed here are ignored, so no event is fired for them.
                switch (opcode) {
                    case 0xDB:
                        fire(new LightEvent(LightEvent.EVENT_ONLINE_STATUS, info), null, 0);
                        break;
                    case 0xDE:
                        fire(new LightEvent(LightEvent.EVENT_GET_GROUP, info), null, 0);
                        break;
                    case 0xC8:
                        fire(new LightEvent(LightEvent.EVENT_GET_FIRMWARE, info), null, 0);
                        break;
                    case 0xE1:
                        fire(new LightEvent(LightEvent.EVENT_GET_COLOR, info), null, 0);
                        break;
                    case 0xEB:
                        fire(new LightEvent(LightEvent.GET_DEVICE_TYPE, info), null, 0);
                        break;
                }
            }
        });
        // Posted, not sent directly, so it reaches the bus after this constructor returns and
        // doInit has stored the service; listeners can therefore call getLightService on this
        // event.
        fire(new ServiceEvent(ServiceEvent.EVENT_SERVICE_CONNECTED), null, 0);
    }

    /** The running service, or null before SmartMeshApplication.doInit. */
    public static TelinkLightService Instance() {
        // Null both before Application.onCreate has set the app and before doInit has created the
        // service.
        SmartMeshApplication app = SmartMeshApplication.getApp();
        return app == null ? null : app.getLightService();
    }

    public boolean isLogin() {
        return login;
    }

    /** 1 idle, 2 scanning, 4 updating a light's mesh, 8 auto-connecting (also once logged in). */
    public int getMode() {
        return mode;
    }

    /** Logs into the mesh, trying again every timeoutSeconds until a light of it is in range. */
    public void autoConnect(ConnectParams params) {
        // A full disconnect first, so a previous login, its queued commands and any scheduled
        // scan, connect or refresh are dropped before the new parameters are used.
        idleMode(true);
        connectParams = params;
        mode = MODE_AUTO_CONNECT;
        handler.postAtTime(connect, connectToken, SystemClock.uptimeMillis());
    }

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            // Before each attempt listeners get a status change carrying an empty DeviceInfo.
            bus.performed(new DeviceStatusEvent(DeviceStatusEvent.EVENT_STATUS_CHANGED, new DeviceInfo()));
            DeviceInfo node = MeshSimulator.login(connectParams.meshName, connectParams.password);
            if (node == null) {
                // Retries after at least one second, e.g. timeoutSeconds 0 gives 1000 ms and 5
                // gives 5000 ms; idleMode or disconnect cancels the retry through connectToken.
                handler.postAtTime(this, connectToken, SystemClock.uptimeMillis() + Math.max(1, connectParams.timeoutSeconds) * 1000L);
                return;
            }
            login = true;
            bus.performed(new DeviceStatusEvent(DeviceStatusEvent.EVENT_STATUS_CHANGED, node));
            if (connectParams.autoEnableNotification) {
                // Runs once at once, on this handler pass, not through autoRefreshNotify.
                refreshNotify.run();
            }
        }
    };

    /** Asks the mesh for its online status refreshCount times, refreshInterval ms apart. */
    public void autoRefreshNotify(NotifyParams params) {
        autoRefreshNotify(true, params);
    }

    public void autoRefreshNotify(boolean enable, NotifyParams params) {
        // Any earlier refresh schedule is cancelled first, so a new call replaces it rather than
        // adding to it; enable false only cancels.
        handler.removeCallbacksAndMessages(refreshToken);
        if (!enable) {
            return;
        }
        for (int i = 0; i < params.refreshCount; i++) {
            // One post per refresh at i times the interval, e.g. count 3 and interval 1000 run at
            // 0, 1000 and 2000 ms; a count of 0 or less posts nothing.
            handler.postAtTime(refreshNotify, refreshToken, SystemClock.uptimeMillis() + (long) i * params.refreshInterval);
        }
    }

    /** Reports the online status; when no light of the mesh is left the link is lost. */
    private final Runnable refreshNotify = new Runnable() {
        @Override
        public void run() {
            // Refreshes still queued after the link is lost stop here.
            if (!login) {
                return;
            }
            NotificationInfo info = MeshSimulator.onlineStatus();
            if (info != null) {
                bus.performed(new LightEvent(LightEvent.EVENT_ONLINE_STATUS, info));
                return;
            }
            // Cleared before the event, so listeners of EVENT_OFFLINE already see isLogin false.
            login = false;
            bus.performed(new MeshErrorEvent(MeshErrorEvent.EVENT_OFFLINE));
            // Only auto-connect mode schedules a new login, after the same at-least-one-second
            // delay as a failed attempt.
            if (mode == MODE_AUTO_CONNECT) {
                handler.postAtTime(connect, connectToken, SystemClock.uptimeMillis() + Math.max(1, connectParams.timeoutSeconds) * 1000L);
            }
        }
    };

    /** Stops scanning, connecting and refreshing; drops the link too when disconnect is true. */
    public void idleMode(boolean disconnect) {
        // Queued commands and events already fired are kept unless disconnect is true.
        handler.removeCallbacksAndMessages(scanToken);
        handler.removeCallbacksAndMessages(connectToken);
        handler.removeCallbacksAndMessages(refreshToken);
        mode = MODE_IDLE;
        if (disconnect) {
            disconnect();
        }
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(connectToken);
        handler.removeCallbacksAndMessages(refreshToken);
        // Only auto-connect mode is reset, so a scan or mesh update in progress keeps its mode.
        if (mode == MODE_AUTO_CONNECT) {
            mode = MODE_IDLE;
        }
        MeshSimulator.logout();
        // A pending sendNext then finds the queue empty and stops.
        commands.clear();
        // The status change with status 4 is reported only when a login was active, so a second
        // disconnect fires nothing.
        if (login) {
            login = false;
            DeviceInfo info = new DeviceInfo();
            info.status = 4;
            fire(new DeviceStatusEvent(DeviceStatusEvent.EVENT_STATUS_CHANGED, info), null, 0);
        }
    }

    /** Reports each light advertising the scanned mesh names, then the time-out. */
    public void startScan(ScanParameters params) {
        // A new scan drops the results and time-out of an earlier one that are not yet delivered.
        handler.removeCallbacksAndMessages(scanToken);
        mode = MODE_SCAN;
        for (DeviceInfo info : MeshSimulator.scan(params.meshName, params.outOfMeshName)) {
            // Results are posted under scanToken, so idleMode or another startScan cancels those
            // not yet delivered.
            fire(new LeScanEvent(LeScanEvent.EVENT_LE_SCAN, info), scanToken, 0);
        }
        // With timeoutSeconds 0 the time-out is posted for a time no earlier than every result, so
        // the results still reach the bus before EVENT_LE_SCAN_TIMEOUT.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                mode = MODE_IDLE;
                bus.performed(new LeScanEvent(LeScanEvent.EVENT_LE_SCAN_TIMEOUT, null));
            }
        }, scanToken, SystemClock.uptimeMillis() + params.timeoutSeconds * 1000L);
    }

    /** Moves the scanned light into the local mesh at params.deviceInfo.meshAddress. */
    public void updateMesh(MeshUpdateParams params) {
        // The update runs synchronously, so the mode is back to idle before its events, which are
        // posted, reach the listeners.
        mode = MODE_UPDATE_MESH;
        DeviceInfo info = new DeviceInfo();
        // With no deviceInfo nothing is sent and the event carries status 12 and no address.
        if (params.deviceInfo != null) {
            info.macAddress = params.deviceInfo.macAddress;
            info.meshAddress = params.deviceInfo.meshAddress;
            if (MeshSimulator.updateMesh(info.macAddress, params.factoryName, params.factoryPassword,
                    params.localName, params.password, info.meshAddress)) {
                info.status = 10;
            }
        }
        // Any outcome other than success is reported as status 12.
        if (info.status != 10) {
            info.status = 12;
        }
        fire(new DeviceStatusEvent(DeviceStatusEvent.EVENT_STATUS_CHANGED, info), null, 0);
        // On success listeners get the status change first and then EVENT_UPDATE_COMPLETED, in
        // posting order.
        if (info.status == 10) {
            fire(new DeviceStatusEvent(DeviceStatusEvent.EVENT_UPDATE_COMPLETED, info), null, 0);
        }
        mode = MODE_IDLE;
    }

    /** Queues a command for the logged-in mesh; commands go out COMMAND_INTERVAL ms apart. */
    public void sendCommand(byte opcode, int address, byte[] params) {
        // Commands given while not logged in are dropped without notice.
        if (!login) {
            return;
        }
        commands.add(new Command(opcode, address, params));
        // A pending sendNext means the chain is running and will take this command in turn;
        // otherwise the command is sent at once, e.g. three commands queued together go out at 0,
        // 100 and 200 ms and the chain stops at 300 ms.
        if (!handler.hasMessages(0, commandToken)) {
            sendNext.run();
        }
    }

    /** Drops the commands not sent yet. */
    public void clearQueue() {
        commands.clear();
    }

    private final Runnable sendNext = new Runnable() {
        @Override
        public void run() {
            // An empty queue ends the chain without a new post, so the next sendCommand starts it
            // again.
            Command command = commands.poll();
            if (command == null) {
                return;
            }
            MeshSimulator.send(command.opcode, command.address, command.params);
            // Reposts even after the last command, so one extra run 100 ms later finds the queue
            // empty.
            handler.postAtTime(this, commandToken, SystemClock.uptimeMillis() + COMMAND_INTERVAL);
        }
    };

    /**
     * Posts the bus call on the main looper at now plus delay under token, so a token-tagged event
     * can still be cancelled before delivery.
     */
    private void fire(final Event<String> event, Object token, long delay) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                bus.performed(event);
            }
        }, token, SystemClock.uptimeMillis() + delay);
    }

    /**
     * One queued command; the params array is kept as passed, not copied.
     */
    private static class Command {
        final byte opcode;
        final int address;
        final byte[] params;

        Command(byte opcode, int address, byte[] params) {
            this.opcode = opcode;
            this.address = address;
            this.params = params;
        }
    }
}
