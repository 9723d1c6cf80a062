package unnamed;

import com.telink.bluetooth.light.AdvanceStrategy;

public class CommandStrategy extends AdvanceStrategy {
    @Override
    public boolean a(byte opcode, int address, byte[] params, int macAddress, Object tag, boolean success, boolean isAction) {
        if (this.b != null) {
            return this.b.onCommandSampled(opcode, address, params, tag, macAddress, success);
        }
        return false;
    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }
}
