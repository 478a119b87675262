/*
 * Hosts an AlertListFragment for one host, taking the "host_guid" intent extra and handing it to
 * the fragment as an argument. Back and the left navigation button both finish with a slide-right
 * transition, and activity results are passed on to the fragment. onCreate, onStart and onResume
 * are each wrapped in startRender and endRender calls on RYLA with matching labels.
 */
package io.valvadex.app.views.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;

import io.valvadex.app.R;
import io.valvadex.app.views.BaseFragmentActivity;

public class AlertListActivity extends BaseFragmentActivity {

    private String hostGuid;
    /**
     * Set in every onCreate, either found or newly added, so onActivityResult can pass results on
     * to it.
     */
    private AlertListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_list);

        hostGuid = getIntent().getStringExtra("host_guid");

        // A recreated activity gets its fragment back from the saved state and adds none.
        fragment = (AlertListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = new AlertListFragment();
            // commit only schedules the add, so arguments set right after it still reach the
            // fragment before it is attached.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            Bundle args = new Bundle();
            args.putString("host_guid", hostGuid);
            fragment.setArguments(args);
        }

        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing transition uses these slide animations instead of the
        // default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null here, since onCreate sets it on every path.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void onLeftButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.RESUMED);
        super.onResume();
        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.RESUMED);
    }

    @Override
    protected void onStart() {
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.STARTED);
        super.onStart();
        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.STARTED);
    }
}
