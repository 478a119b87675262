/*
 * Shows a splash screen and, three seconds after it appears, routes to sign-in or to the main
 * screen. With no selected account it opens LoginActivity. Otherwise it starts logins, either for
 * credentials passed in the single_login extra or for every registered account, and opens
 * MainActivity without waiting for them to finish. The pending route is removed in onStop and
 * posted again in onRestart.
 */
package io.valvadex.app.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.views.menu.MainActivity;

import java.util.ArrayList;

public class SplashActivity extends GCMSetting {
    private AccountManager accountManager;
    /**
     * Read from the intent in onCreate; index 0 holds the email and index 1 the password.
     */
    private ArrayList<String> singleLoginInfo;
    private Handler handler;
    private Runnable splash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .startRender("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        singleLoginInfo = getIntent().getStringArrayListExtra("single_login");
        // 핸들러가 동작하자.

        handler = new Handler();
        // One Runnable is kept so the same object can be removed and posted again.
        splash = new splashhandler();
        handler.postDelayed(splash, 3000);

        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .endRender("onCreate");
    }

    /**
     * Runs on the main thread through the Handler created in onCreate.
     */
    private class splashhandler implements Runnable {
        public void run() {
            accountManager = ((MainApp) getApplication()).getAccountManager();

            // With no selected account, sign-in comes first, and the splash finishes so back does
            // not return to it.
            if (accountManager.getSelectedAccountData() == null) {
                startActivity(new Intent(getApplication(), LoginActivity.class));

                finish();
            } else {

                // Needs at least two entries, both non-empty. For [email, ""] no login is
                // requested, and registered accounts are not logged in either, because this branch
                // was chosen by size alone.
                if (singleLoginInfo != null && singleLoginInfo.size() > 1) {
                    String email = singleLoginInfo.get(0);
                    String password = singleLoginInfo.get(1);

                    if (email.length() > 0 && password.length() > 0) {
                        accountManager.requestLogin(email, password, true);
                    }
                } else {
                    // Logs in every stored account, but only when at least one exists.
                    if (accountManager.getAllAccountData().size() > 0) {
                        accountManager.requestLoginAllRegistered();
                    }
                }

                // MainActivity opens right away, and the logins above finish later.
                startActivity(new Intent(getApplication(), MainActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .startRender(ActivityRenderData.RESUMED);

        super.onResume();

        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .endRender(ActivityRenderData.RESUMED);
    }

    @Override
    protected void onStart() {
        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .startRender(ActivityRenderData.STARTED);

        super.onStart();

        RYLA.getInstance()
                .setActivityContext(SplashActivity.this) // set Activity Context
                .endRender(ActivityRenderData.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash cancels the routing; coming back to it starts the delay again.
        handler.removeCallbacks(splash);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posted only after a stop has removed the earlier post, so at most one route is pending
        // at a time.
        handler.postDelayed(splash, 3000);
    }
}
