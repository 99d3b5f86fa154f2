package com.zallador.eopapp.util;

import android.os.AsyncTask;

import app.logging.Logger;

import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.device.ApduChannel;
import com.zallador.wrapper.apdu.ApduResponse;

import java.util.Arrays;

/**
 * Task containing card I/O communication to determine the state of the card.
 */
public class CardStatusTask extends AsyncTask<ApduChannel, Void, CardStatusTask.Result> {

    private static final String TAG = CardStatusTask.class.getSimpleName();


    /**
     * Command used to select the Applet ID on the card (select it).
     */
    private static final byte[] SELECT_APPLET_COMMAND = HexUtils.fromHex("00A4040C");

    /**
     * Command used to get status of the card.
     */
    private static final byte[] GET_STATUS_COMMAND = HexUtils.fromHex("80CA018201");

    /**
     * Applet ID passed as data of the select command.
     */
    private static final byte[] APPLET_ID = HexUtils.fromHex("D20310010001000202");

    /**
     * Status word received when command parts (CLA, INS, P1, P2) are correct with card data passed.
     */
    private static final byte[] SUCCESS_STATUS_WORD = HexUtils.fromHex("9000");

    private Listener listener;

    private enum Status {
        OK,
        BLOCKED,
        NOT_INITIALIZED
    }

    public interface Listener {

        void onError(Exception e);

        void onNotInitialized();

        void onBlocked();

        void onReady();
    }

    public CardStatusTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Result doInBackground(ApduChannel... apduChannels) {
        try {

            // Select the Applet ID on the card and receive result status bytes.
            byte[] selectResult = selectApplet(apduChannels);
            if (!Arrays.equals(SUCCESS_STATUS_WORD, selectResult)) {
                return new Result(new CardException("Incorrect status word - " + HexUtils.toHex(selectResult)));
            }

            // Transmits GET_STATUS_COMMAND to obtain card status
            byte[] status = transmit(GET_STATUS_COMMAND, apduChannels);

            if (status.length < 3
                    || !Arrays.equals(SUCCESS_STATUS_WORD,
                    Arrays.copyOfRange(status, status.length - 2, status.length))) {
                return new Result(new CardException("Incorrect status word - " + HexUtils.toHex(status)));
            }

            return new Result(parseStatus(status[0]));
        } catch (CardException e) {
            return new Result(e);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result.error != null) {
            listener.onError(result.error);
        } else {
            if (result.status == Status.NOT_INITIALIZED) {
                listener.onNotInitialized();
            } else if (result.status == Status.BLOCKED) {
                listener.onBlocked();
            } else {
                listener.onReady();
            }
        }
    }

    private byte[] selectApplet(ApduChannel... apduChannels) throws CardException {

        // Data to be passed to select the Applet ID
        byte[] payload = CardStatusTask.APPLET_ID;

        // Prepare payload - the payload should contain payload length as the first byte.
        byte[] payloadLength = new byte[1];
        payloadLength[0] = (byte)payload.length;

        // Concatenate pure data bytes and data length bytes so the resulting
        // block represents a payload to be transmitted.
        payload = HexUtils.concat(payloadLength, payload);

        // Prepare command for selecting the AID on the card.
        byte[] command = HexUtils.concat(CardStatusTask.SELECT_APPLET_COMMAND, payload);

        // Return the processed data.
        return transmit(command, apduChannels);
    }

    private byte[] transmit(byte[] command, ApduChannel... apduChannels) throws CardException {

        if (apduChannels == null || apduChannels.length < 1) {
            throw new CardException("No ICardConnection passed.");
        }

        Logger.logDebug(TAG, "Command: " + HexUtils.toHex(command));

        ApduResponse response = apduChannels[0].transmit(command);

        if (response.getError() != null) {
            throw new CardException(response.getError());
        }

        if (response.getData() == null) {
            throw new CardException("Response is null");
        }

        Logger.logDebug(TAG, "Response: " + HexUtils.toHex(response.getData()));
        return response.getData();
    }

    private CardStatusTask.Status parseStatus(byte status) {
        if ((status & 0x01) == 0x00) {
            return CardStatusTask.Status.NOT_INITIALIZED;
        } else if ((status & 0x04) != 0x00) {
            return CardStatusTask.Status.BLOCKED;
        } else {
            return CardStatusTask.Status.OK;
        }
    }

    private class CardException extends Exception {
        CardException(String message) {
            super(message);
        }
        CardException(Throwable e) {
            super(e);
        }
    }

    class Result {
        private CardException error;
        private CardStatusTask.Status status;

        private Result(CardException error) {
            this.error = error;
        }

        private Result(CardStatusTask.Status status) {
            this.status = status;
        }
    }
}
