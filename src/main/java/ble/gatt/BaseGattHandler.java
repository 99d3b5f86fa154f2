/*
 * Runs a one-at-a-time queue of GATT operations for a single connection: characteristic reads,
 * notification setup through the client configuration descriptor, and data writes sent in chunks
 * of up to 20 bytes. Work is added to operationQueue, and executeNext starts the head operation.
 * The handle methods, fed by the platform callbacks, then advance, retry or complete that
 * operation. The busy flag stops a read or notification setup from starting while another
 * operation waits for its callback. Subclasses supply service setup, notification enabling and
 * value decoding, and static helpers give an XOR checksum and zero-IV AES/CBC.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GATT Handler abstraction.
 *
 * <p>This defines basic GATT operation support. {@see LegacyGattHandler} and
 * {@see ModernGattHandler} provide handler implementations.</p>
 */
public abstract class BaseGattHandler {
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable or disable value
     * to it turns notifications for its characteristic on or off.
     */
    private static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    protected final Queue<BytePair> pendingPairs = new ConcurrentLinkedQueue<>();
    /**
     * The head of this queue is the operation in flight. Only completeCurrent removes it, so each
     * peek sees the same operation until it finishes or runs out of retries.
     */
    protected final Queue<GattOperation> operationQueue = new ConcurrentLinkedQueue<>();

    /**
     * Its size is the number of successful notification-enable descriptor writes needed before
     * allDescriptorsWritten turns true.
     */
    List<BluetoothGattCharacteristic> requiredCharacteristics = new ArrayList<>();
    BluetoothGatt gatt;

    /**
     * Set when executeNext starts an operation and cleared by completeCurrent or retryCurrent.
     */
    protected boolean busy;
    boolean pending;
    UUID notifyUuid;
    boolean active;
    private int retryCount;

    /**
     * One row per required service, as ServiceDiscoverer reads it: element 0 is the service UUID,
     * and the other elements are characteristic UUIDs that service must contain.
     */
    UUID[][] requiredServices;

    int lastStatus;

    /**
     * A notification on completeUuid whose value passes isCompletionValue ends the current
     * operation. This is the only path that ends a data write, because write callbacks only send
     * the next chunk.
     */
    UUID completeUuid;
    UUID ignoreUuid;

    BluetoothGattCharacteristic statusCharacteristic;
    BluetoothGattCharacteristic ctrlCharacteristic;
    BluetoothGattCharacteristic configCharacteristic;
    BluetoothGattCharacteristic dataCharacteristic;
    BluetoothGattCharacteristic batteryCharacteristic;
    BluetoothGattCharacteristic keyCharacteristic;
    BluetoothGattCharacteristic ivCharacteristic;
    BluetoothGattCharacteristic authCharacteristic;
    BluetoothGattCharacteristic txCharacteristic;
    BluetoothGattCharacteristic rxCharacteristic;

    boolean allDescriptorsWritten = false;
    int descriptorsWritten = 0;

    byte[] keyBlock = new byte[16];
    byte[] ivBlock = new byte[16];
    byte[] tagBlock = new byte[16];
    byte[] workBlock = new byte[16];

    ProgressListener progressListener;
    RetryListener retryListener;
    CompleteListener completeListener;
    ErrorListener errorListener;
    FailureListener failureListener;

    DataListener dataListener;

    ValueReadListener valueReadListener;
    ValueWrittenListener valueWrittenListener;

    StateListener stateListener;

    /**
     * Clears busy so executeNext can start the next operation, drops the head and resets the retry
     * budget. The size check keeps remove from throwing on an empty queue.
     */
    private void completeCurrent() {
        synchronized (this) {
            busy = false;
        }

        if (operationQueue.size() > 0) operationQueue.remove();
        this.retryCount = 0;
        this.executeNext();
    }

    /**
     * Retries the head operation up to five times. After five failures retryCount is 5, so the
     * next failure drops the operation through completeCurrent.
     */
    private void retryCurrent() {
        if (retryCount >= 5) {
            completeCurrent();
            return;
        }
        retryCount++;
        synchronized (this) {
            busy = false;
        }

        GattOperation op = operationQueue.peek();
        if (op == null) {
            return;
        }

        // A data write restarts from its first byte, so every chunk is sent again, not only the
        // one that failed.
        op.rewind();
        this.executeNext();
    }

    final void handleNotification(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        UUID uuid = characteristic.getUuid();

        // Checked first, so this UUID is dropped even when it equals notifyUuid.
        if (ignoreUuid != null && uuid.compareTo(ignoreUuid) == 0) {
            return;
        }

        // Notifications on notifyUuid go to the subclass decoder and never complete an operation.
        if (notifyUuid != null && uuid.compareTo(notifyUuid) == 0) {
            this.processValue(value);
        } else if (completeUuid != null && uuid.compareTo(completeUuid) == 0 && isCompletionValue(value)) {
            completeCurrent();
        }
    }

    final void executeNext() {
        if (gatt == null)
            return;

        // see if we have any operations in the queue
        GattOperation operation = operationQueue.peek();

        if (operation == null) {
            return;
        }

        // Each case issues one platform request. The next step comes when the matching callback
        // reaches handleReadResult, handleDescriptorWrite or handleWriteResult.
        switch (operation.getType()) {
            case GattOperation.READ_DESC: {
                synchronized (this) {
                    // While another operation is in flight, this one stays queued and runs when
                    // that one completes.
                    if (!busy) busy = true;
                    else break;

                    if (operation.getCharacteristic() == null) {
                        completeCurrent();
                        break;
                    }

                    boolean value = gatt.readCharacteristic(operation.getCharacteristic());
                    // A false return means no request went out and no callback will come, so
                    // completing here keeps the queue from stalling.
                    if (!value) {
                        if (errorListener != null) {
                            errorListener.onError(indexOf(operation.getCharacteristic().getUuid()), "", 1004);
                        }

                        completeCurrent();
                    }
                }

                break;
            }

            case GattOperation.SET_DESC: {
                synchronized (this) {
                    if (!busy) busy = true;
                    else break;

                    if (operation.getCharacteristic() == null) {
                        completeCurrent();
                        break;
                    }

                    // Turns on local delivery first. The result of the descriptor write that
                    // follows arrives in handleDescriptorWrite, which completes the operation.
                    boolean value = gatt.setCharacteristicNotification(operation.getCharacteristic(), operation.isEnable());
                    if (!value) {
                        if (failureListener != null) failureListener.onFailure(1003);

                        completeCurrent();
                        break;
                    }

                    BluetoothGattDescriptor descriptor = operation.getCharacteristic().getDescriptor(CLIENT_CONFIG_UUID);
                    if (descriptor == null) {
                        if (failureListener != null) failureListener.onFailure(1000);

                        completeCurrent();
                        break;
                    }

                    if (operation.isEnable())
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    else
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }

                break;
            }

            case GattOperation.WRITE_DATA: {
                // a data write continues chunk by chunk while already busy
                synchronized (this) {
                    // A write goes on while busy because each chunk's write callback calls
                    // executeNext to send the next chunk of the same operation.
                    if (!busy) busy = true;
                }

                ByteBuffer bb = operation.getBuffer();
                // After the last chunk is sent, the operation stays at the head and waits for the
                // completion notification.
                if ((bb == null) || (bb.remaining() <= 0))  {
                    break;
                }

                if (gatt == null || txCharacteristic == null) {
                    completeCurrent();
                    break;
                }

                // Takes up to 20 bytes from the buffer's position. For example, 45 bytes go out as
                // 20, 20 and 5, which is why rewind to 0 restarts the whole write.
                byte[] block = new byte[bb.remaining() > 20 ? 20 : bb.remaining()];
                bb.get(block, 0, block.length);
                txCharacteristic.setValue(block);

                gatt.writeCharacteristic(txCharacteristic);
                break;
            }
        }
    }

    final void enqueueWrite(byte[] data) {
        GattOperation operation = new GattOperation(data);
        operationQueue.add(operation);
        // an operation in flight goes on by its own results and takes this one after it
        if (!busy) executeNext();
    }

    final void handleReadResult(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic == null) {
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.retryCurrent();
            return;
        }

        // Until every notification descriptor is written, a successful read does not complete the
        // operation; it starts another enableNotifications round instead.
        if (allDescriptorsWritten) {
            this.onCharacteristicResult(characteristic, status);
            this.completeCurrent();
        } else {
            this.pending = false;
            this.enableNotifications(true);
        }
    }

    final void handleWriteResult(BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic == null) {
            return;
        }

        if ((status != BluetoothGatt.GATT_SUCCESS)) {
            this.retryCurrent();
            return;
        }

        // For data writes this sends the next chunk, while a failed status resends the whole
        // buffer through retryCurrent.
        this.executeNext();
    }

    final boolean handleDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // A failed descriptor write resets the count, so every required descriptor must be written
        // again.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            descriptorsWritten = 0;
            allDescriptorsWritten = false;
        } else {
            byte[] val = descriptor.getValue();
            // Only enable writes count. For example, with three required characteristics the third
            // successful enable write sets allDescriptorsWritten and clears pending.
            if (val == null || Arrays.equals(val, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                descriptorsWritten++;
                allDescriptorsWritten = descriptorsWritten == requiredCharacteristics.size();
                if (allDescriptorsWritten) {
                    this.pending = false;
                }
            }
        }

        // onReady runs after every descriptor result, whether it succeeded or failed, before the
        // queue moves on.
        this.onReady();
        this.completeCurrent();

        return allDescriptorsWritten;
    }

    abstract void onReady();

    abstract int indexOf(UUID uuid);
    abstract boolean isCompletionValue(byte[] value);

    abstract void processValue(byte[] value);

    abstract void onCharacteristicResult(BluetoothGattCharacteristic characteristic, int status);

    abstract void initServices(List<BluetoothGattService> services);

    /**
     * Enables or disables certain notifications on gatt instance.
     */
    public abstract boolean enableNotifications(boolean clear);

    public BaseGattHandler() {
    }

    /**
     * Creates a handler bound to the given gatt and its discovered services.
     */
    BaseGattHandler(BluetoothGatt gatt, List<BluetoothGattService> services) {
        // initServices sees gatt already set, and the descriptor count is reset after it runs.
        this.gatt = gatt;
        this.initServices(services);
        descriptorsWritten = 0;
    }

    /** XOR checksum. */
    static byte xorChecksum(byte[] data, int offset, int length) {
        // For example, bytes 0x01, 0x02 and 0x04 give 0x07, and a length of 0 gives 0.
        byte checksum = 0;
        for (int index = 0; index < length; index++)
            checksum ^= data[offset + index];
        return checksum;
    }

    /** AES/CBC decryption with a zero IV and no padding. */
    static int decryptAes(byte[] key, byte[] data, int offset, int length, byte[] dest)
            throws GeneralSecurityException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // With NoPadding, length must be a multiple of 16 or doFinal throws. Returns the count of
        // bytes written into dest from index 0.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data, offset, length, dest, 0);
    }

    /** AES/CBC encryption with a zero IV, zero-padding the data to whole blocks. */
    static byte[] encryptAes(byte[] key, byte[] data)
            throws GeneralSecurityException {
        // Rounds the length up to a multiple of 16, so 17 bytes give 32 and 16 give 16. The
        // trailing bytes of the padded copy stay zero from allocation.
        byte[] encrypted = new byte[(((data.length + 0xF) / 0x10) * 0x10)];
        byte[] padded = new byte[encrypted.length];
        System.arraycopy(data, 0, padded, 0, data.length);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(new byte[16]));
        cipher.doFinal(padded, 0, padded.length, encrypted, 0);
        return encrypted;
    }

    public interface FailureListener {
        void onFailure(int errorCode);
    }

    public interface ValueReadListener {
        void onValueRead(byte[] value, int status);
    }

    public interface ValueWrittenListener {
        void onValueWritten(byte[] value, int status);
    }

    public interface ErrorListener {
        void onError(int code, Object param, int status);
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface RetryListener {
        void onRetry(int operation, int status);
    }

    public interface CompleteListener {
        void onComplete(int operation);
    }

    public interface StateListener {
        void onState(int dataSyncState);
    }

    public interface DataListener {
        void onData(byte[] data, int dataType);
    }

    /**
     * Sets current progress listener.
     */
    public final void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Sets current retry listener.
     */
    public final void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public final void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    public final void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public final void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    public final void setValueReadListener(ValueReadListener listener) { valueReadListener = listener; }

    public final void setValueWrittenListener(ValueWrittenListener listener) { valueWrittenListener = listener; }

    public final void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public final void setDataListener(DataListener listener) {
        dataListener = listener;
    }
}
