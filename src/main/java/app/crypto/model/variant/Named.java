package app.crypto.model.variant;

import app.command.parse.ParsedCommand;
import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;

import java.util.Arrays;
import java.util.List;

/**
 * 'v': a PIN verification. The PIN, named for the user, is written into the APDU template and sent
 * under secure messaging; the entries hold the expected answer and the next label.
 */
public class Named extends Artifact {

    private final String name;
    private final byte[] template;
    private final List<ParsedCommand> entries;

    public Named(Info label, byte[] data, String name, byte[] template, List<ParsedCommand> entries) {
        super(label, CommandType.CMD_VERIFY_PIN_SPE, data);
        this.name = name;
        this.template = Arrays.copyOf(template, template.length);
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public List<ParsedCommand> getEntries() {
        return entries;
    }

    /**
     * @return a copy of the APDU template, for the PIN to be written into
     */
    public byte[] getTemplate() {
        return Arrays.copyOf(template, template.length);
    }
}
