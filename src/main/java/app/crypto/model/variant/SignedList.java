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
    private final Outcome outcome;

    public SignedList(Info label, byte[] data, byte[] apdu, List<ParsedCommand> entries, Outcome outcome) {
        super(label, CommandType.CMD_APDU, data);
        this.apdu = Arrays.copyOf(apdu, apdu.length);
        this.entries = entries;
        this.outcome = outcome;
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
    public Outcome getOutcome() {
        return outcome;
    }
}
