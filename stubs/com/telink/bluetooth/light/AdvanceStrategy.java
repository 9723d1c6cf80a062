// Stand-in for the Telink BLE mesh SDK (not available here): the app's hook on the command path.
// Every command goes through a(...); the strategy passes it on to b, which puts it on air.
package com.telink.bluetooth.light;

public abstract class AdvanceStrategy {
    protected Callback b;

    public abstract boolean a(byte opcode, int address, byte[] params, int macAddress, Object tag, boolean success, boolean isAction);

    /** Called when the strategy is installed. */
    public abstract void d();

    /** Called when the strategy is removed. */
    public abstract void e();

    public interface Callback {
        boolean onCommandSampled(byte opcode, int address, byte[] params, Object tag, int macAddress, boolean success);
    }
}
