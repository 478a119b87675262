/*
 * Shows one monitored host's details on two swappable pages, performance and processes, with a
 * sliding summary panel and an editor for the host's alert thresholds. onCreate reads the host
 * from the intent and connects the tab bar to a two-phase flip animation. onStart picks the
 * account, then starts background requests for host information, the latest event, alert settings
 * and contacts. Their results land in fields exposed by public getters and are pushed to the two
 * fragments. One in-flight save is tracked in a field, so tab changes, back presses, cancel and
 * onStop can abandon it. Rotation is free only on the performance page with no overlay open; the
 * process page and both overlays lock the screen to portrait.
 */
package io.valvadex.app.views.server;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;
import com.elbebex.lantern.RYLA;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.models.AlertSettings;
import io.valvadex.app.models.ContactData;
import io.valvadex.app.models.ProcessData;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.network.AbstractRestAPI;
import io.valvadex.app.network.ContactList;
import io.valvadex.app.network.GetAlertSettings;
import io.valvadex.app.network.HostInformation;
import io.valvadex.app.network.LatestEvent;
import io.valvadex.app.network.ProcessList;
import io.valvadex.app.network.SetAlertSettings;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.utils.Const;
import io.valvadex.app.utils.MyAsyncTask;
import io.valvadex.app.views.BaseFragmentActivity;
import io.valvadex.app.views.login.LoginActivity;
import io.valvadex.app.views.menu.MainActivity;
import io.valvadex.app.views.widgets.CustomSeekBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Expects its layout to hold both fragments, the switcher that hosts their views and two
 * ViewStubs. The intent must carry either a serialized server under server_data or a host_guid
 * together with received_org_instance_number.
 */
public class ServerDetailActivity extends BaseFragmentActivity {

    /**
     * Organization instance read from the intent. When it is non-empty, onStart selects the
     * account that owns it, and the host guid alone is enough to build serverData.
     */
    private String orgInstanceNumber;

    /**
     * Starts as the intent's server, or as a bare object holding only the guid. Each successful
     * host information response replaces it wholesale.
     */
    private ServerData serverData;
    /**
     * Written by the latest event task on its worker thread, as long as no exception was thrown,
     * whatever send returned.
     */
    private AlertData alertData;
    /**
     * Null until the contacts request succeeds; it is filled in on the UI thread.
     */
    private List<ContactData> contactDataList;
    /**
     * Holds the last settings loaded or successfully saved. The editor opens only when this is
     * non-null, and saving copies its durations and its agent ping threshold.
     */
    private AlertSettings alertSettings;
    /**
     * Process list from the single process request made per activity; it is handed to the process
     * fragment.
     */
    private List<ProcessData> processDataList;

    /**
     * The save in flight, or null when there is none. Every cancel path clears it, and a finished
     * save applies its result only while this field is still set.
     */
    private RequestSetAlertSettingsTask requestSetAlertSettingsTask;

    private AccountManager accountManager;

    private View navigationBar;
    private RadioGroup bottomBar;
    private TextView textViewInfo;
    private TextView textViewTitle;
    /**
     * Null until the info ViewStub is first inflated. After that the same view is kept and
     * switched between VISIBLE and INVISIBLE.
     */
    private View layoutInfo;
    /**
     * Null until the editor ViewStub is first inflated. After that it is reused, and the fade-out
     * listener hides it.
     */
    private View layoutAlertSettingsEdit;

    private ServerDetailPerformanceFragment fragmentPerformance;
    private ServerDetailProcessFragment fragmentProcess;

    /**
     * Set the first time the process page is chosen, so the process list is requested once per
     * activity instance rather than on every tab switch.
     */
    private boolean isProcessDataShown;

    /**
     * The switcher holds exactly two pages, performance and process. The tab listener shows the
     * one the checked button names.
     */
    private ViewSwitcher viewSwitcher;        //이 부분에 performance , process fragment가 변환됨

    /**
     * Guards showAlert so that several failing requests produce a single dialog. It is cleared by
     * OK, by cancelling the dialog and at every onStart.
     */
    private boolean isDialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method is bracketed by RYLA startRender and endRender calls with the same
        // label, including the early-return path in onStart.
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_detail);

        Intent intent = getIntent();
        this.serverData = (ServerData) intent.getSerializableExtra("server_data");
        String hostGuid = intent.getStringExtra("host_guid");
        this.orgInstanceNumber = intent.getStringExtra("received_org_instance_number");
        // With no serialized server, a host guid plus an organization number is enough. A bare
        // ServerData holding only the guid is made here, and the host information request in
        // onStart fills in the rest.
        if (serverData == null && hostGuid != null && hostGuid.length() > 0 &&
                orgInstanceNumber != null && orgInstanceNumber.length() > 0) {
            this.serverData = new ServerData();
            serverData.setGuid(hostGuid);
        }
        // The account manager comes from the application object, so the selection made in onStart
        // is shared with the rest of the app.
        accountManager = ((MainApp) getApplication()).getAccountManager();
        this.navigationBar = findViewById(R.id.navigationBar);
        this.textViewInfo = (TextView) findViewById(R.id.tv_server_info);
        this.textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        textViewTitle.setText(serverData.getName());

        // Both fragments are declared in the layout, so they already exist after setContentView;
        // their views are the switcher's two pages.
        this.fragmentPerformance =
                (ServerDetailPerformanceFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentPerformance);
        this.fragmentProcess =
                (ServerDetailProcessFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentProcess);

        this.viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher); //performance와 process 2가지

        // These fades play when setDisplayedChild swaps pages at the end of the first flip phase,
        // on top of the custom scale and turn.
        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        Log.e("view Switcher is ", String.valueOf(viewSwitcher.getCurrentView()));

        this.bottomBar = (RadioGroup) findViewById(R.id.bottomBar);  // 2가지 탭 (performance - process)
        // State of the anonymous listener: each phase lasts duration ms, views shrink to
        // scaleRatio of their size, and they turn by degree around the Y axis.
        bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private long duration = 200;
            private float scaleRatio = 0.65f;
            private float degree = 90;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View viewCurrent = viewSwitcher.getCurrentView();
                // Any checked id other than the performance button selects the process page.
                View viewNext = checkedId == R.id.radioButtonPerformance ? fragmentPerformance.getView() : fragmentProcess.getView();

                RadioButton radioButtonPerformance = (RadioButton) findViewById(R.id.radioButtonPerformance);
                RadioButton radioButtonProcess = (RadioButton) findViewById(R.id.radioButtonProcess);

                // rotated is true only when heading to the performance page, and it decides which
                // way the views turn in both phases.
                boolean rotated = false;

                // The checked tab gets one background color and the other tab the second color, so
                // the highlight follows the selection.
                if (checkedId == R.id.radioButtonPerformance) {

                    radioButtonPerformance.setBackgroundColor(Color.parseColor("#42a4f5"));
                    radioButtonProcess.setBackgroundColor(Color.parseColor("#232528"));

                } else if (checkedId == R.id.radioButtonProcess) {

                    radioButtonPerformance.setBackgroundColor(Color.parseColor("#232528"));
                    radioButtonProcess.setBackgroundColor(Color.parseColor("#42a4f5"));
                }

                // The tab to be shown is the page the checked button names, which the switcher
                // shows only after the first half of the animation. Leaving the performance page
                // locks the screen to portrait and abandons any alert settings save still in
                // progress.
                if (viewNext != fragmentPerformance.getView()) {
                    // Not ServerDetailPerformanceFragment.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    if (requestSetAlertSettingsTask != null) {
                        requestSetAlertSettingsTask.cancel(true);
                        requestSetAlertSettingsTask = null;
                    }

                    // Only the first visit to the process page loads processes. Later visits show
                    // the list already handed to the fragment.
                    if (isProcessDataShown == false) {
                        isProcessDataShown = true;
                        AccountData accountData = accountManager.getSelectedAccountData();
                        String hostGuid = serverData.getGuid();
                        // The argument passed to asyncExecute is not read by doInBackground.
                        RequestProcessListTask requestProcessListTask =
                                new RequestProcessListTask(accountData.getApiKey(), hostGuid);
                        requestProcessListTask.asyncExecute(0);
                    }

                    rotated = false;
                } else {
                    // ServerDetailPerformanceFragment
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //auto(sensor) rotate 용

                    rotated = true;
                }

                this.switcherAnimation(viewCurrent, viewNext, rotated);
            }

            // The switch runs in two phases. First the current view shrinks and turns away, then
            // the new view is shown, grows back and turns in. The sign of the angle
            // follows the direction of travel, so that the pages appear to flip the opposite way
            // on the return trip.
            private void switcherAnimation(View viewCurrent, View viewNext, boolean rotated) {
                //현재 view와 넘어갈 view 잡기
                ObjectAnimator animScaleXOut = ObjectAnimator.ofFloat(viewCurrent, "scaleX", 1f, scaleRatio);
                // Phase one shrinks both views from full size to scaleRatio, for example from 1.0
                // to 0.65. Only the current view turns: from 0 to 90 degrees when leaving for the
                // process page, or to -90 when returning.
                ObjectAnimator animScaleYOut = ObjectAnimator.ofFloat(viewCurrent, "scaleY", 1f, scaleRatio);
                ObjectAnimator animScaleXIn = ObjectAnimator.ofFloat(viewNext, "scaleX", 1f, scaleRatio);
                ObjectAnimator animScaleYIn = ObjectAnimator.ofFloat(viewNext, "scaleY", 1f, scaleRatio);
                ObjectAnimator animRotate = ObjectAnimator.ofFloat(viewCurrent, "rotationY", 0f,
                        rotated ? degree * (-1f) : degree);

                // The turn-away accelerates and the turn-in decelerates, so motion is fastest at
                // the swap point, where the outgoing view is edge-on.
                animRotate.setInterpolator(new AccelerateInterpolator());

                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animScaleXOut, animScaleYOut, animScaleXIn, animScaleYIn, animRotate);
                animSet.setDuration(duration);
                animSet.start();
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // indexOfChild relies on each fragment view being a direct child of the
                        // switcher. The page is swapped while the outgoing view is turned edge-on,
                        // then phase two starts.
                        viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(viewNext));
                        switcherAnimationAfter(viewCurrent, viewNext, rotated);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                });

            }

            // Phase two brings both views from scaleRatio back to full size and turns the incoming
            // view from the opposite side to 0. On the way to the process page it starts at -90;
            // on the way back it starts at +90, mirroring phase one.
            private void switcherAnimationAfter(View viewCurrent, View viewNext, boolean rotated) {
                ObjectAnimator animScaleXOut = ObjectAnimator.ofFloat(viewCurrent, "scaleX", scaleRatio, 1f);
                ObjectAnimator animScaleYOut = ObjectAnimator.ofFloat(viewCurrent, "scaleY", scaleRatio, 1f);
                ObjectAnimator animScaleXIn = ObjectAnimator.ofFloat(viewNext, "scaleX", scaleRatio, 1f);
                ObjectAnimator animScaleYIn = ObjectAnimator.ofFloat(viewNext, "scaleY", scaleRatio, 1f);
                ObjectAnimator animRotate = ObjectAnimator.ofFloat(viewNext, "rotationY",
                        rotated ? degree : degree * (-1f), 0f);

                animRotate.setInterpolator(new DecelerateInterpolator());

                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animScaleXOut, animScaleYOut, animScaleXIn, animScaleYIn, animRotate);
                animSet.setDuration(duration);
                animSet.start();
            }
        });

        // The first subtitle is the OS and IP joined by a bar. updateInformation rewrites it once
        // host information arrives, and shows the OS alone when the IP is null.
        String infoString = serverData.getOs().toString() + "   |    " + serverData.getIp_address().toString();
        textViewInfo.setText(infoString);

        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }


    @Override
    protected void onStart() {
        RYLA.getInstance().setActivityContext(this).startRender("onStart");
        super.onStart();

        AccountData accountData = null;
        // A non-empty organization number from the intent picks the account that owns it and marks
        // that organization as selected, so the requests below and the contacts list use it.
        // Otherwise the account already selected is used.
        if (orgInstanceNumber != null && orgInstanceNumber.length() > 0) {
            accountData = accountManager.findAccountDataByOrgInstanceNumber(orgInstanceNumber);

            if (accountData != null) {
                accountData.setSelectedOrgInstanceNumber(orgInstanceNumber);
                accountManager.setSelectedAccountData(accountData);
            }
        } else {
            accountData = accountManager.getSelectedAccountData();
        }

        // With no matching account, a dialog is shown whose OK leaves through onLeftButtonClick.
        // All requests and the orientation setup are skipped.
        if (accountData == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.app_name));
            alert.setMessage(getResources().getString(R.string.alert_invalid_org_instance_number));
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    onLeftButtonClick(null);
                }
            });
            alert.show();
            RYLA.getInstance().setActivityContext(this).endRender("onStart");
            return;
        }

        // Without a guid nothing is fetched, and the screen keeps whatever serverData already
        // holds.
        String hostGuid = serverData.getGuid();
        if (hostGuid != null) {
            // Views are drawn from the current serverData first. The requests below then refresh
            // them as each one answers, in no fixed order.
            updateInformation();
            updateScaleButtons();

            RequestHostInfomationTask requestHostInfomationTask =
                    new RequestHostInfomationTask(accountData.getApiKey(), hostGuid);
            requestHostInfomationTask.asyncExecute(0);

            RequestLatestEventTask requestLatestEventTask = new RequestLatestEventTask(accountData.getApiKey(), hostGuid);
            requestLatestEventTask.asyncExecute(0);

            RequestGetAlertSettingsTask requestGetAlertSettingsTask = new RequestGetAlertSettingsTask(accountData.getApiKey(), hostGuid);
            requestGetAlertSettingsTask.asyncExecute(0);

            // The contacts are those of the host's organization, the one selected above.
            final ContactList contactList = new ContactList(accountData.getApiKey(), accountData.getSelectedOrgInstanceNumber());
            contactList.sendAsync(new AbstractRestAPI.ResponseListener() {
                @Override
                public void onResponse(AbstractRestAPI api, final boolean bResult) {
                    // The response is handled on the UI thread before the fragment is touched. It
                    // is dropped on failure or when the activity is finishing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bResult && !isFinishing()) {
                                contactDataList = contactList.getResult();
                                fragmentPerformance.updateContacts();
                            }
                        }
                    });
                }
            });
        }

        // Cleared on every start, so a flag left set while the activity was stopped does not
        // suppress later alerts.
        isDialogShown = false;

        // Applies the current orientation's bars and full-screen mode once the account and
        // requests are set up.
        Configuration config = getResources().getConfiguration();
        setWidgetVisibility(config.orientation);
        RYLA.getInstance().setActivityContext(this).endRender("onStart");
    }

    @Override
    protected void onStop() {
        // A save still running when the activity stops is cancelled and forgotten, so its result
        // is never applied.
        if (requestSetAlertSettingsTask != null) {
            requestSetAlertSettingsTask.cancel(true);
            requestSetAlertSettingsTask = null;
        }

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the bars and full-screen mode for the new orientation, subject to the checks
        // in setWidgetVisibility.
        setWidgetVisibility(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the info panel, then the alert editor, whose
        // pending save is abandoned. The screen is left only when neither overlay is visible.
        if (layoutInfo != null && layoutInfo.getVisibility() == View.VISIBLE) {
            showInfo(false);
        } else if (layoutAlertSettingsEdit != null && layoutAlertSettingsEdit.getVisibility() == View.VISIBLE) {
            if (requestSetAlertSettingsTask != null) {
                requestSetAlertSettingsTask.cancel(true);
                requestSetAlertSettingsTask = null;
            }
            showAlertSettingsEdit(false);
        } else {
            onLeftButtonClick(null);
        }
    }

    @Override
    protected void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender("onResume");
        super.onResume();
        View viewCurrent = viewSwitcher.getCurrentView();

        //현재 view에 맞게 radio button 복원
        RadioButton radioButtonNow;
        if (viewCurrent == fragmentPerformance.getView()) {
            radioButtonNow = (RadioButton) findViewById(R.id.radioButtonPerformance);
        } else {
            radioButtonNow = (RadioButton) findViewById(R.id.radioButtonProcess);
        }
        // Checking a button fires the tab listener and its flip animation, so this is done only
        // when the checked button does not already match the page.
        if (radioButtonNow.isChecked() == false) {
            radioButtonNow.setChecked(true);
        }
        RYLA.getInstance().setActivityContext(this).endRender("onResume");
    }

    /**
     * When this is the app's only or first tracked activity, a replacement is started before
     * finishing. That is the login screen if there are no accounts, no selected account, or the
     * selected account is not Connected; otherwise it is the main screen.
     */
    public void onLeftButtonClick(View view) {
        MainApp app = (MainApp) getApplication();
        List<Activity> activityList = app.getActivityList();
        int index = activityList.indexOf(this);

        if (activityList.size() == 1 || index == 0) {
            boolean needLoginUI = false;
            if (accountManager.getAllAccountData() == null ||
                    accountManager.getAllAccountData().size() == 0 ||
                    accountManager.getSelectedAccountData() == null) {
                needLoginUI = true;
            } else {
                if (accountManager.getSelectedAccountData().getStatus() != AccountData.Status.Connected) {
                    needLoginUI = true;
                }
            }

            if (needLoginUI) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }

        // finish runs in every case, with a slide animation for the exit.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The right button toggles the info panel open or closed.
     */
    public void onRightButtonClick(View view) {
        if (layoutInfo != null && layoutInfo.getVisibility() == View.VISIBLE) {
            showInfo(false);
        } else {
            showInfo(true);
        }
    }

    public void onInfoCloseClick(View view) {
        showInfo(false);
    }

    public void onNoneClick(View view) {
    }

    /**
     * Loads fresh settings before opening the editor. The edit button stays disabled until
     * RequestGetAlertSettingsTask finishes and re-enables it. Without a guid nothing happens and
     * the button stays enabled.
     */
    public void onAlertSettingsEditClick(View view) {
        AccountData accountData = accountManager.getSelectedAccountData();
        String hostGuid = serverData.getGuid();
        if (hostGuid != null) {
            View buttonEdit = findViewById(R.id.buttonAlertSettingsEdit);
            buttonEdit.setEnabled(false);

            RequestGetAlertSettingsTask requestGetAlertSettingsTask =
                    new RequestGetAlertSettingsTask(accountData.getApiKey(), hostGuid, true);
            requestGetAlertSettingsTask.asyncExecute(0);
        }
    }

    /**
     * Acts only while the editor is visible. The pressed button is disabled until the save
     * finishes or is cancelled. A save already running is cancelled and replaced, so at most one
     * save is tracked.
     */
    public void onAlertSettingsEditOkClick(View view) {

        if (layoutAlertSettingsEdit != null && layoutAlertSettingsEdit.getVisibility() == View.VISIBLE) {
            view.setEnabled(false);

            AlertSettings newAlertSettings = getAlertSettingsDataFromUI(layoutAlertSettingsEdit);

            if (requestSetAlertSettingsTask != null) {
                requestSetAlertSettingsTask.cancel(true);
            }

            AccountData accountData = accountManager.getSelectedAccountData();
            requestSetAlertSettingsTask = new RequestSetAlertSettingsTask(accountData.getApiKey(), serverData.getGuid(), newAlertSettings);
            requestSetAlertSettingsTask.asyncExecute(0);
        }
    }

    public void onAlertSettingsEditCancelClick(View view) {
        if (requestSetAlertSettingsTask != null) {
            requestSetAlertSettingsTask.cancel(true);
            requestSetAlertSettingsTask = null;
        }

        showAlertSettingsEdit(false);
    }

    public ServerData getServerData() {
        return serverData;
    }

    public String getOrgInstanceNumber() {
        return orgInstanceNumber;
    }

    /**
     * Latest event, or null until that request has run.
     */
    public AlertData getAlertData() {
        return alertData;
    }

    /**
     * Null until the contacts request succeeds.
     */
    public List<ContactData> getContactDataList() {
        return contactDataList;
    }

    /**
     * After a 250 ms delay, opens the login screen as a popup. It passes email and password as a
     * two-item list under single_login, email first.
     */
    private void goLoginActivity(final String email, final String password) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ServerDetailActivity.this, LoginActivity.class);
                intent.putExtra("is_popup", true);

                ArrayList<String> singleLoginInfo = new ArrayList<>();
                singleLoginInfo.add(email);
                singleLoginInfo.add(password);
                intent.putStringArrayListExtra("single_login", singleLoginInfo);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 250L);
    }

    /**
     * Acts only on the performance page with no overlay open; otherwise the bars, full-screen mode
     * and fragment are left untouched.
     */
    private void setWidgetVisibility(int orientation) {
        if (viewSwitcher.getCurrentView() != fragmentPerformance.getView()) {
            return;
        }
        if ((layoutInfo != null && layoutInfo.getVisibility() == View.VISIBLE) ||
                (layoutAlertSettingsEdit != null && layoutAlertSettingsEdit.getVisibility() == View.VISIBLE)) {
            return;
        }

        // Landscape hides both bars and goes full screen, and portrait restores them. Any other
        // orientation value changes neither but is still passed to the fragment.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                navigationBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                navigationBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                break;
        }

        fragmentPerformance.setWidgetVisibility(orientation);
    }

    /**
     * Opening locks portrait and fills the panel from serverData; a panel already visible is left
     * alone. Closing unlocks rotation only on the performance page, since the process page stays
     * portrait.
     */
    private void showInfo(boolean isVisible) {
        if (isVisible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (layoutInfo == null || layoutInfo.getVisibility() != View.VISIBLE) {
                boolean isFirst = false;
                if (layoutInfo == null) {
                    // Inflated from its stub on the first opening; later openings reuse the same
                    // view.
                    layoutInfo = ((ViewStub) findViewById(R.id.viewStubInfo)).inflate();
                    isFirst = true;
                }
                layoutInfo.setVisibility(View.VISIBLE);

                ImageView imageViewOSType = (ImageView) layoutInfo.findViewById(R.id.imageViewOSType);
                TextView textViewOSType = (TextView) layoutInfo.findViewById(R.id.textViewOSType);
                TextView textViewServer = (TextView) layoutInfo.findViewById(R.id.textViewServer);
                TextView textViewDelayTime = (TextView) layoutInfo.findViewById(R.id.textViewDelayTime);
                TextView textViewStatus = (TextView) layoutInfo.findViewById(R.id.textViewStatus);

                Drawable drawable = CommonUtils.getOSImage(serverData.getOs());
                if (drawable != null) {
                    imageViewOSType.setImageDrawable(drawable);
                }
                textViewOSType.setText(serverData.getOs());
                textViewServer.setText(serverData.getIp_address());
                // The delay is shown as the number followed by ms, for example 35 becomes 35ms.
                textViewDelayTime.setText(serverData.getInformations().getNetwork_delay() + "ms");
                textViewStatus.setText(serverData.getStatus());
                textViewStatus.setTextColor(CommonUtils.getColorFromStatus(serverData.getStatus()));

                // A freshly inflated panel has no measured height yet, and aniInfo slides by that
                // height. So the first slide waits for the first layout pass, and the listener
                // removes itself so it runs only once.
                if (isFirst == true) {
                    layoutInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            // API 16 and later use removeOnGlobalLayoutListener; older releases
                            // only have removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                layoutInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                layoutInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            aniInfo(true);
                        }
                    });
                } else {
                    aniInfo(true);
                }
            }
        } else {
            if (viewSwitcher.getCurrentView() == fragmentPerformance.getView()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            if (layoutInfo != null) {
                aniInfo(false);
            }
        }
    }

    /**
     * Showing slides the panel's main part down from one panel height above its place and fades
     * the backdrop in, both over 200 ms. For example, a 400 px panel starts at -400. Hiding
     * reverses both, and the whole panel becomes INVISIBLE when the fade ends.
     */
    private void aniInfo(boolean isVisible) {
        View LayoutInfoMain = layoutInfo.findViewById(R.id.layoutInfoMain);
        View viewInfoBackground = layoutInfo.findViewById(R.id.viewInfoBackground);

        if (isVisible) {
            TranslateAnimation trans = new TranslateAnimation(0, 0, -LayoutInfoMain.getMeasuredHeight(), 0);
            trans.setInterpolator(new DecelerateInterpolator());
            trans.setDuration(200);
            // Fill-after keeps the end state, so the panel stays in place once shown.
            trans.setFillAfter(true);
            LayoutInfoMain.startAnimation(trans);

            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(200);
            alpha.setFillAfter(true);

            viewInfoBackground.startAnimation(alpha);
        } else {
            TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -LayoutInfoMain.getMeasuredHeight());
            trans.setInterpolator(new AccelerateInterpolator());
            trans.setDuration(200);
            // The end state is not kept after hiding; the visibility change at the end of the fade
            // keeps the panel out of sight.
            trans.setFillAfter(false);
            LayoutInfoMain.startAnimation(trans);

            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.setDuration(200);
            alpha.setFillAfter(false);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutInfo.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            viewInfoBackground.startAnimation(alpha);
        }
    }

    /**
     * Opens or closes the editor in editable mode.
     */
    private void showAlertSettingsEdit(boolean isVisible) {
        showAlertSettingsEdit(isVisible, true);
    }

    /**
     * Opening locks portrait and does nothing while no settings are loaded. The editor is filled
     * from alertSettings and made editable or read-only. A visible editor is left as it is, so
     * isEditable only applies when the editor opens.
     */
    private void showAlertSettingsEdit(boolean isVisible, boolean isEditable) {
        if (isVisible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (layoutAlertSettingsEdit == null || layoutAlertSettingsEdit.getVisibility() != View.VISIBLE) {
                if (alertSettings == null) {
                    return;
                }

                boolean isFirst = false;
                if (layoutAlertSettingsEdit == null) {
                    layoutAlertSettingsEdit = ((ViewStub) findViewById(R.id.viewStubEdit)).inflate();
                    isFirst = true;
                }
                layoutAlertSettingsEdit.setVisibility(View.VISIBLE);

                setAlertSettingsDataToUI(alertSettings, layoutAlertSettingsEdit);
                setAlertSettingsUIEnabled(isEditable);

                // As with the info panel, the first slide waits for layout because the slide
                // distance is read from the laid-out window.
                if (isFirst == true) {
                    layoutAlertSettingsEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                layoutAlertSettingsEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                layoutAlertSettingsEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            aniAlertSettingsEdit(true);
                        }
                    });
                } else {
                    aniAlertSettingsEdit(true);
                }
            }
        } else {
            if (viewSwitcher.getCurrentView() == fragmentPerformance.getView()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            if (layoutAlertSettingsEdit != null) {
                aniAlertSettingsEdit(false);
            }
        }
    }

    /**
     * Each checkbox stores its seek bar as its tag, so one shared listener can enable or disable
     * the matching bar. Memory and disk thresholds are shown as stored, and server down has only a
     * checkbox.
     */
    private void setAlertSettingsDataToUI(AlertSettings alertSettings, View view) {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CustomSeekBar customSeekBar = (CustomSeekBar) buttonView.getTag();
                customSeekBar.setEnabled(isChecked);
            }
        };

        CheckBox checkBoxCPU = (CheckBox) view.findViewById(R.id.checkBoxCPU);
        CustomSeekBar customSeekBarCPU = (CustomSeekBar) view.findViewById(R.id.customSeekBarCPU);
        checkBoxCPU.setChecked(alertSettings.getCpu_idle().isEnabled());
        checkBoxCPU.setTag(customSeekBarCPU);
        checkBoxCPU.setOnCheckedChangeListener(onCheckedChangeListener);
        customSeekBarCPU.setEnabled(alertSettings.getCpu_idle().isEnabled());
        // CPU is stored as idle percentage but shown as usage. For example, an idle warning of 30
        // and an idle high of 10 appear on the bar as 70 and 90.
        customSeekBarCPU.setProgress(100 - alertSettings.getCpu_idle().getWarning().getThreshold(),
                100 - alertSettings.getCpu_idle().getHigh().getThreshold());

        CheckBox checkBoxMemory = (CheckBox) view.findViewById(R.id.checkBoxMemory);
        CustomSeekBar customSeekBarMemory = (CustomSeekBar) view.findViewById(R.id.customSeekBarMemory);
        checkBoxMemory.setChecked(alertSettings.getMemory_pused().isEnabled());
        checkBoxMemory.setTag(customSeekBarMemory);
        checkBoxMemory.setOnCheckedChangeListener(onCheckedChangeListener);
        customSeekBarMemory.setEnabled(alertSettings.getMemory_pused().isEnabled());
        customSeekBarMemory.setProgress(alertSettings.getMemory_pused().getWarning().getThreshold(),
                alertSettings.getMemory_pused().getHigh().getThreshold());

        CheckBox checkBoxDisk = (CheckBox) view.findViewById(R.id.checkBoxDisk);
        CustomSeekBar customSeekBarDisk = (CustomSeekBar) view.findViewById(R.id.customSeekBarDisk);
        checkBoxDisk.setChecked(alertSettings.getDisk_pused().isEnabled());
        checkBoxDisk.setTag(customSeekBarDisk);
        checkBoxDisk.setOnCheckedChangeListener(onCheckedChangeListener);
        customSeekBarDisk.setEnabled(alertSettings.getDisk_pused().isEnabled());
        customSeekBarDisk.setProgress(alertSettings.getDisk_pused().getWarning().getThreshold(),
                alertSettings.getDisk_pused().getHigh().getThreshold());

        CheckBox checkBoxServerDown = (CheckBox) view.findViewById(R.id.checkBoxServerDown);
        checkBoxServerDown.setChecked(alertSettings.getAgent_ping().isEnabled());
    }

    /**
     * Read-only mode disables the checkboxes and stops the seek bars taking touches without
     * changing their values. Call it only after the editor has been inflated.
     */
    private void setAlertSettingsUIEnabled(boolean isEnabled) {
        View checkBoxCPU = layoutAlertSettingsEdit.findViewById(R.id.checkBoxCPU);
        checkBoxCPU.setEnabled(isEnabled);
        CustomSeekBar customSeekBarCPU = (CustomSeekBar) layoutAlertSettingsEdit.findViewById(R.id.customSeekBarCPU);
        customSeekBarCPU.setUserInteractionEnabled(isEnabled);

        View checkBoxMemory = layoutAlertSettingsEdit.findViewById(R.id.checkBoxMemory);
        checkBoxMemory.setEnabled(isEnabled);
        CustomSeekBar customSeekBarMemory = (CustomSeekBar) layoutAlertSettingsEdit.findViewById(R.id.customSeekBarMemory);
        customSeekBarMemory.setUserInteractionEnabled(isEnabled);

        View checkBoxDisk = layoutAlertSettingsEdit.findViewById(R.id.checkBoxDisk);
        checkBoxDisk.setEnabled(isEnabled);
        CustomSeekBar customSeekBarDisk = (CustomSeekBar) layoutAlertSettingsEdit.findViewById(R.id.customSeekBarDisk);
        customSeekBarDisk.setUserInteractionEnabled(isEnabled);

        View checkBoxServerDown = layoutAlertSettingsEdit.findViewById(R.id.checkBoxServerDown);
        checkBoxServerDown.setEnabled(isEnabled);
    }

    /**
     * Builds a new settings object from the editor. CPU values convert back to idle: left 75 and
     * right 90 become warning 25 and high 10. Reads the stored alertSettings, which the editor
     * only opens with when non-null.
     */
    private AlertSettings getAlertSettingsDataFromUI(View view) {
        AlertSettings result = new AlertSettings();

        AlertSettings old = this.alertSettings;

        CheckBox checkBoxCPU = (CheckBox) view.findViewById(R.id.checkBoxCPU);
        CustomSeekBar customSeekBarCPU = (CustomSeekBar) view.findViewById(R.id.customSeekBarCPU);
        result.getCpu_idle().setEnabled(checkBoxCPU.isChecked());
        result.getCpu_idle().getWarning().setThreshold(100 - customSeekBarCPU.getLeftProgress());
        // Durations cannot be edited here, so each is carried over from the stored settings.
        result.getCpu_idle().getWarning().setDuration(old.getCpu_idle().getWarning().getDuration());
        result.getCpu_idle().getHigh().setThreshold(100 - customSeekBarCPU.getRightProgress());
        result.getCpu_idle().getHigh().setDuration(old.getCpu_idle().getHigh().getDuration());

        CheckBox checkBoxMemory = (CheckBox) view.findViewById(R.id.checkBoxMemory);
        CustomSeekBar customSeekBarMemory = (CustomSeekBar) view.findViewById(R.id.customSeekBarMemory);
        result.getMemory_pused().setEnabled(checkBoxMemory.isChecked());
        result.getMemory_pused().getWarning().setThreshold(customSeekBarMemory.getLeftProgress());
        result.getMemory_pused().getWarning().setDuration(old.getMemory_pused().getWarning().getDuration());
        result.getMemory_pused().getHigh().setThreshold(customSeekBarMemory.getRightProgress());
        result.getMemory_pused().getHigh().setDuration(old.getMemory_pused().getHigh().getDuration());

        CheckBox checkBoxDisk = (CheckBox) view.findViewById(R.id.checkBoxDisk);
        CustomSeekBar customSeekBarDisk = (CustomSeekBar) view.findViewById(R.id.customSeekBarDisk);
        result.getDisk_pused().setEnabled(checkBoxDisk.isChecked());
        result.getDisk_pused().getWarning().setThreshold(customSeekBarDisk.getLeftProgress());
        result.getDisk_pused().getWarning().setDuration(old.getDisk_pused().getWarning().getDuration());
        result.getDisk_pused().getHigh().setThreshold(customSeekBarDisk.getRightProgress());
        result.getDisk_pused().getHigh().setDuration(old.getDisk_pused().getHigh().getDuration());

        CheckBox checkBoxServerDown = (CheckBox) view.findViewById(R.id.checkBoxServerDown);
        result.getAgent_ping().setEnabled(checkBoxServerDown.isChecked());
        // Server down has only an on/off switch; its threshold and duration come from the stored
        // settings.
        result.getAgent_ping().getHigh().setThreshold(old.getAgent_ping().getHigh().getThreshold());
        result.getAgent_ping().getHigh().setDuration(old.getAgent_ping().getHigh().getDuration());

        return result;
    }

    /**
     * Showing raises the editor from below by the window's full height and fades the backdrop in
     * over 200 ms. Hiding sends it back down, and the editor becomes INVISIBLE when the fade ends.
     */
    private void aniAlertSettingsEdit(boolean isVisible) {
        View layoutMain = layoutAlertSettingsEdit.findViewById(R.id.layoutMain);
        View viewBackground = layoutAlertSettingsEdit.findViewById(R.id.viewBackground);

        // The slide distance is the bottom edge of the window's decor view in pixels, read each
        // time the animation starts.
        float bottom = getWindow().getDecorView().getBottom();

        if (isVisible) {
            TranslateAnimation trans = new TranslateAnimation(0, 0, bottom, 0);
            trans.setInterpolator(new DecelerateInterpolator());
            trans.setDuration(200);
            trans.setFillAfter(true);
            layoutMain.startAnimation(trans);

            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(200);
            alpha.setFillAfter(true);

            viewBackground.startAnimation(alpha);
        } else {
            TranslateAnimation trans = new TranslateAnimation(0, 0, 0, bottom);
            trans.setInterpolator(new AccelerateInterpolator());
            trans.setDuration(200);
            trans.setFillAfter(false);
            layoutMain.startAnimation(trans);

            AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.setDuration(200);
            alpha.setFillAfter(false);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutAlertSettingsEdit.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            viewBackground.startAnimation(alpha);
        }
    }

    /**
     * Refreshes the info panel only if it is showing, then the title, the subtitle and the
     * performance fragment.
     */
    private void updateInformation() {

        if (layoutInfo != null && layoutInfo.getVisibility() == View.VISIBLE) {
            ImageView imageViewOSType = (ImageView) layoutInfo.findViewById(R.id.imageViewOSType);
            TextView textViewOSType = (TextView) layoutInfo.findViewById(R.id.textViewOSType);
            TextView textViewServer = (TextView) layoutInfo.findViewById(R.id.textViewServer);
            TextView textViewDelayTime = (TextView) layoutInfo.findViewById(R.id.textViewDelayTime);
            TextView textViewStatus = (TextView) layoutInfo.findViewById(R.id.textViewStatus);

            Drawable drawable = CommonUtils.getOSImage(serverData.getOs());
            if (drawable != null) {
                imageViewOSType.setImageDrawable(drawable);
            }
            textViewOSType.setText(serverData.getOs());
            textViewServer.setText(serverData.getIp_address());
            textViewDelayTime.setText(serverData.getInformations().getNetwork_delay() + "ms");
            textViewStatus.setText(serverData.getStatus());
            textViewStatus.setTextColor(CommonUtils.getColorFromStatus(serverData.getStatus()));
        }

        textViewTitle.setText(serverData.getName());
        Log.e("ip", String.valueOf(serverData.getIp_address()));
        // With no IP the subtitle is the OS alone; otherwise it is the OS and IP joined by a bar.
        if (serverData.getIp_address() == null) {
            textViewInfo.setText(serverData.getOs());
        } else {
            textViewInfo.setText(serverData.getOs() + "   |   " + serverData.getIp_address());
        }

        fragmentPerformance.updateInformation();
    }

    private void updateProcessDataList() {
        fragmentProcess.setProcessDataList(processDataList);
    }

    private void updateScaleButtons() {
        fragmentPerformance.updateScaleButtons();
        fragmentProcess.updateScaleButtons();
    }

    /**
     * Shows at most one message at a time. A message arriving while one is open is dropped, not
     * queued.
     */
    private void showAlert(String message) {
        if (isDialogShown == false) {
            isDialogShown = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(message);
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    isDialogShown = false;
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isDialogShown = false;
                }
            });

            alert.show();
        }
    }

    /**
     * Fetches the host's details off the UI thread. On success it replaces serverData with the
     * response and redraws; any throwable counts as failure.
     */
    private class RequestHostInfomationTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private String hostGuid;
        private ServerData receivedData;

        public RequestHostInfomationTask(String apiKey, String hostGuid) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            try {
                HostInformation hostInformation = new HostInformation(apiKey, hostGuid);
                res = hostInformation.send();
                this.receivedData = hostInformation.getResult();
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Nothing is applied once the activity is finishing; the same check opens every task's
            // onPostExecute.
            if (isFinishing()) {
                return;
            }

            if (result == true) {
                serverData = receivedData;
                updateInformation();
            } else {
                showAlert(getResources().getString(R.string.server_detail_request_fail));
            }
        }

        /**
         * Shows the cancel text as a toast.
         */
        @Override
        protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the host's process list and hands it to the process fragment; failure shows the
     * process-specific alert.
     */
    private class RequestProcessListTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private String hostGuid;
        private List<ProcessData> receivedData;

        public RequestProcessListTask(String apiKey, String hostGuid) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            try {
                ProcessList processList = new ProcessList(apiKey, hostGuid);
                res = processList.send();
                this.receivedData = processList.getResult();
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (isFinishing()) {
                return;
            }

            if (result == true) {
                processDataList = receivedData;
                updateProcessDataList();
            } else {
                showAlert(getResources().getString(R.string.server_detail_process_request_fail));
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the most recent event for the host and shows its time and description on the
     * performance page.
     */
    private class RequestLatestEventTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private String hostGuid;
        private AlertData receivedData;

        public RequestLatestEventTask(String apiKey, String hostGuid) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            try {
                LatestEvent latestEvent = new LatestEvent(apiKey, hostGuid);
                res = latestEvent.send();
                this.receivedData = latestEvent.getResult();
                // Stored in the activity field here on the worker thread, before onPostExecute
                // runs.
                alertData = receivedData;
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (isFinishing()) {
                return;
            }

            if (result == true) {

                // With no creation time the time text stays empty; otherwise it is formatted with
                // the selected account's UTC offset.
                String timeString = "";
                Date date = receivedData.getCreateTime();
                if (date != null) {
                    String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();
                    timeString = CommonUtils.getDateString(date, utcOffset);
                }

                fragmentPerformance.setLatestAlertInfo(timeString, receivedData.getDescription());
            } else {
                showAlert(getResources().getString(R.string.server_detail_latest_alert_request_fail));
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the host's alert settings for the performance page; with the show flag set, it also
     * opens the editor once they arrive.
     */
    private class RequestGetAlertSettingsTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private String hostGuid;
        private AlertSettings receivedData;
        private boolean isShowEditViewAfterComplete;

        /**
         * This form never opens the editor; onStart uses it to prefetch.
         */
        public RequestGetAlertSettingsTask(String apiKey, String hostGuid) {
            this(apiKey, hostGuid, false);
        }

        public RequestGetAlertSettingsTask(String apiKey, String hostGuid, boolean isShowEditViewAfterComplete) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
            this.isShowEditViewAfterComplete = isShowEditViewAfterComplete;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            try {
                GetAlertSettings getAlertSettings = new GetAlertSettings(apiKey, hostGuid);
                res = getAlertSettings.send();
                this.receivedData = getAlertSettings.getResult();
            } catch (Throwable ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (isFinishing()) {
                return;
            }

            if (result == true) {
                // A successful call with an empty result is only logged, by host guid and without
                // the API key. The null is still stored and passed to the performance fragment.
                if (receivedData == null) {
                    Crashlytics.log(100, "CRASH", hostGuid);
                }

                alertSettings = receivedData;
                fragmentPerformance.setAlertSettingsInfo(receivedData);

                // The editor opens only if the performance page is still shown. It is editable
                // only for admin or super admin organization accounts, compared without case;
                // other types, or none, get a read-only view.
                if (viewSwitcher.getCurrentView() == fragmentPerformance.getView()) {
                    if (isShowEditViewAfterComplete == true) {
                        boolean editable = false;
                        String accountType = accountManager.getSelectedAccountData().getSelectedOrgAccountType();
                        if (accountType != null &&
                                (accountType.equalsIgnoreCase(Const.ACCOUNT_TYPE_ADMIN) || accountType.equalsIgnoreCase(Const.ACCOUNT_TYPE_SUPER_ADMIN))) {
                            editable = true;
                        }
                        showAlertSettingsEdit(true, editable);
                    }
                }
            } else {
                // A failure is reported only on the performance page, where the settings are
                // shown.
                if (viewSwitcher.getCurrentView() == fragmentPerformance.getView()) {
                    showAlert(getResources().getString(R.string.server_detail_alert_settings_request_fail));
                }
            }

            // Re-enabled on both outcomes, undoing the disabling done by onAlertSettingsEditClick.
            View buttonEdit = findViewById(R.id.buttonAlertSettingsEdit);
            buttonEdit.setEnabled(true);
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the edited settings; the result is applied only if requestSetAlertSettingsTask is
     * still set when the call returns.
     */
    private class RequestSetAlertSettingsTask extends MyAsyncTask<Integer, Void, Boolean> {
        private String apiKey;
        private String hostGuid;
        private AlertSettings newAlertSettings;

        public RequestSetAlertSettingsTask(String apiKey, String hostGuid, AlertSettings newAlertSettings) {
            this.apiKey = apiKey;
            this.hostGuid = hostGuid;
            this.newAlertSettings = newAlertSettings;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            try {
                SetAlertSettings setAlertSettings = new SetAlertSettings(apiKey, hostGuid, newAlertSettings);
                res = setAlertSettings.send();
            } catch (Throwable ex) {
                ex.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // When the activity is finishing, only the reference is dropped.
            if (ServerDetailActivity.this.isFinishing()) {
                requestSetAlertSettingsTask = null;
                return;
            }

            // Re-enables the OK button that onAlertSettingsEditOkClick disabled.
            findViewById(R.id.buttonOk).setEnabled(true);

            if (result == true) {
                // A cleared field means the save was abandoned after it was sent, so the new
                // settings are neither stored nor shown.
                if (requestSetAlertSettingsTask != null) {
                    alertSettings = this.newAlertSettings;
                    fragmentPerformance.setAlertSettingsInfo(this.newAlertSettings);
                }

                showAlertSettingsEdit(false);
            } else {
                // The failure message appears only for a save still tracked; both of the dialog's
                // handlers just let it dismiss.
                if (requestSetAlertSettingsTask != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ServerDetailActivity.this);
                    alert.setMessage(getResources().getString(R.string.server_detail_alert_settings_apply_fail));
                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

                    alert.show();
                }
            }

            // The editor closes whatever the outcome, and the reference is cleared last.
            showAlertSettingsEdit(false);

            requestSetAlertSettingsTask = null;
        }

        /**
         * Re-enables OK, then cancels and clears whatever task the field holds.
         */
        @Override
        protected void onCancelled() {
            View buttonOk = findViewById(R.id.buttonOk);
            buttonOk.setEnabled(true);

            if (requestSetAlertSettingsTask != null) {
                requestSetAlertSettingsTask.cancel(true);
                requestSetAlertSettingsTask = null;
            }
        }
    }
}
