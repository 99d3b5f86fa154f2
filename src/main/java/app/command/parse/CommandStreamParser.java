package app.command.parse;

import app.crypto.model.Artifact;
import app.crypto.model.variant.Bytes;
import app.crypto.model.variant.Empty;
import app.crypto.model.variant.EntryList;
import app.crypto.model.variant.Named;
import app.crypto.model.variant.Reference;
import app.crypto.model.variant.SignedList;
import app.pin.model.CommandType;
import app.pin.protocol.Info;
import app.pin.protocol.Outcome;
import app.pin.protocol.ProtocolFlags;
import app.secure.script.ScriptList;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the payload of a script into its commands. Integers are 4-byte big-endian.
 *
 * <pre>
 * script   = record*
 * record   = label:4 type:1 bodyLen:int body
 * entry    = flags:1 len:int (expected ‖ nextLabel:4)   flags without the error-label bit
 * outcome  = flags:1 len:int errorLabel:4                flags with the error-label bit (0x02)
 *
 * 'A' APDU        body = apduLen:int apdu entry* outcome?
 * 'T' ATR check   body = entry* outcome?                 (expected = the ATR)
 * 'v' PIN verify  body = nameLen:int name(UTF-8) apduLen:int template entry* outcome?
 * 'e' echo        body = data nextLabel:4
 * 'O' open card   body = onSuccess:4 onFailure:4 script  (a nested script)
 * 'C' close card  body = nextLabel:4
 * 'L' label       body = nextLabel:4
 * 'E' end         body = result:4                        (00000000 success, FFFFFFFF failure)
 * </pre>
 * Other command types are kept as plain commands with their body.
 */
public class CommandStreamParser {

    public static List<Artifact> parse(byte[] payload) {
        List<Artifact> artifacts = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(payload);
        while (in.hasRemaining()) {
            Info label = new Info(take(in, 4));
            byte typeChar = in.get();
            byte[] body = take(in, in.getInt());
            artifacts.add(toArtifact(label, typeChar, body));
        }
        return artifacts;
    }

    private static Artifact toArtifact(Info label, byte typeChar, byte[] body) {
        CommandType type = CommandType.fromChar(typeChar);
        if (type == null) {
            type = CommandType.CMD_UNKNOWN;
        }
        ByteBuffer in = ByteBuffer.wrap(body);
        List<ParsedCommand> entries = new ArrayList<>();
        switch (type) {
            case CMD_APDU: {
                byte[] apdu = take(in, in.getInt());
                Outcome outcome = readEntries(in, entries);
                return new SignedList(label, body, apdu, entries, outcome);
            }
            case CMD_CHECK_ATR:
                return new EntryList(label, body, entries, readEntries(in, entries));
            case CMD_VERIFY_PIN_SPE: {
                String name = new String(take(in, in.getInt()), StandardCharsets.UTF_8);
                byte[] template = take(in, in.getInt());
                readEntries(in, entries);
                return new Named(label, body, name, template, entries);
            }
            case CMD_ECHO:
                return new Bytes(label, body);
            case CMD_OPENCARD: {
                Info onSuccess = new Info(take(in, 4));
                Info onFailure = new Info(take(in, 4));
                ScriptList nested = new ScriptList(parse(take(in, in.remaining())));
                return new Reference(label, body, onSuccess, onFailure, nested);
            }
            case CMD_END_LABEL:
                return new Empty(label, body);
            default:
                return new Artifact(label, type, body);
        }
    }

    /**
     * Reads entries up to the end of the body into the list.
     *
     * @return the outcome, or null when the command has none
     */
    private static Outcome readEntries(ByteBuffer in, List<ParsedCommand> entries) {
        Outcome outcome = null;
        while (in.hasRemaining()) {
            byte flags = in.get();
            int length = in.getInt();
            byte[] value = take(in, length);
            Info next = new Info(Arrays.copyOfRange(value, length - 4, length));
            if ((flags & 0x02) != 0) {
                outcome = new Outcome(flags, length, next);
            } else {
                entries.add(new ParsedCommand(new ProtocolFlags(flags), Arrays.copyOf(value, length - 4), next));
            }
        }
        return outcome;
    }

    private static byte[] take(ByteBuffer in, int length) {
        if (length < 0 || length > in.remaining()) {
            throw new IllegalArgumentException("Script field of " + length + " bytes runs past the data");
        }
        byte[] out = new byte[length];
        in.get(out);
        return out;
    }
}
