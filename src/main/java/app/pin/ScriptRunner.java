/*
 * Carries out single script commands against a secure channel for ScriptTask, each returning the
 * label of the command to run next. Card steps compare what comes back with the first entry's
 * payload and may store data in the shared ContainerMessage under the command's label. Failures
 * return an error or failure label, or the fixed END_LABEL. findCommand resolves a label by
 * equality.
 */
package app.pin;

import app.crypto.codec.Hex;
import app.crypto.codec.UiThread;
import app.crypto.model.Artifact;
import app.crypto.model.variant.Bytes;
import app.crypto.model.variant.Empty;
import app.crypto.model.variant.EntryList;
import app.crypto.model.variant.Named;
import app.crypto.model.variant.Reference;
import app.crypto.model.variant.SignedList;
import app.logging.Logger;
import app.pin.message.ContainerMessage;
import app.pin.protocol.Info;

import com.zallador.eopsdk.exec.pin.PinHolder;
import com.zallador.eopsdk.exec.pin.PinSpeGetter;
import com.zallador.eopsdk.plugins.ChannelException;
import com.zallador.eopsdk.plugins.SecureChannel;
import com.zallador.wrapper.apdu.ApduResponse;

import java.util.Arrays;
import java.util.List;

public class ScriptRunner {

    // Static members

    private static final String TAG = ScriptRunner.class.getSimpleName();

    /**
     * Label handed back when PIN entry is canceled or ends without SUCCESS; runCommands looks it
     * up like any other label.
     */
    static private final byte[]
        END_LABEL = {
            (byte)0x45, 0x00, 0x00, 0x00
    };

    // Static API

    static Info processOpenCard(Reference ref, SecureChannel plugin) throws ChannelException {
        // Runs the nested script and checks the data of the command its end label points to
        ScriptTask task = new ScriptTask(plugin);
        // A new task runs the nested script on the same channel but fills its own
        // ContainerMessage, not the caller's.
        Info label = task.runScript(ref.getNestedScript());
        // runScript gives null when no command matches a label, which counts as failure.
        if (label == null) return ref.getOnFailure();

        // The returned label is the nested end command's own, so this finds that command again;
        // the cast requires it to be an Empty.
        byte[] resp = ((Empty)findCommand(label, ref.getNestedScript().getCommands())).getResultCode();
        if (Arrays.equals(resp, Empty.getSuccessCode())) return ref.getOnSuccess();
        return ref.getOnFailure();
    }

    /**
     * Only the first entry is used. The ATR is stored before the comparison, so it is kept even on
     * a mismatch.
     */
    static Info processCheckAtr(EntryList list, ContainerMessage cmdRes, SecureChannel plugin) {
        Logger.logDebug(TAG, "Cmd ATR: " + list.toString());
        byte[] atr = plugin.getAtr();
        Logger.logDebug(TAG, "ATR: " + Hex.toHex(atr));
        if (list.getEntries().get(0).getFlags().getStoreData()) DataStore.storeData(cmdRes, list.getLabel(), atr);
        if (Arrays.equals(atr, list.getEntries().get(0).getPayload())) {
            Logger.logDebug(TAG, "ATR matches.");
            return list.getEntries().get(0).getNextLabel();
        }
        Logger.logError(TAG, "ATR doesn't match.");
        return list.getOutcome().getErrorLabel();
    }
    /**
     * Both check branches compare the same last two response bytes with the payload; checkResponse
     * only picks the log line, and useMask is only logged.
     */
    static Info processApdu(SignedList script, ContainerMessage res, SecureChannel plugin) throws ChannelException {
        ApduResponse resp = plugin.transmit(script.getRawBytes());
        Logger.logDebug(TAG, "Response: " + Hex.toHex(resp.getData()));
        if (script.getEntries().get(0).getFlags().getUseMask()) Logger.logDebug(TAG, "Using mask to check data.");
        if (script.getEntries().get(0).getFlags().getCheckResponse() &&
                Arrays.equals(script.getEntries().get(0).getPayload(), Hex.lastTwoBytes(resp.getData())))
            Logger.logDebug(TAG, "Data + SW check is OK.");
        else if (Arrays.equals(script.getEntries().get(0).getPayload(), Hex.lastTwoBytes(resp.getData())))
            Logger.logDebug(TAG, "Data check is OK.");
        else {
            Logger.logDebug(TAG, "Data or SW check failed. Assumed: " + Hex.toHex(script.getEntries().get(0).getPayload())
                    + ", actual: " + Hex.toHex(resp.getData()));
            // Without an Outcome, a mismatch falls through and continues to the next label as if
            // it passed.
            if (script.getOutcome() != null) {
                // Data from a failed exchange is stored too.
                storeResponse(script, res, resp);
                return script.getOutcome().getErrorLabel();
            }
        }
        storeResponse(script, res, resp);
        return script.getEntries().get(0).getNextLabel();
    }

    /**
     * Stores only when the storeData flag is set and the response has data.
     */
    private static void storeResponse(SignedList script, ContainerMessage res, ApduResponse resp) {
        if (script.getEntries().get(0).getFlags().getStoreData()) {
            if (resp.getData() != null) DataStore.storeData(res, script.getLabel(), resp.getData());
        }
    }

    static Info processEcho(Bytes edata, ContainerMessage cmdRes) {
        Logger.logDebug(TAG, "commandEcho: " + edata.toString());
        DataStore.storeData(cmdRes, edata.getLabel(), edata.getBytes());
        return edata.getNextLabel();
    }

    /**
     * Blocks this background thread in waitForAnswer until the user answers. setResult marks the
     * PIN step as ended, so the end command keeps a failure code.
     */
    static Info processVerifyPinSpe(ScriptTask task, final PinHolder holder, final Named n,
                                              final ContainerMessage cmdRes, final SecureChannel plugin) {

        Logger.logDebug(TAG, "commandVerifyPinSpe");

        final PinSpeGetter pinGetter = task.getPinGetter();
        UiThread.runOnMain(new Runnable() {
            @Override
            public final void run() {
                holder.getPinSource().onPinRequest(n.getName());
            }
        });
        // Must follow the posted request; the answer decides between verifying and canceling.
        PinVerifier.waitForAnswer(pinGetter);

        if (pinGetter.isProceed()) {
            ResultCode res = PinVerifier.verify(n, holder.getPinSource(), pinGetter, cmdRes, plugin);
            Logger.logDebug(TAG, "Initial exec res: " + res.name());
            task.setResult(res);
            // Each INCORRECT_PIN round waits for a new answer; a refusal records CANCELED.
            while (res == ResultCode.INCORRECT_PIN) {
                Logger.logDebug(TAG, "Incorrect PIN.");
                PinVerifier.waitForAnswer(pinGetter);
                if (!pinGetter.isProceed()) {
                    task.setResult(ResultCode.CANCELED);
                    break;
                }
                Logger.logDebug(TAG, "Proceeding: " + Hex.toHex(n.getTemplate()));
                res = PinVerifier.verify(n, holder.getPinSource(), pinGetter, cmdRes, plugin);
                task.setResult(res);
                Logger.logDebug(TAG, "Consequent exec res: " + res.name());
            }
            // Only a verified PIN goes on with the script; any other end takes the end label, as a cancel does
            return res == ResultCode.SUCCESS ? n.getEntries().get(0).getNextLabel() : new Info(END_LABEL);
        }
        else {
            Logger.logDebug(TAG, "isProceed false");
            // Nothing is sent to the card; the run ends as canceled.
            task.setResult(ResultCode.CANCELED);
            return new Info(END_LABEL);
        }
    }

    /**
     * Returns the first match, or null for no match or an empty list.
     */
    static Artifact findCommand(Info label, List<Artifact> list) {
        for (Artifact c : list) {
            if (c.getLabel().equals(label)) return c;
        }
        return null;
    }

}
