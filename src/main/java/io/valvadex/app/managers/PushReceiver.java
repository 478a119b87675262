package io.valvadex.app.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.valvadex.app.utils.Settings;

/**
 * Receives the push messages (com.google.android.c2dm.intent.RECEIVE) and hands their extras to
 * MainApp while notifications are switched on.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Pushes without extras are dropped, and so is every push while notifications are off, so
        // MainApp never sees them.
        if (Settings.getNotification() && intent.getExtras() != null) {
            ((MainApp) context.getApplicationContext()).onReceiveNotification(intent.getExtras());
        }
    }
}
