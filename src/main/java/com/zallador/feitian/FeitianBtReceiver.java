/*
 * Process-wide singleton BroadcastReceiver that turns Bluetooth ACL connect and disconnect
 * broadcasts into messages on one shared Handler: what 57346 with arg1 1 means connected and with
 * arg1 2 means disconnected. Registration always goes through the application context, and a
 * lock-guarded flag makes repeated register or unregister calls do nothing.
 */
package com.zallador.feitian;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import app.logging.Logger;

public class FeitianBtReceiver extends BroadcastReceiver {
    private final static String TAG = FeitianBtReceiver.class.getSimpleName();

    /**
     * volatile so that the unsynchronized check in getInstance sees a fully built instance
     * (double-checked locking).
     */
    private static volatile FeitianBtReceiver instance;
    /**
     * Static, so each call to getInstance or setHandler replaces the single handler that onReceive
     * posts to.
     */
    private static Handler handler;

    private final Object lock = new Object();
    /**
     * Whether the receiver is registered; register and unregister read and change it only while
     * holding lock.
     */
    private volatile boolean registered;

    private FeitianBtReceiver() {
    }

    public static FeitianBtReceiver getInstance(Handler handler) {
        // An existing instance still takes the new handler, so the last caller's handler wins.
        if (instance != null) {
            setHandler(handler);
            return instance;
        }

        // The second null check, under the class lock, stops two threads from each creating an
        // instance.
        synchronized (FeitianBtReceiver.class) {
            if (instance == null) {
                setHandler(handler);
                instance = new FeitianBtReceiver();
            }
            return instance;
        }
    }

    public static void setHandler(Handler newHandler) {
        //Used to notify user activity about bluetooth connect/disconnect events
        handler = newHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // When the connection is complete, send the message notification
            if (handler != null) {
                handler.obtainMessage(57346, 1, -1).sendToTarget();
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // When the connection is abnormal disconnection, send the message notification.
            if (handler != null) {
                handler.obtainMessage(57346, 2, -1).sendToTarget();
            }
        } else {
            // ACTION_FOUND and ACTION_ACL_DISCONNECT_REQUESTED are registered by register too, but
            // they land here and are only logged.
            Logger.warning(TAG, "Bluetooth receiver unknown message.");
        }
    }

    public boolean unregister(Context context) {
        boolean success = false;
        synchronized (lock) {
            if (registered) {
                // Uses the application context, as registerWithFilter does, so any Context passed
                // in reaches the same registration.
                context.getApplicationContext().unregisterReceiver(this);
                registered = false;
                success = true;
            }
        }
        return success;
    }

    public Intent register(Context context) {
        final IntentFilter intents = new IntentFilter();
        intents.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intents.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intents.addAction(BluetoothDevice.ACTION_FOUND);
        intents.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        return registerWithFilter(context, intents);
    }

    /**
     * Returns what registerReceiver gives back, a sticky Intent or null, and returns null when the
     * receiver is already registered.
     */
    public Intent registerWithFilter(Context context, IntentFilter intents) {
        Intent intent = null;
        synchronized (lock) {
            if (!registered) {
                try {
                    // registered is set true in the finally block, so it is set even if
                    // registerReceiver throws.
                    intent = context.getApplicationContext().registerReceiver(this, intents);
                } finally {
                    registered = true;
                }
            }
        }
        return intent;
    }
}
