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
    private final Outcome meta;

    public EntryList(Info type, byte[] data, List<ParsedCommand> entries, Outcome meta) {
        super(type, CommandType.CMD_CHECK_ATR, data);
        this.entries = entries;
        this.meta = meta;
    }

    public List<ParsedCommand> getEntries() {
        return entries;
    }

    public Outcome getMeta() {
        return meta;
    }

    @Override
    public String toString() {
        return getType() + " ATR check, " + entries.size() + " expected";
    }
}
