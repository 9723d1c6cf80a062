/*
 * Passes commands sampled by the Telink advance strategy on to its callback, and does no work on
 * start or stop.
 */
package unnamed;

import com.telink.bluetooth.light.AdvanceStrategy;

public class CommandStrategy extends AdvanceStrategy {
    @Override
    public boolean onCommandSampled(byte opcode, int address, byte[] params, int macAddress, Object tag, boolean success, boolean isAction) {
        if (this.mCallback != null) {
            // The callback takes tag before macAddress and never sees isAction; with no callback
            // set the command reports false.
            return this.mCallback.onCommandSampled(opcode, address, params, tag, macAddress, success);
        }
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
