// Stand-in for the Telink BLE mesh SDK (not available here): the app's hook on the command path.
// Every command goes through onCommandSampled(...); the strategy passes it on to mCallback,
// which puts it on air.
package com.telink.bluetooth.light;

public abstract class AdvanceStrategy {
    protected Callback mCallback;

    public abstract boolean onCommandSampled(byte opcode, int address, byte[] params, int macAddress, Object tag, boolean success, boolean isAction);

    /** Called when the strategy is installed. */
    public abstract void onStart();

    /** Called when the strategy is removed. */
    public abstract void onStop();

    public interface Callback {
        boolean onCommandSampled(byte opcode, int address, byte[] params, Object tag, int macAddress, boolean success);
    }
}
