package com.zallador.feitian;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.core.util.Pair;

import c.a.a.a$d;

import com.zallador.wrapper.HexUtils;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.exceptions.BtException;
import app.logging.Logger;

import java.util.Arrays;

/**
 * This class handles all messages about Bluetooth connection and card state of the reader.
 * <p>
 * Opening the reader session may block, so it must not run on the UI (main) thread, otherwise
 * it may cause Application Not Responding (ANR). Therefore the session {@link a$d} is initialized
 * in an {@link AsyncTask} in method {@link #initSession()}.
 * <p>
 * When Bluetooth gets connected, {@link ConnectionListener} is informed. When Bluetooth gets
 * disconnected, the callback is informed and the Bluetooth receiver is unregistered.
 */
class ReaderHandler extends Handler {

    interface ConnectionListener {
        void onConnected();
    }

    private static final String TAG = ReaderHandler.class.getSimpleName();

    private ReaderSessionCallback callback;
    private Context context;
    private Reader reader;
    private ConnectionListener connectionListener; //notified when Bluetooth gets connected
    private byte[] atr;
    private a$d session; //reader session

    ReaderHandler(Context context, ReaderSessionCallback callback, Reader reader, ConnectionListener connectionListener) {
        this.callback = callback;
        this.context = context;
        this.reader = reader;
        this.connectionListener = connectionListener;

        FeitianBtReceiver.getInstance(this).register(context);

        new AsyncTask<Void, Void, Pair<a$d, Exception>>() {

            @Override
            protected Pair<a$d, Exception> doInBackground(Void... params) {
                return initSession();
            }

            @Override
            protected void onPostExecute(Pair<a$d, Exception> result) {
                super.onPostExecute(result);
                if (result.second != null) {
                    Logger.logException(result.second, false);
                    Logger.debug(TAG, "Error during initialization of reader.");
                    ReaderHandler.this.callback.onConnectionFailed();
                    ReaderHandler.this.callback.onError(new BtException("Error during connection to reader because of internal BT error!"));
                    FeitianBtReceiver.getInstance(ReaderHandler.this).unregister(ReaderHandler.this.context);
                } else {
                    session = result.first;
                    // The handler is attached once the session is known, so a card message finds it
                    session.a(ReaderHandler.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void release() {
        if (session != null) {
            session.a();
            session.e();
        }
    }

    /**
     * Only for internal use (in this class). Powers on the inserted card
     * and reads its ATR.
     *
     * @return true when power on of card was successful and an ATR was read, false otherwise
     */
    private boolean powerOnCard() {
        int status = session.b();
        if (status != 0) {
            Logger.debug(TAG, "Error during card power on! Error code: " + status);
            callback.onCardUnknown();
            return false;
        }
        atr = session.c();
        if (atr != null && atr.length > 0) {
            callback.onCardInserted();
            return true;
        } else {
            callback.onCardUnknown();
            return false;
        }
    }

    //SESSION INIT

    private Pair<a$d, Exception> initSession() {
        try {
            a$d session = new a$d(reader.getId(), context);
            return new Pair<>(session, null);
        } catch (Exception e) {
            return new Pair<>(null, e);
        }
    }

    //COMMANDS API

    final Pair<byte[], ReaderError> sendApdu(byte[] apduCommand) {
        //request
        Logger.debug(TAG, "Command: " + HexUtils.toHex(apduCommand));
        //response
        byte[] response = new byte[2048];
        int[] responseLength = new int[1];
        int error = session.a(apduCommand.length, apduCommand, responseLength, response);
        if (error != 0) {
            Logger.debug(TAG, "Error during sendApdu(). Error code: " + error);
            return new Pair<>(null, ReaderError.fromCode(error));
        } else {
            byte[] truncatedResponse = Arrays.copyOfRange(response, 0, responseLength[0]);
            Logger.debug(TAG, "Response: " + HexUtils.toHex(truncatedResponse));
            return new Pair<>(truncatedResponse, null);
        }
    }

    final byte[] getAtr() {
        return atr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 57345: //card action
                switch (msg.arg1) {
                    case 1: //card inserted
                        Logger.debug(TAG, "Card inserted.");
                        powerOnCard();
                        break;
                    case 3: //card removed
                        Logger.debug(TAG, "Card removed.");
                        callback.onCardRemoved();
                        break;

                    case 2: //card state unknown
                        Logger.debug(TAG, "Card unknown state.");
                        callback.onCardRemoved();
                        break;

                    case 612: //reader communication error
                        Logger.debug(TAG, "On reader communication error invoked.");
                        break;

                    default:
                        Logger.debug(TAG, "On reader default switch. Should not happen.");
                }
                break;
            case 57346: //Bluetooth action
                switch (msg.arg1) {
                    case 1: //Bluetooth connected
                        Logger.debug(TAG, "Bluetooth connected.");
                        connectionListener.onConnected();
                        break;
                    case 2: //Bluetooth disconnected
                        Logger.debug(TAG, "Bluetooth disconnected.");
                        callback.onReaderDisconnected(reader);
                        FeitianBtReceiver.getInstance(this).unregister(context);
                        break;
                    default:
                        Logger.debug(TAG, "On unknown Bluetooth status.");
                }
                break;
            default:
                Logger.debug(TAG, "Unknown message invoked in handler.");
        }
    }
}
