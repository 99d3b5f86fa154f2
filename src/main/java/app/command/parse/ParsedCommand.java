package app.command.parse;

import app.pin.protocol.Info;
import app.pin.protocol.ProtocolFlags;

import java.util.Arrays;

/**
 * An expected answer of a command and the label to go on with when it comes.
 */
public class ParsedCommand {

    private final ProtocolFlags flags;
    private final byte[] payload;
    private final Info nextLabel;

    public ParsedCommand(ProtocolFlags flags, byte[] payload, Info nextLabel) {
        this.flags = flags;
        this.payload = Arrays.copyOf(payload, payload.length);
        this.nextLabel = nextLabel;
    }

    /**
     * @return the expected answer
     */
    public byte[] getPayload() {
        return Arrays.copyOf(payload, payload.length);
    }

    /**
     * @return the label of the next command
     */
    public Info getNextLabel() {
        return nextLabel;
    }

    public ProtocolFlags getFlags() {
        return flags;
    }
}
