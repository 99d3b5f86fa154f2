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
    private final Info trailer;

    public ParsedCommand(ProtocolFlags flags, byte[] payload, Info trailer) {
        this.flags = flags;
        this.payload = Arrays.copyOf(payload, payload.length);
        this.trailer = trailer;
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
    public Info getTrailer() {
        return trailer;
    }

    public ProtocolFlags getCommandType() {
        return flags;
    }
}
