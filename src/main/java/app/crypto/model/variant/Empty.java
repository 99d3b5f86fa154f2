package app.crypto.model.variant;

import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;

/**
 * 'E': the end of a script, with its result code (zeros for success).
 */
public class Empty extends Artifact {

    public Empty(Info type, byte[] data) {
        super(type, CommandType.CMD_END_LABEL, data);
    }

    public byte[] getBytes() {
        return getData();
    }

    /**
     * @return the result code of a successful end
     */
    public static byte[] getZeros() {
        return new byte[]{0, 0, 0, 0};
    }
}
