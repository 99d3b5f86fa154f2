package app.crypto.model;

import app.pin.model.CommandType;
import app.pin.protocol.Info;

import java.util.Arrays;

/**
 * One command of a script: its label, its command type and its body.
 */
public class Artifact {

    private final Info type;
    private final CommandType owner;
    private final byte[] data;

    public Artifact(Info type, CommandType owner, byte[] data) {
        this.type = type;
        this.owner = owner;
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * @return the command's own label
     */
    public Info getType() {
        return type;
    }

    public CommandType getOwner() {
        return owner;
    }

    /**
     * @return the body of the command
     */
    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }

    /**
     * @return the label of the next command: the last four bytes of the body
     */
    public Info getInfo() {
        return new Info(Arrays.copyOfRange(data, data.length - 4, data.length));
    }
}
