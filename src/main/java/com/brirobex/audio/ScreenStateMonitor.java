/*
 * Reports screen-on, screen-off and unlock events to one listener through a receiver registered on
 * the given context. startMonitoring stores the listener, registers the receiver for all three
 * actions, and at once reports the current on or off state from PowerManager, so the listener
 * starts from a known state. stopMonitoring unregisters the receiver. It must follow
 * startMonitoring, because Android throws when a receiver that was never registered is
 * unregistered.
 */
package com.brirobex.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {
    private Context appContext;
    private ScreenReceiver screenReceiver;
    private ScreenStateListener screenListener;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenStateMonitor(Context context) {
        appContext = context;
        screenReceiver = new ScreenReceiver();
    }

    public void startMonitoring(ScreenStateListener listener) {
        // The listener is stored before registering, because the receiver calls it without a null
        // check.
        screenListener = listener;
        registerScreenReceiver();
        notifyScreenState();
    }

    private void notifyScreenState() {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // Only the on or off state is reported here; user-present arrives only as a broadcast.
        if (pm.isScreenOn()) {
            if (screenListener != null) {
                screenListener.onScreenOn();
            }
        } else {
            if (screenListener != null) {
                screenListener.onScreenOff();
            }
        }
    }

    public void stopMonitoring() {
        if (appContext != null && screenReceiver != null) {
            appContext.unregisterReceiver(screenReceiver);
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime like
        // this one.
        appContext.registerReceiver(screenReceiver, intentFilter);
    }

    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the most recent action; any other action is ignored.
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                screenListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                screenListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                screenListener.onUserPresent();
            }
        }
    }
}
