package io.valvadex.app.views.login;

import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import io.valvadex.app.managers.MainApp;
import io.valvadex.app.utils.Settings;
import io.valvadex.app.views.BaseActivity;

/**
 * Gets the push token for this device, which RegisterDevice and DeregisterDevice send as
 * device_token.
 */
public class GCMSetting extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = InstanceID.getInstance(this).getId();
        // The same value goes to MainApp and to the stored settings, so set both whenever it
        // changes.
        MainApp.setRegid(token);
        Settings.setDeviceToken(token);
    }
}
