package app.crypto.model.variant;

import app.command.parse.ParsedCommand;
import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;
import app.pin.protocol.Outcome;

import java.util.List;

/**
 * 'T': the expected ATRs of the card and the label to go on with when none matches.
 */
public class EntryList extends Artifact {

    private final List<ParsedCommand> entries;
    private final Outcome outcome;

    public EntryList(Info label, byte[] data, List<ParsedCommand> entries, Outcome outcome) {
        super(label, CommandType.CMD_CHECK_ATR, data);
        this.entries = entries;
        this.outcome = outcome;
    }

    public List<ParsedCommand> getEntries() {
        return entries;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        return getLabel() + " ATR check, " + entries.size() + " expected";
    }
}
