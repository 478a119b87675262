/*
 * Reads and writes two app preferences in the default SharedPreferences, which it obtains once
 * through MainApp's context and then reuses for every getter and setter.
 */
package io.valvadex.app.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.valvadex.app.managers.MainApp;

public class Settings {
    private static volatile SharedPreferences pref = null;

    /**
     * Double-checked locking on the volatile field makes sure the instance is created only once,
     * even when threads race here.
     */
    private static SharedPreferences getSharedPreferences() {
        if (pref == null) {
            synchronized (Settings.class) {
                if (pref == null) {
                    pref = PreferenceManager.getDefaultSharedPreferences(MainApp.getContext());
                }
            }
        }

        return pref;
    }

    //Notification
    public static boolean getNotification() {
        // Notifications default to on and the device token defaults to an empty string until a
        // value is set.
        return getSharedPreferences().getBoolean("settings_notification", true);
    }

    public static void setNotification(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("settings_notification", value);
        // commit writes synchronously, so the new value is stored by the time the setter returns.
        editor.commit();
    }

    //DeviceToken
    public static String getDeviceToken() {
        return getSharedPreferences().getString("settings_device_token", "");
    }

    public static void setDeviceToken(String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("settings_device_token", value);
        editor.commit();
    }
}
