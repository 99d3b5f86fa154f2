/*
 * Exposes an ACS reader session through the CardConnection interface. The constructor builds a
 * ReaderConnection and gives it a callback that reports this object through onConnected.
 * getChannel returns one inner channel that turns the session's callback-based APDU exchange into
 * a blocking call, and disconnect closes the GATT link.
 */
package com.zallador.acs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderVendor;
import com.zallador.wrapper.apdu.ApduResponse;
import com.zallador.wrapper.device.ApduChannel;
import com.zallador.wrapper.device.CardConnection;
import com.zallador.wrapper.device.ReaderSessionCallback;
import com.zallador.wrapper.device.StatusListener;
import com.zallador.wrapper.exceptions.BtException;
import app.logging.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AcsConnection implements CardConnection {
    /**
     * Vendor tag that AcsPairing stores with newly paired readers.
     */
    final static ReaderVendor readerType = ReaderVendor.ACS;

    /**
     * One channel per connection, so every transmit goes through the same session.
     */
    private final AcsChannel transport = new AcsChannel();
    private ReaderConnection session;

    /*
     *  package-private
     */
    AcsConnection(Context context, Reader reader, ReaderSessionCallback sessionCallback) {
        session = new ReaderConnection(
                context,
                sessionCallback,
                reader,
                () -> sessionCallback.onConnected(AcsConnection.this)
        );
    }

    @Override
    public ApduChannel getChannel() {
        return transport;
    }

    @Override
    public void disconnect() {
        session.disconnectGatt();
    }

    @Override
    public void setStatusListener(StatusListener statusListener) {
        // getDefaultAdapter returns null on hardware without Bluetooth, so both that and a
        // disabled adapter report a BtException instead of passing the listener to the session.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final boolean isBluetoothAvailable = (adapter != null && adapter.isEnabled());

        if (!isBluetoothAvailable) {
            statusListener.onError(new BtException("Bluetooth is not available!"));
            return;
        }
        session.getBatteryLevel(statusListener);
    }

    final class AcsChannel implements ApduChannel {
        private AcsConnection connection = AcsConnection.this;

        private AcsChannel() {
            /* Empty on purpose */
        }

        @Override
        public final byte[] getAtr() {
            return connection.session.getAtr();
        }

        /**
         * Blocks the calling thread for up to 5 seconds waiting for one answer. Either callback
         * releases the latch, and the one-slot array carries the result out of the anonymous
         * listener. If no answer arrives in time, a response wrapping TimeoutException is
         * returned; a later answer writes into an array nobody reads.
         */
        @Override
        public final ApduResponse transmit(byte[] apdu) {
            final CountDownLatch latch = new CountDownLatch(1);
            final ApduResponse[] response = new ApduResponse[1];

            try {
                connection.session.sendApdu(apdu, new ReaderConnection.ResponseListener() {
                    @Override
                    public void onResponse(byte[] data) {
                        response[0] = new ApduResponse(data);
                        latch.countDown();
                    }

                    @Override
                    public void onError(Exception e) {
                        response[0] = new ApduResponse(e);
                        latch.countDown();
                    }
                });

                boolean answered = latch.await(5, TimeUnit.SECONDS);
                if (!answered || response[0] == null) {
                    return new ApduResponse(new TimeoutException());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by await so callers still see it, then
                // returns the interruption as the response's error.
                Thread.currentThread().interrupt();
                Logger.logException(e, false);
                response[0] = new ApduResponse(e);
            }
            return response[0];
        }
    }
}
