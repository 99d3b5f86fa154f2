package app.crypto.model.variant;

import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;

/**
 * 'E': the end of a script, with its result code (zeros for success).
 */
public class Empty extends Artifact {

    public Empty(Info label, byte[] data) {
        super(label, CommandType.CMD_END_LABEL, data);
    }

    public byte[] getResultCode() {
        return getData();
    }

    /**
     * @return the result code of a successful end
     */
    public static byte[] getSuccessCode() {
        return new byte[]{0, 0, 0, 0};
    }
}
