package app.crypto.model.variant;

import app.crypto.model.Artifact;
import app.pin.model.CommandType;
import app.pin.protocol.Info;
import app.secure.script.ScriptList;

/**
 * 'O': a nested script and the labels to go on with after its successful or failed end.
 */
public class Reference extends Artifact {

    private final Info onSuccess;
    private final Info onFailure;
    private final ScriptList nestedScript;

    public Reference(Info label, byte[] data, Info onSuccess, Info onFailure, ScriptList nestedScript) {
        super(label, CommandType.CMD_OPENCARD, data);
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.nestedScript = nestedScript;
    }

    public ScriptList getNestedScript() {
        return nestedScript;
    }

    public Info getOnSuccess() {
        return onSuccess;
    }

    public Info getOnFailure() {
        return onFailure;
    }
}
