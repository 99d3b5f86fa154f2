/*
 * CardConnection for a single Feitian reader: the constructor hands the context, reader and
 * session callback to a ReaderHandler and calls onConnected with this object once the handler
 * connects. APDUs pass through the inner FeitianCardConnection channel to that handler, and
 * disconnect releases it.
 */
package com.zallador.feitian;

import android.content.Context;

import androidx.core.util.Pair;

import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderVendor;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.StatusListener;

public class FeitianReader implements CardConnection {

    static final ReaderVendor TYPE = ReaderVendor.FEITIAN;


    private ReaderHandler readerImpl;
    /**
     * One channel per reader, created along with the object and returned by every getChannel call.
     */
    private FeitianCardConnection connection = new FeitianCardConnection();


    FeitianReader(Context context, Reader reader, ReaderSessionCallback listener) {
        readerImpl = new ReaderHandler(context, listener, reader,
                new ReaderHandler.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        listener.onConnected(FeitianReader.this);
                    }
                }
        );
    }

    @Override
    public ApduChannel getChannel() {
        return connection;
    }

    @Override
    public void setStatusListener(StatusListener statusListener) {
        // Status listening is not offered here; the listener receives an
        // UnsupportedOperationException through onError instead of a thrown exception.
        statusListener.onError(new UnsupportedOperationException("This method is not supported on current device."));
    }

    @Override
    public void disconnect() {
        readerImpl.release();
    }

    private final class FeitianCardConnection implements ApduChannel {

        @Override
        public ApduResponse transmit(byte[] request) {
            // sendApdu returns the reply bytes paired with a ReaderError.
            Pair<byte[], ReaderError> answer = readerImpl.sendApdu(request);
            byte[] data = answer.first;
            // A reply shorter than two bytes cannot hold the status word, so it becomes an error
            // response, using the ReaderError text when there is one; for example, a one-byte
            // reply with no error gives the general error message.
            if (data == null || data.length < 2) {
                if (answer.second != null) {
                    return new ApduResponse(new Exception("Communication with card failed: " + answer.second));
                } else {
                    return new ApduResponse(new Exception("General error during communication."));
                }
            }
            return new ApduResponse(data);
        }

        @Override
        public byte[] getAtr() {
            return readerImpl.getAtr();
        }
    }
}
