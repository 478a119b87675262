// Stand-in for Realm: init and the default configuration are kept; no database is opened.
package io.realm;

import android.content.Context;

public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // A null configuration is kept here, unlike Realm, which throws IllegalArgumentException.
        defaultConfiguration = configuration;
    }
}
