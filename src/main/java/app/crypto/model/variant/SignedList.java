package app.crypto.model.variant;

import app.command.parse.ParsedCommand;
import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;
import app.pin.protocol.Outcome;

import java.util.Arrays;
import java.util.List;

/**
 * 'A': an APDU, its expected answers and the label to go on with when none of them comes.
 */
public class SignedList extends Artifact {

    private final byte[] apdu;
    private final List<ParsedCommand> entries;
    private final Outcome metadata;

    public SignedList(Info type, byte[] data, byte[] apdu, List<ParsedCommand> entries, Outcome metadata) {
        super(type, CommandType.CMD_APDU, data);
        this.apdu = Arrays.copyOf(apdu, apdu.length);
        this.entries = entries;
        this.metadata = metadata;
    }

    public byte[] getRawBytes() {
        return Arrays.copyOf(apdu, apdu.length);
    }

    public List<ParsedCommand> getEntries() {
        return entries;
    }

    /**
     * @return the error outcome, or null when the command has none
     */
    public Outcome getMetadata() {
        return metadata;
    }
}
