/*
 * Shows the URL detail layout and, in onCreate, reads the host_guid and
 * received_org_instance_number extras and the app's account manager. Back and the left button both
 * finish the activity through onLeftButtonClick. goLoginActivity opens LoginActivity as a popup
 * after a 250 ms delay, passing an id and a password.
 */
package io.valvadex.app.views.url;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.elbebex.lantern.RYLA;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.views.BaseFragmentActivity;
import io.valvadex.app.views.login.LoginActivity;

import java.util.ArrayList;

public class UrlDetailActivity extends BaseFragmentActivity {
    private AccountManager accountManager;
    private String guid;
    private String orgInstanceNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_detail);

        accountManager = ((MainApp) getApplication()).getAccountManager();
        guid = getIntent().getStringExtra("host_guid");
        orgInstanceNumber = getIntent().getStringExtra("received_org_instance_number");

        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }

    @Override
    protected void onStart() {
        RYLA.getInstance().setActivityContext(this).startRender("onStart");
        super.onStart();

        RYLA.getInstance().setActivityContext(this).endRender("onStart");
    }


    /**
     * The Handler is made on the calling thread's looper. After 250 ms it starts LoginActivity
     * with is_popup true and a single_login list holding newId then newPass, in that order.
     */
    private void goLoginActivity(final String newId, final String newPass) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("is_popup", true);
                ArrayList<String> info = new ArrayList<>();
                info.add(newId);
                info.add(newPass);
                intent.putStringArrayListExtra("single_login", info);
                startActivity(intent);
                // A slide transition is applied to the newly started login screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        },250);
    }

    @Override
    protected void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender("onResume");

        super.onResume();

        RYLA.getInstance().setActivityContext(this).endRender("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onLeftButtonClick(View view) {
        finish();
    }

    public void onRightButtonClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Goes through onLeftButtonClick, so back finishes the activity with the default
        // transition and no slide animation.
        onLeftButtonClick(null);
    }
}
