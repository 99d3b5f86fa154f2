/*
 * Runs a parsed command script in the background and reports the outcome through PinSession.
 * runScript walks from the first command's label: each command is run by a ScriptRunner method,
 * and the label it returns picks the next one. The end command then fixes the final ResultCode and
 * builds a response frame from the shared ContainerMessage. The result field and pinStepEnded are
 * shared with processVerifyPinSpe through setResult. onPostExecute passes the result and frame, or
 * the channel exception, to the session's listener.
 */
package app.pin;

import android.os.AsyncTask;

import androidx.core.util.Pair;

import app.crypto.codec.Crypto;
import app.crypto.codec.Hex;
import app.crypto.model.Artifact;
import app.crypto.model.variant.Empty;
import app.crypto.model.variant.Named;
import app.crypto.model.variant.Bytes;
import app.crypto.model.variant.EntryList;
import app.crypto.model.variant.Reference;
import app.crypto.model.variant.SignedList;
import app.logging.Logger;
import app.pin.message.CommandFrame;
import app.pin.message.ContainerMessage;
import app.pin.message.LengthPrefixedData;
import app.pin.message.PrefixedContainer;
import app.pin.model.CommandType;
import app.pin.model.HashAlgorithm;
import app.pin.protocol.Info;
import app.secure.script.ScriptList;

import com.zallador.eopsdk.exec.pin.PinHolder;
import com.zallador.eopsdk.exec.pin.PinSpeGetter;
import com.zallador.eopsdk.plugins.ChannelException;
import com.zallador.eopsdk.plugins.SecureChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScriptTask extends AsyncTask<ScriptList, Void, Pair<Info, Exception>> {

    // Constants

    private static final String TAG = ScriptTask.class.getSimpleName();

    // Class instantiation

    private ScriptTask() {}

    /**
     * Also registers the listener with PinSession, where onPostExecute later finds it.
     */
    public static ScriptTask create(PinCallback pinCallback, ResultListener listener, SecureChannel plugin) {
        return new ScriptTask(pinCallback, listener, plugin);
    }

    // Instance variables

    private ResultCode result;
    /** Set once a PIN step has given its result; one that failed decides the script's result. */
    private boolean pinStepEnded;
    private SecureChannel plugin;
    private PinCallback pinCallback;
    /**
     * Shared with processVerifyPinSpe, which waits on it for the user's answer.
     */
    private final PinSpeGetter pinGetter = new PinSpeGetter();

    /**
     * Built only when the end command is reached; otherwise it stays null.
     */
    private CommandFrame response;

    /**
     * Gathers stored data and the end header across all steps and is digested into the response.
     */
    private ContainerMessage scriptContext;

    private ScriptTask(PinCallback pinCallback, ResultListener listener, SecureChannel plugin) {
        this.pinCallback = pinCallback;
        this.plugin = plugin;
        PinSession.init(listener);
        // Default until a PIN step or the end command sets a result.
        result = ResultCode.FAILED;
    }

    /**
     * Marking the step as ended lets a non-SUCCESS code survive the end command instead of being
     * replaced by its status.
     */
    public void setResult(ResultCode res) {
        Logger.logDebug(TAG, "setResult: " + res);
        result = res;
        pinStepEnded = true;
    }

    @Override
    protected Pair<Info, Exception> doInBackground(ScriptList... lists) {
        try {
            // Only the first list runs; a ChannelException goes back in the pair so onPostExecute
            // can report it on the main thread.
            return new Pair<>(runScript(lists[0]), null);
        } catch (ChannelException e) {
            return new Pair<>(null, e);
        }
    }

    @Override
    protected void onPostExecute(Pair<Info, Exception> res) {
        super.onPostExecute(res);
        // A non-null label means the end command was reached.
        if (res.first != null) {
            Logger.logDebug(TAG, "onPostExecute: " + res.first + ", res: " + result);
            if (PinSession.hasInstance()) {
                PinSession.getInstance().onResult(result, response);
            }
        }
        else if (PinSession.hasInstance() && res.second == null) {
            PinSession.getInstance().onError(new byte[]{}, new Exception("Unknown command."));
        }
        else if (PinSession.hasInstance() && res.second != null) {
            // doInBackground stores only ChannelException, so the cast holds; its data is passed
            // as the failing command.
            PinSession.getInstance().onError(((ChannelException) res.second).getData(), res.second);
        }
    }

    /**
     * Task used to run a nested script on the given channel.
     */
    ScriptTask(SecureChannel plugin) { this.plugin = plugin; }

    final Info runScript(ScriptList scriptList) throws ChannelException {

        Logger.logDebug(TAG, "runScript");

        // Created once per task, so a second runScript on it adds to the same context.
        if (scriptContext == null) scriptContext = new ContainerMessage();

        return runCommands(scriptList.getCommand(0).getLabel(),
                scriptList.getCommands(),
                plugin);
    }

    // Getter

    public PinSpeGetter getPinGetter() { return pinGetter; }

    // Private implementation

    private CommandFrame buildResponse() {
        // The frame carries the context, its digest as length-prefixed data and the ALG_SHA256
        // tag.
        byte[] digest = Crypto.digest(scriptContext.toBytes());
        LengthPrefixedData data = new LengthPrefixedData(digest);
        CommandFrame frame = new CommandFrame(HashAlgorithm.ALG_SHA256, (byte) 0, new PrefixedContainer(scriptContext), data);
        Logger.logDebug(TAG, "SecuredResponse: " + Hex.toHex(frame.toBytes()));
        return frame;
    }

    private Info runCommands(Info label, List<Artifact> artifacts, SecureChannel plugin) throws ChannelException {
        // Each executed command yields the label of the next command to look up
        while (true) {
            Artifact cmd = ScriptRunner.findCommand(label, artifacts);
            if (cmd == null) {
                Logger.logError(TAG, "CMD is null.");
                result = ResultCode.INVALID_COMMAND;
                return null;
            }
            Logger.logDebug(TAG, "CMD: " + cmd.getCommandType());
            if (cmd.getCommandType() == CommandType.CMD_END_LABEL) {
                // Set before buildResponse so the end data is part of the digest.
                scriptContext.setHeader(cmd.getData());
                Logger.logDebug(TAG, "cmd: " + Hex.toHex(cmd.getData()));
                Logger.logDebug(TAG, "cmd start label: " + Hex.toHex(cmd.getLabel().getBytes()));
                Logger.logDebug(TAG, "ok bytes: " + Hex.toHex(Empty.getSuccessCode()));
                // A failed PIN step keeps its code, such as CANCELED, even when the end data
                // equals the success code.
                if (pinStepEnded && result != ResultCode.SUCCESS) {
                    Logger.logError(TAG, "PIN step ended with " + result);
                } else if (Arrays.equals(cmd.getData(), Empty.getSuccessCode())) {
                    Logger.logDebug(TAG, "Successful finish.");
                    result = ResultCode.SUCCESS;
                } else {
                    Logger.logError(TAG, "Unsuccessful finish.");
                    result = ResultCode.FAILED;
                }
                response = buildResponse();
                // A non-null return is what tells callers the end was reached.
                return cmd.getLabel();
            }
            label = executeArtifact(cmd, plugin);
            // the executed command leaves the list, wherever it stands
            artifacts = new ArrayList<>(artifacts);
            // Removing from a fresh copy leaves the caller's list intact, and a label that loops
            // back to a command already run ends the walk as not found.
            artifacts.remove(cmd);
        }
    }

    /**
     * Casts each command to the variant its type implies. CLOSE_CARD just moves on, LABEL turns
     * its data into the next label, and each PIN step gets a new PinHolder around the task's
     * callback.
     */
    private Info executeArtifact(Artifact cmd, SecureChannel plugin) throws ChannelException {
        switch (cmd.getCommandType()) {
            case CMD_OPENCARD: return ScriptRunner.processOpenCard((Reference)cmd, plugin);
            case CMD_CHECK_ATR: return ScriptRunner.processCheckAtr((EntryList)cmd, scriptContext, plugin);
            case CMD_APDU: return ScriptRunner.processApdu((SignedList)cmd, scriptContext, plugin);
            case CMD_ECHO: return ScriptRunner.processEcho((Bytes)cmd, scriptContext);
            case CMD_CLOSE_CARD: return cmd.getNextLabel();
            case CMD_VERIFY_PIN_SPE:
                return ScriptRunner.processVerifyPinSpe(this, new PinHolder(pinCallback), (Named)cmd, scriptContext, plugin);
            case CMD_LABEL: return new Info(cmd.getData());
            default:
                Logger.logError(TAG, "Unknown command: " + cmd.getCommandType());
                result = ResultCode.UNKNOWN_COMMAND;
                return null;
        }
    }
}
