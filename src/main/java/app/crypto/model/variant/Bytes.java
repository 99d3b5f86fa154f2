package app.crypto.model.variant;

import app.crypto.codec.Hex;
import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;

import java.util.Arrays;

/**
 * 'e': data that the script stores in its response as it is.
 */
public class Bytes extends Artifact {

    public Bytes(Info label, byte[] data) {
        super(label, CommandType.CMD_ECHO, data);
    }

    /**
     * @return the body without the next label
     */
    public byte[] getBytes() {
        byte[] data = getData();
        return Arrays.copyOf(data, data.length - 4);
    }

    @Override
    public String toString() {
        return getLabel() + " echo " + Hex.toHex(getBytes());
    }
}
