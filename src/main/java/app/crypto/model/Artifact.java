package app.crypto.model;

import app.pin.model.CommandType;
import app.pin.protocol.Info;

import java.util.Arrays;

/**
 * One command of a script: its label, its command type and its body.
 */
public class Artifact {

    private final Info label;
    private final CommandType commandType;
    private final byte[] data;

    public Artifact(Info label, CommandType commandType, byte[] data) {
        this.label = label;
        this.commandType = commandType;
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * @return the command's own label
     */
    public Info getLabel() {
        return label;
    }

    public CommandType getCommandType() {
        return commandType;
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
    public Info getNextLabel() {
        return new Info(Arrays.copyOfRange(data, data.length - 4, data.length));
    }
}
