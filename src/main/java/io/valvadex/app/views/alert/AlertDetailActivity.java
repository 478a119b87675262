/*
 * Shows one alert passed in the intent extra "alert_data": its time, description, update status
 * and acknowledgement, plus CPU, memory, disk and network line charts in a TabHost. The tab index
 * picks which chart draw helper loads data, and all four use the shared scaleIndex. onCreate binds
 * views and builds the charts, tabs and header text. onStart then needs a connected selected
 * account: it refreshes the screen and starts background tasks for host details and, for
 * acknowledged alerts, who acknowledged and when; without such an account it opens the login
 * screen. Acknowledging goes through a confirm dialog and an update task that marks the alert
 * before the request runs.
 */
package io.valvadex.app.views.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.github.mikephil.charting.charts.LineChart;
import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.network.GetAcknowledgedList;
import io.valvadex.app.network.HostInformation;
import io.valvadex.app.network.UpdateAcknowledge;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.utils.MyAsyncTask;
import io.valvadex.app.views.BaseActivity;
import io.valvadex.app.views.login.LoginActivity;
import io.valvadex.app.views.menu.MainActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Most views are bound by ButterKnife in onCreate. State shared between the lifecycle methods, the
 * click handlers and the inner tasks is kept in the fields below, and all of it is touched only
 * from the callbacks that run on the main thread.
 */
public class AlertDetailActivity extends BaseActivity {

    /**
     * Every binding is marked nullable, so a view missing from the current layout is left null
     * instead of failing the bind; the code below still dereferences them without checks.
     */
    @Nullable @BindView(android.R.id.tabhost) TabHost tabHost;

    /**
     * Portrait and landscape each have their own set of three scale buttons; setWidgetVisibility
     * shows one set, and both updateScaleButtons overloads keep the two sets selected alike.
     */
    @Nullable @BindView(R.id.layoutScaleButtons_Landscape) ViewGroup layoutScaleButtons_Landscape;
    @Nullable @BindView(R.id.imageButtonScale0_Landscape) Button buttonScale0_Landscape;
    @Nullable @BindView(R.id.imageButtonScale1_Landscape) Button buttonScale1_Landscape;
    @Nullable @BindView(R.id.imageButtonScale2_Landscape) Button buttonScale2_Landscape;

    @Nullable @BindView(R.id.layoutScaleButtons_Portrait) ViewGroup layoutScaleButtons_Portrait;
    @Nullable @BindView(R.id.imageButtonScale0_Portrait) Button buttonScale0_Portrait;
    @Nullable @BindView(R.id.imageButtonScale1_Portrait) Button buttonScale1_Portrait;
    @Nullable @BindView(R.id.imageButtonScale2_Portrait) Button buttonScale2_Portrait;

    /**
     * Landscape replacements for the hidden tab widget; chartVisible marks the one matching the
     * current tab index (0 CPU, 1 memory, 2 disk, 3 network) as selected.
     */
    @Nullable @BindView(R.id.imageButtonCPU) Button buttonCPU_Landscape;
    @Nullable @BindView(R.id.imageButtonMemory) Button buttonMemory_Landscape;
    @Nullable @BindView(R.id.imageButtonDisk) Button buttonDisk_Landscape;
    @Nullable @BindView(R.id.imageButtonNetwork) Button buttonNetwork_Landscape;

    @Nullable @BindView(R.id.textViewTitle) TextView textViewTitle;
    @Nullable @BindView(R.id.textViewDescription) TextView textViewDescription;
    @Nullable @BindView(R.id.navigationBar) View navigationBar;

    @Nullable @BindView(R.id.scrollViewExtend) View scrollViewExtend;
    @Nullable @BindView(R.id.viewVerticalCenter) View viewVerticalCenter;

    @Nullable @BindView(R.id.textViewAlertTime) TextView textViewAlertTime;
    /**
     * Bound as a plain View because it is only shown or hidden, depending on the alert's update
     * status in initInfo.
     */
    @Nullable @BindView(R.id.textViewUpdateStatus) View viewUpdateStatus;
    @Nullable @BindView(R.id.textViewUpdateTime) TextView textViewUpdateTime;

    @Nullable @BindView(R.id.buttonAcknowledge) View buttonAcknowledge;
    @Nullable @BindView(R.id.layoutAcknowledged) View layoutAcknowledged;
    @Nullable @BindView(R.id.textViewEmail) TextView textViewEmail;

    @Nullable @BindView(R.id.buttonExport) View buttonExport;
    @Nullable @BindView(R.id.layoutTabHostBackground) View layoutTabHostBackground;
    @Nullable @BindView(R.id.layoutTabButtons_Landscape) ViewGroup layoutTabButtons_Landscape;

    @Nullable @BindView(R.id.tv_server_info) TextView textViewInfo;

    /**
     * Each chart is the LineChart returned by the matching draw helper's setting method, and it is
     * passed back to that helper on every load.
     */
    private LineChart lineChartTraffic = null;

    private CpuChartDraw cpuChartDraw;
    private LineChart lineChartCPU;

    private MemoryChartDraw memoryChartDraw;
    private LineChart lineChartMemory;

    private DiskChartDraw diskChartDraw;
    private LineChart lineChartDisk;

    /**
     * Read from the intent in onCreate and never replaced; its acknowledged flag is flipped to
     * true when the update task starts and is returned to the caller on exit.
     */
    private AlertData alertData;
    /**
     * Stays null until a host information request succeeds; updateInformation falls back to
     * alertData fields while it is null.
     */
    private ServerData serverData;

    /**
     * Time scale index passed to every chart load; scale button tags and selection checks use 0, 1
     * and 2.
     */
    private int scaleIndex;

    private View layoutInfoBase;

    /**
     * Fetched once from the application in onCreate and used for the API key, e-mail and UTC
     * offset of the selected account.
     */
    private AccountManager accountManager;

    /**
     * Keeps repeated host information failures from stacking dialogs; it is cleared when that
     * dialog is dismissed and on each onStart.
     */
    private boolean isDialogShown;

    private TrafficChartDraw trafficChartDraw;

    /**
     * Builds the screen before any network work: alertData must be read before initCharts,
     * initTabHosts and initInfo, because each of them reads it. The RYLA startRender and endRender
     * calls bracket the body under the key "onCreate".
     */
    @SuppressLint("DefaultLocale")
    @Override protected void onCreate(Bundle savedInstanceState) {
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);

        // Binding must precede every method below, since they all use the bound fields.
        ButterKnife.bind(this);

        alertData = (AlertData)getIntent().getSerializableExtra("alert_data");
        accountManager = ((MainApp)getApplication()).getAccountManager();

        // initCharts runs first so that the draw helpers and charts exist before the tab change
        // listener registered in initTabHosts can call chartVisible.
        initCharts();
        initTabHosts();
        initInfo();

        // Applies the layout for the orientation the activity starts in; later changes arrive
        // through onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        setWidgetVisibility(orientation);

        scaleIndex = 0;
        tabHost.setCurrentTab(0);
        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }

    private void initInfo() {
        // Alert Time
        Date date = alertData.getCreateTime();
        // A missing creation time, or no selected account for its offset (onStart then asks to
        // log in), shows an empty field instead of a formatted date.
        if (date != null && accountManager.getSelectedAccountData() != null) {
            String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();

            textViewAlertTime.setText(CommonUtils.getDateString(date, utcOffset));
        }
        else
            textViewAlertTime.setText("");

        textViewTitle.setText("");
        textViewDescription.setText(alertData.getDescription());

        // The status view is shown only for an update status equal to "OK", ignoring case; a null,
        // empty or any other value hides it.
        String updateStatus = alertData.getUpdateStatus();
        if (updateStatus != null && !updateStatus.isEmpty()) {
            if (updateStatus.equalsIgnoreCase("OK"))
                viewUpdateStatus.setVisibility(View.VISIBLE);
            else
                viewUpdateStatus.setVisibility(View.GONE);
        }
        else {
            viewUpdateStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Each helper is built from this activity and alertData, creates its chart, and loads it with
     * scaleIndex, which is still its default 0 here.
     */
    private void initCharts() {
        cpuChartDraw = new CpuChartDraw(this, alertData);
        lineChartCPU = cpuChartDraw.settingCpuChart();
        cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);

        memoryChartDraw = new MemoryChartDraw(this, alertData);
        lineChartMemory = memoryChartDraw.settingMemoryChart();
        memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);

        diskChartDraw = new DiskChartDraw(this, alertData);
        lineChartDisk = diskChartDraw.settingDiskChart();
        diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);

        trafficChartDraw = new TrafficChartDraw(this, alertData);
        lineChartTraffic = trafficChartDraw.settingTrafficChart();
        trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);
    }

    /**
     * Tabs are added in a fixed order, so tab index 0 is CPU, 1 memory, 2 disk and 3 network;
     * chartVisible, tabClickListener and scaleClickListener all rely on that order.
     */
    private void initTabHosts() {
        tabHost.setup();

        // Only the CPU header starts styled as selected, matching tab 0.
        View layoutTabCPU = createTabLayout(getResources().getString(R.string.server_detail_cpu), true, false);

        TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
        spec.setContent(R.id.lineChartCPU);
        spec.setIndicator(layoutTabCPU);
        tabHost.addTab(spec);

        View layoutTabMemory = createTabLayout(getResources().getString(R.string.server_detail_memory), false, false);

        spec = tabHost.newTabSpec("tab2");
        spec.setContent(R.id.lineChartMemory);
        spec.setIndicator(layoutTabMemory);
        tabHost.addTab(spec);

        View layoutTabDisk = createTabLayout(getResources().getString(R.string.server_detail_disk), false, false);

        spec = tabHost.newTabSpec("tab3");
        spec.setContent(R.id.lineChartDisk);
        spec.setIndicator(layoutTabDisk);
        tabHost.addTab(spec);

        View layoutTabNetwork = createTabLayout(getResources().getString(R.string.server_detail_network), false, true);
        spec = tabHost.newTabSpec("tab4");
        spec.setContent(R.id.lineChartTraffic);
        spec.setIndicator(layoutTabNetwork);
        tabHost.addTab(spec);

        // Change Tab by alert type.
        int tab = 0;
        // The description is lower-cased and trimmed before prefix matching, so "  Memory high"
        // gives "memory high" and tab 1; a description starting with none of the three prefixes,
        // network ones included, keeps tab 0.
        String desc = alertData.getDescription().toLowerCase().trim();
        if (desc.startsWith("cpu")) {
            tab = 0;
        } else if (desc.startsWith("memory")) {
            tab = 1;
        } else if (desc.startsWith("disk")) {
            tab = 2;
        }
        // The change listener is not registered yet, so this switch does not call chartVisible.
        tabHost.setCurrentTab(tab);

        // From here on every tab switch restyles the headers and reloads the newly shown chart
        // through chartVisible.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
             @Override public void onTabChanged(String tag) {
                chartVisible(tabHost.getCurrentTab());
            }
        });
    }

    /**
     * Builds the text shared by the export button; with no alert data it returns an empty string.
     */
    private String makeEventMessage(){
        String message = "";
        if (alertData == null) {
            return message;
        }

        AccountManager accountManager = ((MainApp) getApplication()).getAccountManager();
        String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();
        String timeStr = CommonUtils.getDateString( alertData.getCreateTime(), utcOffset);

        // The format resource receives four values in this order: severity, description, display
        // name and the creation time converted with the account's UTC offset.
        message = String.format(getText(R.string.server_detail_message_format).toString(),
                        alertData.getSeverity(), alertData.getDescription(), alertData.getDisplayName(), timeStr);

        return message;
    }

    /**
     * Runs each time the activity becomes visible, so the requests below are sent again on every
     * return to the screen. RYLA render tracking brackets both branches under the key "onStart".
     */
    @Override protected void onStart() {
        RYLA.getInstance().setActivityContext(this).startRender("onStart");
        super.onStart();

        AccountData data = accountManager.getSelectedAccountData();
        // Only a selected account with Connected status gets data; any other case goes to the
        // login screen.
        if (data != null && data.getStatus() == AccountData.Status.Connected) {
            String host_guid = alertData.getHostGuid();
            // Host details and charts are refreshed only when the alert names a host. Before the
            // host request returns, serverData is null and updateInformation shows the alert's own
            // display name.
            if (host_guid != null) {
                updateInformation();

                updateChart();
                updateScaleButtons(scaleIndex);

                RequestHostInfomationTask task = new RequestHostInfomationTask(
                        data.getApiKey(), host_guid);
                task.asyncExecute(0);
            }

            // The acknowledgement area is drawn at once from the local flag with an empty e-mail
            // and time; for acknowledged alerts the list request below fills them in later.
            updateAcknowledgedStatus(alertData.isAcknowledged(), "", "");

            if (alertData.isAcknowledged()) {
                // Asks for page 0 with page size 1, which is the single entry whose e-mail and
                // time are shown.
                RequestGetAcknowledgedListTask task = new RequestGetAcknowledgedListTask(data.getApiKey(), alertData.getId());
                task.asyncExecute(0);
            }

            // Reset so that a host request failure after this start can show its dialog again.
            isDialogShown = false;
            RYLA.getInstance().setActivityContext(this).endRender("onStart");
        }
        else {
            goLoginActivity();
            RYLA.getInstance().setActivityContext(this).endRender("onStart");
        }
    }

    /**
     * Reads the clicked view's tag as a tab index string: tag "2" selects tab 2 and reloads the
     * disk chart at the current scale. A missing tag does nothing, and a non-numeric tag throws
     * inside the try and is dropped.
     */
    @OnClick(android.R.id.tabhost) @Optional public void tabClickListener(View v) {
        Object tag = v.getTag();
        try {
            if (tag != null) {
                int value = Integer.parseInt((String) tag);
                tabHost.setCurrentTab(value);

                switch (value) {
                case 0: cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU); break;
                case 1: memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory); break;
                case 2: diskChartDraw.loadDiskData(scaleIndex, lineChartDisk); break;
                case 3: trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic); break;
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * When the system delivers a configuration change to this activity instead of recreating it,
     * only the widget layout is switched; the charts and data are kept.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWidgetVisibility(newConfig.orientation);
    }

    /**
     * The system back action takes the same path as the navigation bar's left button.
     */
    @Override public void onBackPressed() {
        onLeftButtonClick(null);
    }

    /**
     * Leaves the screen and reports back to the caller: the result code is the alert id and the
     * intent carries the current acknowledged flag.
     */
    public void onLeftButtonClick(View v) {
        MainApp mainApp = (MainApp)getApplication();
        List<Activity> list = mainApp.getActivityList();
        int index = list.indexOf(this);
        // When this activity is the only one in the application's activity list, or the first in
        // it, the main screen is started first so that finishing does not leave the app empty.
        if (list.size() == 1|| index == 0) {
            startActivity(new Intent(this, MainActivity.class));
        }

        Intent intent = getIntent();
        // The activity's own launch intent is reused as the result, so the caller also gets back
        // the extras it sent.
        intent.putExtra("acknowledged", alertData.isAcknowledged());
        setResult(alertData.getId(), intent);

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Does nothing for an alert already acknowledged. Otherwise a confirm dialog appears; OK
     * starts the update task, and Cancel closes it with no change.
     */
    public void onAcknowledgeClick(View v) {
        if (!alertData.isAcknowledged()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getResources().getString(R.string.alert_detail_acknowledge_confirm));
            alert.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            AccountData data = accountManager.getSelectedAccountData();
                            // The acknowledgement message is the format resource filled with the
                            // device information string.
                            String message = String.format(getResources().getString(R.string.alert_detail_acknowledge_message), CommonUtils.getDeviceInfo());
                            // Uses the account selected at the moment OK is pressed for the API
                            // key and e-mail.
                            RequestUpdateAcknowledgeTask task = new RequestUpdateAcknowledgeTask(
                                    data.getApiKey(), alertData.getId(), data.getEmail(), message);
                            task.asyncExecute(0);
                        }
                    });

            alert.setNegativeButton(getResources().getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {}
                    });

            alert.show();
        }
    }

    /**
     * Opens the login screen as a popup after a 250 ms delay posted on a Handler on the current
     * thread; this activity is not finished.
     */
    private void goLoginActivity() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() { @Override public void run() {
            Intent intent = new Intent(AlertDetailActivity.this, LoginActivity.class);
            intent.putExtra("is_popup", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }}, 250);
    }

    /**
     * Inflates one tab header with no parent. isSelected shows or hides its bottom bar;
     * chartVisible later restyles all headers on each tab change.
     */
    @SuppressLint("InflateParams")
    private View createTabLayout(String title, boolean isSelected, boolean isLast) {
        View result = getLayoutInflater().inflate(R.layout.layout_alert_tab_header, null, false);

        TextView textViewTitle = (TextView)result.findViewById(R.id.textViewTitle);
        LinearLayout bottomBar = (LinearLayout)result.findViewById(R.id.bottomBarWhite);

        textViewTitle.setText(title);
        textViewTitle.setTextColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
        bottomBar.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    /**
     * Switches between the two widget sets. Portrait shows the tab widget, navigation bar,
     * extended scroll area and portrait scale buttons on a rounded background. Landscape goes
     * fullscreen, hides those, and shows the landscape scale and tab buttons on a flat white
     * background. Any other orientation value leaves the views as they are.
     */
    private void setWidgetVisibility(int orientation) {
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Portrait reapplies the existing layout params unchanged; only landscape zeroes
                // the tab host's margins.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tabHost.getLayoutParams();
                tabHost.setLayoutParams(params);

                tabHost.getTabWidget().setVisibility(View.VISIBLE);
                navigationBar.setVisibility(View.VISIBLE);
                scrollViewExtend.setVisibility(View.VISIBLE);
                viewVerticalCenter.setVisibility(View.INVISIBLE);

                layoutScaleButtons_Portrait.setVisibility(View.VISIBLE);
                layoutScaleButtons_Landscape.setVisibility(View.GONE);
                layoutTabButtons_Landscape.setVisibility(View.GONE);

                layoutTabHostBackground.setBackgroundResource(R.drawable.rounded_corner_white);
            }
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tabHost.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                tabHost.setLayoutParams(params);

                tabHost.getTabWidget().setVisibility(View.GONE);
                navigationBar.setVisibility(View.GONE);
                scrollViewExtend.setVisibility(View.GONE);
                viewVerticalCenter.setVisibility(View.GONE);

                layoutScaleButtons_Portrait.setVisibility(View.GONE);
                layoutScaleButtons_Landscape.setVisibility(View.VISIBLE);

                layoutTabButtons_Landscape.setVisibility(View.VISIBLE);
                layoutTabHostBackground.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background_white));
            }
            break;
        }
    }

    /**
     * Sends the acknowledgement for one alert. The screen is updated in onPreExecute before the
     * request runs, and doInBackground turns any thrown error into false.
     */
    private class RequestUpdateAcknowledgeTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private int identifier;
        private String email;
        private String message;

        public RequestUpdateAcknowledgeTask(String apiKey, int identifier, String email, String message) {
            this.apiKey = apiKey;
            this.identifier = identifier;
            this.email = email;
            this.message = message;
        }

        /**
         * Marks the alert acknowledged and shows this account's e-mail with the current time. The
         * time is formatted in UTC with the same pattern that updateAcknowledgedStatus parses,
         * which then converts it to the account's offset.
         */
        @SuppressLint("SimpleDateFormat") @Override protected void onPreExecute() {
            alertData.setAcknowledged(true);
            DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String updateTime = sdFormat.format(new java.util.Date());

            updateAcknowledgedStatus(true, email, updateTime);
        }

        @Override protected Boolean doInBackground(Integer... params) {
            boolean res;
            try {
                UpdateAcknowledge updateAcknowledge = new UpdateAcknowledge(apiKey, identifier, email, message);
                res = updateAcknowledge.send();
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @SuppressLint("SimpleDateFormat") @Override protected void onPostExecute(Boolean result) {
            // Only a false result is reported, and only while the activity is not finishing; the
            // acknowledged state set in onPreExecute is kept either way.
            if (!isFinishing() && !result) {
                AlertDialog.Builder alert = new AlertDialog.Builder(AlertDetailActivity.this);
                alert.setMessage(getResources().getString(R.string.alert_detail_update_acknowledge_request_fail));
                alert.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {}
                        });
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {}
                });
                alert.show();
            }
        }

        /**
         * Runs if the task is cancelled, in place of onPostExecute, and shows the cancel text as a
         * long toast.
         */
        @Override protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches who acknowledged the alert and when, so an already acknowledged alert shows more
     * than the empty fields drawn by onStart.
     */
    private class RequestGetAcknowledgedListTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private int identifier;

        private int pageIndex;
        private int pageSize;

        private String email;
        private String updateTime;

        public RequestGetAcknowledgedListTask(String apiKey, int identifier) {
            this.apiKey = apiKey;
            this.identifier = identifier;
            this.pageIndex = 0;
            this.pageSize = 1;
        }

        @Override protected void onPreExecute() {}

        @Override protected Boolean doInBackground(Integer... params) {
            boolean res;
            try {
                GetAcknowledgedList getAcknowledgedList = new GetAcknowledgedList(apiKey, identifier, pageIndex, pageSize);
                res = getAcknowledgedList.send();

                // E-mail and time are copied only after a successful send; on failure they stay
                // null and are not used.
                if (res) {
                    email = getAcknowledgedList.getEmail();
                    updateTime = getAcknowledgedList.getUpdateTime();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        /**
         * Success redraws the acknowledgement area with the fetched e-mail and time. Failure shows
         * a dialog with a single OK button, and nothing is shown once the activity is finishing.
         */
        @Override protected void onPostExecute(Boolean result) {
            if (!isFinishing()) {
                if (result) {
                    updateAcknowledgedStatus(true, email, updateTime);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(AlertDetailActivity.this);
                    alert.setMessage(getResources().getString(R.string.alert_detail_get_acknowledged_list_request_fail));
                    alert.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int id) {}
                            });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {}
                    });
                    alert.show();
                }
            }
        }

        @Override protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles between the acknowledge button and the acknowledged panel. For the panel it sets the
     * e-mail and converts updateTime, a UTC string in the pattern yyyy-MM-dd'T'HH:mm:ss, to the
     * selected account's UTC offset. A null or empty time, or one that fails to parse, leaves the
     * time text blank.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateAcknowledgedStatus(boolean isAcknowledged, String email, String updateTime) {
        if (isAcknowledged) {
            buttonAcknowledge.setVisibility(View.GONE);
            layoutAcknowledged.setVisibility(View.VISIBLE);
            textViewEmail.setText(email);

            if (updateTime == null || updateTime.length() == 0) {
                textViewUpdateTime.setText("");
            }
            else {
                DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    Date date = sdFormat.parse(updateTime);
                    String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();
                    textViewUpdateTime.setText(CommonUtils.getDateString(date, utcOffset));
                } catch (ParseException e) {
                    e.printStackTrace();
                    textViewUpdateTime.setText("");
                }
            }
        } else {
            buttonAcknowledge.setVisibility(View.VISIBLE);
            layoutAcknowledged.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles every tab header, selecting the one whose view is the tab host's current tab view,
     * marks the landscape tab button for currentTab, and reloads that tab's chart at scaleIndex.
     * An index outside 0 to 3 loads no chart.
     */
    private void chartVisible(int currentTab) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);
            RelativeLayout tapHeader = (RelativeLayout)v.findViewById(R.id.tap_header);
            TextView textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            LinearLayout bottomBar = (LinearLayout)v.findViewById(R.id.bottomBarWhite);
            boolean isSelected = (v == tabHost.getCurrentTabView());

            tapHeader.setBackgroundColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
            textViewTitle.setTextColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
            bottomBar.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        buttonCPU_Landscape.setSelected(currentTab == 0);
        buttonMemory_Landscape.setSelected(currentTab == 1);
        buttonDisk_Landscape.setSelected(currentTab == 2);
        buttonNetwork_Landscape.setSelected(currentTab == 3);

        if (currentTab == 0)
            cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);
        else if (currentTab == 1)
            memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);
        else if (currentTab == 2)
            diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);
        else if (currentTab == 3)
            trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);
    }

    /**
     * Requests the host named by the alert. A success stores the result in serverData and
     * refreshes the header; a failure shows a single dialog, guarded by isDialogShown.
     */
    private class RequestHostInfomationTask extends MyAsyncTask<Integer, Void, Boolean> {

        private String apiKey;
        private String hostGuid;
        private ServerData receivedData;

        public RequestHostInfomationTask(String apiKey, String hostGuid) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
        }

        @Override protected void onPreExecute() {}

        @Override protected Boolean doInBackground(Integer... params) {
            boolean res;
            try {
                HostInformation hostInformation = new HostInformation(apiKey, hostGuid);
                res = hostInformation.send();
                // The result is read even when send returns false; onPostExecute uses it only when
                // the result is true.
                receivedData = hostInformation.getResult();
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override protected void onPostExecute(Boolean result) {
            if (!isFinishing()) {
                if (result) {
                    serverData = receivedData;
                    updateInformation();
                    // The info line joins the OS and IP address with a spaced bar separator.
                    String infoString = serverData.getOs().toString() + "   |    " + serverData.getIp_address().toString();
                    textViewInfo.setText(infoString);
                } else {
                    // A second failure while a failure dialog is still open is ignored; OK or
                    // cancel clears the flag so a later failure can show it again.
                    if (!isDialogShown) {
                        isDialogShown = true;
                        AlertDialog.Builder alert = new AlertDialog.Builder(AlertDetailActivity.this);
                        alert.setMessage(getResources().getString(R.string.server_detail_request_fail));
                        alert.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int id) {
                                        isDialogShown = false;
                                    }
                                });
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                isDialogShown = false;
                            }
                        });
                        alert.show();
                    }
                }
            }
        }

        @Override protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the header from serverData when it exists, otherwise from alertData. The detail fields
     * inside layoutInfoBase are written only when that view is non-null and visible, while the
     * title is set in both cases.
     */
    private void updateInformation() {
        if (serverData != null) {
            if (layoutInfoBase != null && layoutInfoBase.getVisibility() == View.VISIBLE) {
                ImageView imageViewOSType = (ImageView) layoutInfoBase.findViewById(R.id.imageViewOSType);
                TextView textViewOSType = (TextView) layoutInfoBase.findViewById(R.id.textViewOSType);
                TextView textViewServer = (TextView) layoutInfoBase.findViewById(R.id.textViewServer);
                TextView textViewDelayTime = (TextView) layoutInfoBase.findViewById(R.id.textViewDelayTime);
                TextView textViewStatus = (TextView) layoutInfoBase.findViewById(R.id.textViewStatus);

                Drawable osImage = CommonUtils.getOSImage(serverData.getOs());
                if (osImage != null)
                    imageViewOSType.setImageDrawable(osImage);

                textViewOSType.setText(serverData.getOs());
                textViewServer.setText(serverData.getIp_address());
                // The network delay is shown with "ms" appended, so a value of 35 reads "35ms".
                textViewDelayTime.setText(serverData.getInformations().getNetwork_delay() + "ms");
                textViewStatus.setText(serverData.getStatus());
                textViewStatus.setTextColor(CommonUtils.getColorFromStatus(serverData.getStatus()));
            }

            textViewTitle.setText(serverData.getName());
        }
        else
        {
            if (layoutInfoBase != null && layoutInfoBase.getVisibility() == View.VISIBLE) {
                TextView textViewOSType = (TextView) layoutInfoBase.findViewById(R.id.textViewOSType);
                TextView textViewServer = (TextView) layoutInfoBase.findViewById(R.id.textViewServer);
                TextView textViewDelayTime = (TextView) layoutInfoBase.findViewById(R.id.textViewDelayTime);
                TextView textViewStatus = (TextView) layoutInfoBase.findViewById(R.id.textViewStatus);

                textViewOSType.setText("");
                textViewServer.setText("");
                textViewDelayTime.setText("");
                // Without host data the status text and its color come from the alert's own
                // status.
                textViewStatus.setText(alertData.getStatus());
                textViewStatus.setTextColor(CommonUtils.getColorFromStatus(alertData.getStatus()));
            }

            textViewTitle.setText(alertData.getDisplayName());
        }
    }

    /**
     * Reloads whatever tab is current, using chartVisible so that headers and landscape buttons
     * match it as well.
     */
    private void updateChart() {
        chartVisible(tabHost.getCurrentTab());
    }

    /**
     * Selects the portrait and landscape scale buttons for the given index; only 0, 1 and 2 select
     * a button, and any other value clears all six.
     */
    private void updateScaleButtons(int currentScaleIndex) {
        buttonScale0_Portrait.setSelected(currentScaleIndex == 0);
        buttonScale1_Portrait.setSelected(currentScaleIndex == 1);
        buttonScale2_Portrait.setSelected(currentScaleIndex == 2);

        buttonScale0_Landscape.setSelected(currentScaleIndex == 0);
        buttonScale1_Landscape.setSelected(currentScaleIndex == 1);
        buttonScale2_Landscape.setSelected(currentScaleIndex == 2);
    }

    /**
     * Handles all six scale buttons. The view's tag is parsed as the new scale index, so tag "1"
     * sets scaleIndex to 1 and reloads the current tab's chart. A missing tag does nothing, and a
     * non-numeric tag throws inside the try and is dropped.
     */
    @OnClick({R.id.imageButtonScale0_Portrait, R.id.imageButtonScale1_Portrait, R.id.imageButtonScale2_Portrait,
              R.id.imageButtonScale0_Landscape, R.id.imageButtonScale1_Landscape, R.id.imageButtonScale2_Landscape})
    @Optional public void scaleClickListener(View view) {
        Object tag = view.getTag();
        try {
            if (tag != null) {
                scaleIndex = Integer.parseInt((String)tag);
                switch (tabHost.getCurrentTab()) {
                case 0: cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU); break;
                case 1: memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory); break;
                case 2: diskChartDraw.loadDiskData(scaleIndex, lineChartDisk); break;
                case 3: trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic); break;
                }

                // chartVisible, called through updateChart, loads the current tab's chart a second
                // time with the same new scale and restyles the tabs; the button selection then
                // follows scaleIndex.
                updateChart();
                updateScaleButtons();
            }
        } catch (Exception e) {}
    }

    /**
     * Same selection rule as the overload above, but it reads the scaleIndex field instead of a
     * parameter.
     */
    public void updateScaleButtons() {
        buttonScale0_Portrait.setSelected(scaleIndex == 0);
        buttonScale1_Portrait.setSelected(scaleIndex == 1);
        buttonScale2_Portrait.setSelected(scaleIndex == 2);

        buttonScale0_Landscape.setSelected(scaleIndex == 0);
        buttonScale1_Landscape.setSelected(scaleIndex == 1);
        buttonScale2_Landscape.setSelected(scaleIndex == 2);
    }

    /**
     * Shares the event message as plain text through the system send chooser.
     */
    @OnClick(R.id.buttonExport) @Optional public void exportClickListener(View v) {
        String exportData = makeEventMessage();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, exportData);
        startActivity(intent);
    }

    /**
     * RYLA render tracking brackets super.onResume under the RESUMED key; no screen state is
     * changed here.
     */
    @Override protected void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.RESUMED);
        super.onResume();
        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.RESUMED);
    }
}
