package app.pin;

import app.command.parse.ParsedCommand;
import app.crypto.codec.Hex;
import app.crypto.codec.UiThread;
import app.crypto.model.Artifact;
import app.crypto.model.variant.Named;
import app.error.CardException;
import app.logging.Logger;
import app.nfc.apdu.ResponseApdu;
import app.nfc.apdu.SecureCardChannel;
import app.pin.message.ContainerMessage;

import com.zallador.eopsdk.exec.pin.PinSpeGetter;
import com.zallador.eopsdk.plugins.SecureChannel;

import java.util.Arrays;
import java.util.List;

class PinVerifier {

    private final static String TAG = PinVerifier.class.getSimpleName();

    static ResultCode verify(final Named named, final PinCallback callback, PinSpeGetter pinSpeGetter, ContainerMessage
            container, SecureChannel secureChannel) {
        byte[] pin = pinSpeGetter.getPin();
        byte[] responseBytes;

        if (pin == null) {
            Logger.logDebug(TAG, "PIN is null");
            return ResultCode.INVALID_PIN;
        }

        try {
            byte[] command = named.getTemplate();
            SecureCardChannel channel = secureChannel.getChannel();

            // Insert the PIN into the command at offset 5
            if (5 > command.length) {
                Logger.logError(TAG, "Position passed was: 5 but data length is only " + command.length);
            } else {
                System.arraycopy(pin, 0, command, 5, pin.length);
            }

            // Send APDU
            ResponseApdu response = channel.sendCommand(command);

            // Conversion of ResponseApdu to byte[]
            responseBytes = new byte[response.getData().length + 2];
            System.arraycopy(response.getData(), 0, responseBytes, 0, response.getData().length);
            responseBytes[responseBytes.length - 2] = response.getSw1();
            responseBytes[responseBytes.length - 1] = response.getSw2();
        } catch (CardException e) {
            Logger.logException(e, false);
            return ResultCode.FAILED;
        }

        Logger.logDebug(TAG, "Response bytes: " + Hex.toHex(responseBytes));

        // Store entries whose payload equals the response in the container message
        storeMatchingResponse(responseBytes, named.getEntries(), container, named);

        // Success: the response equals the first expected payload
        if (Arrays.equals(responseBytes, named.getEntries().get(0).getPayload())) {
            UiThread.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
            return ResultCode.SUCCESS;
        } else {
            /*
             * SW1 == 0x63: wrong PIN, the low nibble of SW2 holds the number of attempts left
             */
            if (responseBytes[responseBytes.length - 2] == (byte) 0x63) {
                // Write out failure and number of attempts left
                Logger.logDebug(TAG, "Resp: " + Hex.toHex(responseBytes)
                        + ", supposed to: " + Hex.toHex(named.getEntries().get(0).getPayload()));

                byte attempts = (byte) (Hex.lastTwoBytes(responseBytes)[1]&0xF);
                if (attempts == 0){
                    Logger.logDebug(TAG, "User exhausted all attempts to enter PIN.");
                    return ResultCode.PIN_BLOCKED;
                }
                UiThread.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.showAttempts(named.getName(), attempts);
                    }
                });
                return ResultCode.INCORRECT_PIN;
            } else {
                if (responseBytes[responseBytes.length-2] == (byte) 0x69 &&
                        responseBytes[responseBytes.length-1] == (byte) 0x83){

                    Logger.logDebug(TAG, "User exhausted all attempts to enter PIN.");
                    UiThread.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.showAttempts(named.getName(), 0);
                        }
                    });
                    return ResultCode.PIN_BLOCKED;
                }

                return ResultCode.FAILED;
            }
        }
    }


    /**
     * Waits until an answer for the PIN request is available
     * @param pinSpeGetter - Object with this request loaded
     */
    static void waitForAnswer(PinSpeGetter pinSpeGetter) {
        synchronized (pinSpeGetter) {
            while (!pinSpeGetter.gotAnswer()) {
                try {
                    pinSpeGetter.wait();
                } catch (InterruptedException e) {
                    Logger.logException(e, false);
                }
            }
            // Remove the answer
            pinSpeGetter.removeAnswer();
        }
    }


    /**
     * Stores every parsed command whose payload equals the response
     * @param response - Response APDU from card
     * @param parsedCommands - List of original parsed commands
     * @param container - Container message to store tagged entry in
     * @param artifact - For getting the tag of the entry
     */
    private static void storeMatchingResponse(byte[] response, List<ParsedCommand> parsedCommands,
                                             ContainerMessage container, Artifact artifact) {
        for (ParsedCommand command : parsedCommands) {
            if (Arrays.equals(command.getPayload(), response)) {
                DataStore.storeData(container, artifact.getLabel(), command.getPayload());
            }
        }
    }
}
