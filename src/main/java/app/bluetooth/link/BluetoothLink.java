/*
 * Carries packets over a Bluetooth GATT connection: write splits an outgoing packet into 20-byte
 * chunks handed to GattClient, and a notify listener pushes incoming characteristic values into a
 * pipe that read drains into framed packets. The readMode flag is set from the start of a write
 * until the following read ends and decides whether a notification goes into the pipe or is
 * handled as a status message for the Handler. readFromPipe blocks in awaitData, which the
 * listener wakes through signalData after each pipe write. Results are plain ints, with 0 for success.
 */
package app.bluetooth.link;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class BluetoothLink
implements Transport
{
    /**
     * Static, so every instance shares this one frame assembly area; its 8192-byte size caps the
     * largest frame read accepts.
     */
    private static byte[] buffer = new byte[8192];
    private PipedInputStream pipeIn;
    PipedOutputStream pipeOut;
    Handler handler;
    boolean readMode;
    private boolean dataReady;
    private GattClient.WriteListener writeListener;
    private GattClient.ReadListener readListener;
    private GattClient.ConnectionListener connectListener;
    private GattClient.NotifyListener notifyListener;
    public GattClient gattClient;

    @Override
    public final int write(final byte[] packet, final int packetLength) {
        // A fresh pipe pair per write discards any bytes left unread from earlier traffic, so only
        // notifications arriving after this point reach the next read.
        this.pipeIn = new PipedInputStream(BluetoothLink.buffer.length);
        this.pipeOut = new PipedOutputStream();
        try {
            this.pipeIn.connect(this.pipeOut);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // the answer may arrive while the packet is still going out
        this.readMode = true;
        int remaining = packetLength;
        int offset = 0;
        // the packet goes out in chunks of at most 20 bytes
        while (remaining > 0) {
            try {
                // Sleeps 10 ms before every chunk, including the first, so a 45-byte packet goes
                // out as 20, 20 and 5 bytes with three pauses.
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (remaining > 20) {
                final byte[] chunk = new byte[20];
                System.arraycopy(packet, offset, chunk, 0, 20);
                remaining -= 20;
                offset += 20;
                if (this.gattClient.write(chunk)) {
                    continue;
                }
                // A rejected chunk ends the write with 612 and clears readMode; chunks handed over
                // before it are not taken back.
                this.readMode = false;
                return 612;
            }
            else {
                final byte[] lastChunk = new byte[remaining];
                System.arraycopy(packet, offset, lastChunk, 0, remaining);
                if (this.gattClient.write(lastChunk)) {
                    return 0;
                }
                this.readMode = false;
                return 612;
            }
        }
        // Reached only when packetLength is 0 or less; nothing is sent and 0 is returned.
        return 0;
    }

    private int readFromPipe(final byte[] target, final int offset, final int count) {
        try {
            // Waits in rounds of up to 8000 ms until count bytes are buffered; a round with no
            // signal returns 61444, while a signal that brings too few bytes just starts another
            // round.
            // Cleared before each look at the pipe, so that a signal arriving after the look ends
            // the wait at once.
            this.dataReady = false;
            while (this.pipeIn.available() < count) {
                if (this.awaitData(8000L) != 61444) {
                    this.dataReady = false;
                    continue;
                }
                return 61444;
            }
            final byte[] received = new byte[count];
            this.pipeIn.read(received, 0, count);
            System.arraycopy(received, 0, target, offset, count);
            return 0;
        }
        catch (IOException ex) {
            // Pipe errors map to 612, distinct from the timeout value 61444.
            return 612;
        }
    }

    private synchronized int awaitData(long timeout) {
        // If a signal has already arrived, returns 0 at once without waiting.
        if (!this.dataReady) {
            long start = System.currentTimeMillis();
            while (true) {
                try {
                    this.wait(timeout);
                }
                catch (InterruptedException ex) {
                    // an interrupted read ends as a timeout and keeps the interrupt for its caller
                    Thread.currentThread().interrupt();
                    return 61444;
                }
                if (this.dataReady) {
                    return 0;
                }
                final long now = System.currentTimeMillis();
                final long elapsed = now - start;
                if (elapsed >= timeout) {
                    return 61444;
                }
                // A wakeup without data shrinks the budget by the time already spent: with 8000 ms
                // and a wakeup after 3000 ms, the next wait lasts 5000 ms.
                timeout -= elapsed;
                start = now;
            }
        }
        return 0;
    }

    /**
     * Called by the notify listener after each pipe write; synchronized so that notify acts on the
     * same monitor that awaitData waits on.
     */
    final synchronized void signalData() {
        this.dataReady = true;
        this.notify();
    }

    @Override
    public final int read(final byte[] packet, final int[] packetLength) {
        // While readMode is true, the notify listener routes every notification into the pipe
        // instead of handling it itself.
        this.readMode = true;
        int result;
        while (true) {
            // Any failure on the first byte, including a timeout, is reported as 612.
            if (this.readFromPipe(BluetoothLink.buffer, 0, 1) != 0) {
                result = 612;
                break;
            }
            // A byte with the high bit set starts a 10-byte header, and its other nine bytes are
            // read next.
            if ((0x80 & BluetoothLink.buffer[0]) == 0x80) {
                result = this.readFromPipe(BluetoothLink.buffer, 1, 9);
                if (result != 0) {
                    break;
                }
                // Bit 0x40 of header byte 8 ends the read with only the header copied out and the
                // result 61441.
                if ((BluetoothLink.buffer[8] & 0x40) != 0x0) {
                    System.arraycopy(BluetoothLink.buffer, 0, packet, 0, 10);
                    packetLength[0] = 10;
                    result = 61441;
                    break;
                }
                // Bit 0x80 of header byte 7 discards this header and resumes scanning for the next
                // frame.
                if ((BluetoothLink.buffer[7] & 0x80) != 0x0) {
                    continue;
                }
                // bytes 1 and 2 hold the little-endian payload length after the 10-byte header
                final int frameLength = (BluetoothLink.buffer[1] & 0xFF) + ((BluetoothLink.buffer[2] & 0xFF) << 8) + 10;
                // A frame larger than the shared buffer or the caller's array fails with 612
                // before any payload is read.
                if (frameLength > BluetoothLink.buffer.length || frameLength > packet.length) {
                    result = 612;
                    break;
                }
                if (frameLength > 10) {
                    // The payload read's status becomes the result, but the frame is copied out
                    // and its length reported either way.
                    result = this.readFromPipe(BluetoothLink.buffer, 10, frameLength - 10);
                }
                System.arraycopy(BluetoothLink.buffer, 0, packet, 0, frameLength);
                packetLength[0] = frameLength;
                break;
            }
            else {
                // Bytes without the high bit, other than 80, are dropped one at a time while
                // scanning.
                if (BluetoothLink.buffer[0] != 80) {
                    continue;
                }
                result = this.readFromPipe(BluetoothLink.buffer, 1, 1);
                if (result != 0) {
                    break;
                }
                // An 80 followed by 2 or 3 sends message 57345 with arg1 3 or 1 to the Handler;
                // any other byte, or no Handler, is ignored, and scanning continues in every case.
                final Handler handler = this.handler;
                if (handler != null) {
                    if (BluetoothLink.buffer[1] == 2) {
                        handler.obtainMessage(57345, 3, -1).sendToTarget();
                        continue;
                    }
                    if (BluetoothLink.buffer[1] == 3) {
                        handler.obtainMessage(57345, 1, -1).sendToTarget();
                        continue;
                    }
                }
            }
        }
        // Cleared before draining so later notifications go back to the listener's status
        // handling.
        this.readMode = false;
        try {
            final int available = this.pipeIn.available();
            // A single leftover byte stays in the pipe; two or more are all consumed here.
            if (available < 2) {
                return result;
            }
            final byte[] pending = new byte[available];
            this.pipeIn.read(pending, 0, available);
            // Only the first 80 that has a following byte is examined and may send one status
            // message; the remaining drained bytes are discarded.
            for (int i = 0; i < available; ++i) {
                if (pending[i] == 80 && i + 1 < available) {
                    if (this.handler != null) {
                        if (pending[i + 1] == 2) {
                            this.handler.obtainMessage(57345, 3, -1).sendToTarget();
                            return result;
                        }
                        if (pending[i + 1] == 3) {
                            this.handler.obtainMessage(57345, 1, -1).sendToTarget();
                            return result;
                        }
                    }
                    return result;
                }
            }
            return result;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return result;
        }
    }

    /**
     * Not part of Transport; the argument must be a Handler, or the cast throws
     * ClassCastException. Always returns 0.
     */
    public final int setHandler(final Object o) {
        this.handler = (Handler)o;
        return 0;
    }

    /**
     * Listeners are built first, then GattClient is initialized and connected, throwing on either
     * failure; only after that are the listeners registered and the pipes joined.
     */
    public BluetoothLink(final String address, final Context context) throws Exception {
        this.pipeIn = new PipedInputStream(BluetoothLink.buffer.length);
        this.pipeOut = new PipedOutputStream();
        this.handler = null;
        this.readMode = false;
        this.dataReady = false;
        // Write, read and connection callbacks use empty implementations.
        this.writeListener = new GattClient.WriteListener() {};
        this.readListener = new GattClient.ReadListener() {};
        this.connectListener = new GattClient.ConnectionListener() {};
        this.notifyListener = new GattClient.NotifyListener() {
            @Override
            public final void onNotify(BluetoothGattCharacteristic characteristic) {
                try {
                    final byte[] value = characteristic.getValue();
                    if (value == null || value.length <= 0) {
                        return;
                    }
                    final int length = value.length;
                    // During read, raw values go into the pipe unparsed and the waiting reader is
                    // woken.
                    if (BluetoothLink.this.readMode) {
                        BluetoothLink.this.pipeOut.write(value, 0, length);
                        BluetoothLink.this.signalData();
                        return;
                    }
                    // Outside read, only values of two or more bytes starting with 80 are acted on,
                    // using the same 2 and 3 mapping as read.
                    if (value[0] != 80 || length < 2) {
                        return;
                    }
                    if (BluetoothLink.this.handler != null) {
                        if (value[1] == 2) {
                            BluetoothLink.this.handler.obtainMessage(57345, 3, -1).sendToTarget();
                            return;
                        }
                        if (value[1] == 3) {
                            BluetoothLink.this.handler.obtainMessage(57345, 1, -1).sendToTarget();
                            return;
                        }
                    }
                }
                catch (IOException ex) {
                    // a failed pipe write drops the notification
                }
            }
        };
        this.gattClient = new GattClient(context);
        if (!this.gattClient.initialize()) {
            throw new Exception("Unable to initialize Bluetooth");
        }
        if (!this.gattClient.connect(address)) {
            throw new Exception("Unable connect to Bluetooth");
        }
        this.gattClient.setConnectionListener(this.connectListener);
        this.gattClient.setNotifyListener(this.notifyListener);
        this.gattClient.setWriteListener(this.writeListener);
        this.gattClient.setReadListener(this.readListener);
        try {
            this.pipeIn.connect(this.pipeOut);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
