/*
 * Hosts the app's main screen, a left sliding menu around one content fragment that shows servers,
 * alerts or URLs, with a drop-down panel listing signed-in accounts and their organizations.
 * Clicks from the layouts land in the public on...Click handlers, which switch the fragment,
 * change the selected account or organization, start logins or open outside apps. The shared
 * AccountManager holds the account list and the selection, and the adapter, list and header labels
 * are redrawn from it after each change. A login listener registered on that manager reacts to
 * login results. The account panel, about panel, sliding menu and exit dialog are closed by back
 * in that order.
 */
package io.valvadex.app.views.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;
import com.rey.material.widget.Switch;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.LoginResultData;
import io.valvadex.app.network.Login;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.Const;
import io.valvadex.app.utils.Settings;
import io.valvadex.app.views.BaseFragmentActivity;
import io.valvadex.app.views.alert.AlertListFragment;
import io.valvadex.app.views.login.LoginActivity;
import io.valvadex.app.views.server.ServerListFragment;
import io.valvadex.app.views.url.UrlListFragment;

public class MainActivity extends BaseFragmentActivity {

    // ****************************
    // Private Members
    // ****************************
    protected SlidingMenu slidingMenu;

    /**
     * Taken from the application object, so the account list and selection are shared with other
     * screens rather than owned here.
     */
    private AccountManager accountManager;

    /**
     * Groups are accounts and children are organizations; child click handling assumes the group
     * index matches the account's index in getAllAccountData.
     */
    private AccountListAdapter adapter;

    private ExpandableListView listViewAccount;

    /**
     * The fragment currently placed in R.id.fragmentContainer; its type decides which show method
     * replaces it and which refreshData runs.
     */
    private Fragment fragmentMain;

    private View layoutAccountList;

    /**
     * Kept in a field after being registered with the account manager in requestLoginListener.
     */
    private AccountManager.RequestLoginListener listener;

    private View about;

    private TextView tvOrg;
    private TextView tvAccount;

    private TextView textViewOrg;
    private TextView textViewAccount;
    private Switch switchNoti;

    // ****************************
    // Override Methods and Callbacks
    // ****************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Render tracking brackets the whole of onCreate, with the matching endRender as its last
        // step.
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the adapter below, which is built from it.
        this.accountManager = ((MainApp) getApplication()).getAccountManager();
        this.adapter = new AccountListAdapter(accountManager, this);

        this.requestLoginListener();

        this.slidingMenuSetting();

        layoutAccountList = (View)findViewById(R.id.layoutAccountList);

        ImageView imageViewAccountExpand  = ((ImageView)layoutAccountList.findViewById(R.id.imageViewAccountExpand));
        imageViewAccountExpand.setImageResource(R.drawable.up_expand);

        // tvOrg and tvAccount are looked up inside the account panel, while textViewOrg and
        // textViewAccount are looked up from the activity root. Every place that changes the
        // selection writes the org name and the email to both pairs to keep them in step.
        tvOrg = (TextView)layoutAccountList.findViewById(R.id.textViewOrg);
        tvAccount = (TextView)layoutAccountList.findViewById(R.id.textViewAccount);

        textViewOrg = (TextView)findViewById(R.id.textViewOrg);
        textViewAccount = (TextView)findViewById(R.id.textViewAccount);

        // Null when no account is selected yet; the header labels then keep their layout text.
        AccountData accountData = accountManager.getSelectedAccountData();

        if(accountData != null ){
            textViewOrg.setText(accountData.getSelectedOrgName());
            textViewAccount.setText(accountData.getEmail());
            tvOrg.setText(accountData.getSelectedOrgName());
            tvAccount.setText(accountData.getEmail());
        }

        switchNoti = (Switch)findViewById(R.id.switch_noti);
        // The switch starts from the stored setting; onNotificationClick keeps the two in step
        // afterwards.
        switchNoti.setChecked(Settings.getNotification());

        View view = findViewById(R.id.layoutHeader);
        // Raises the header above its siblings so it is drawn over views that slide under it, such
        // as the account panel.
        view.bringToFront();

        listViewAccount = (ExpandableListView) findViewById(R.id.listViewAccount);
        listViewAccount.setAdapter(adapter);
        this.setListViewAccountChildClickListener();

        int size = accountManager.getAllAccountData().size();

        // Expands every group so each account's organizations show without a tap; with 3 accounts,
        // groups 0, 1 and 2 are expanded.
        for(int i = 0; i <size; i++){
            listViewAccount.expandGroup(i);
        }

        this.about = findViewById(R.id.about);


        // The boolean extra "url" picks the first fragment; when it is absent or false, the server
        // list is the default.
        boolean isURLTabOpen = getIntent().getBooleanExtra("url", false);
        if(isURLTabOpen){
            this.showURLList();
        }else {
            this.showServerList();
        }

        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }


    /**
     * Picking an organization selects both it and its account, then refreshes the list, the
     * current fragment and both pairs of header labels.
     */
    private void setListViewAccountChildClickListener(){
        listViewAccount.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index straight into the manager's account list
                // and that account's organization list, so the adapter must order its groups and
                // children the same way.
                AccountData account = accountManager.getAllAccountData().get(groupPosition);
                LoginResultData.Organization org = account.getOrganizationList().get(childPosition);

                account.setSelectedOrgInstanceNumber(org.getInstance_number());
                accountManager.setSelectedAccountData(account);

                adapter.notifyDataSetChanged();
                refreshSubFragment();

                textViewOrg.setText(org.getName());
                textViewAccount.setText(account.getEmail());
                tvOrg.setText(org.getName());
                tvAccount.setText(account.getEmail());

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }



    /**
     * Puts a left menu over the activity content that opens with a swipe anywhere on the screen;
     * the offset and shadow come from dimension resources.
     */
    private void slidingMenuSetting(){
		/* menu : sliding menu setting  */
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.layout_slide_menu);
    }

    /**
     * Registers one listener that updates the account list when a login started by requestLogin
     * succeeds, fails or is cancelled.
     */
    private void requestLoginListener(){
    	/* Set Request Login Listener */
        this.listener = new AccountManager.RequestLoginListener() {

            @Override
            public void onRequestSuccess(AccountData accountData) {
                // Results can arrive after the activity has started closing, so each callback
                // skips UI work once isFinishing is true.
                if(isFinishing()){
                    return;
                }
                // indexOf gives -1 when the account is no longer in the manager's list, for
                // example after a logout, and then nothing is updated.
                int groupPosition = accountManager.getAllAccountData().indexOf(accountData);
                if(groupPosition >= 0){
                    // Sign in success
                    if(accountManager.getSelectedAccountData() == null){
                        accountManager.setSelectedAccountData(accountData);
                    }
                    adapter.notifyDataSetChanged();
                    listViewAccount.expandGroup(groupPosition);
                }
            }

            @Override
            public void onRequestFail(AccountData accountData, String email, String password, Login.ErrorType type) {
                if(isFinishing()){
                    return;
                }

                Toast.makeText(MainActivity.this,
                        MainActivity.this.getResources().getString(R.string.login_failed) + " - " + email,
                        Toast.LENGTH_LONG).show();

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestCancel(AccountData accountData) {
                if(isFinishing()){
                    return;
                }

                Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.cancel),
                        Toast.LENGTH_LONG).show();

                adapter.notifyDataSetChanged();
            }
        };
        accountManager.addRequestLoginListener(listener);
    }


    // ****************************
    // Click Handlers
    // ****************************
    /**
     * Account List Click
     * @param v
     */
    public void onAccountListClick(View v){
        // Acts as a toggle: it opens the panel when it is not visible and closes it otherwise.
        showAccountView(layoutAccountList.getVisibility() != View.VISIBLE);
    }

    /**
     * Alert List Menu Item Click Event
     * @param v
     */
    public void onAlertListClick(View v){
        showAlertList();
    }

    /**
     * Server List Menu Item Click Event
     * @param v
     */
    public void onServerListClick(View v){
        showServerList();
    }


    public void onURLListClick(View v){
        showURLList();
    }


    /**
     * Handles both the switch and a CheckBox; the new value is the inverse of the stored setting,
     * not of the clicked view.
     */
    public void onNotificationClick(View v){
        boolean on = !Settings.getNotification();
        // A clicked CheckBox has already changed its own state, so only other views need the
        // switch set by hand; stored true gives on = false.
        if (!(v instanceof CheckBox))
        {
            switchNoti.setChecked(on);
        }

        Settings.setNotification(on);

    }

    public void onHelpClick(View v){

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.HELP_SITE));
        startActivity(browserIntent);

    }

    public void onFeedbackClick(View v){

        // The dialog rows come from this array, so its order must match the indices 0, 1 and 2
        // handled below.
        final String[] arrayStr = getResources().getStringArray(R.array.settings_feedback_type);

        AlertDialog.Builder aDialog = new AlertDialog.Builder(this);

        aDialog.setTitle(R.string.settings_feedback_or_question);

        ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, arrayStr);
        aDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        aDialog.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens mail, 1 the web site and 2 the market page; any other index does
                // nothing.
                switch (which) {
                    case 0:
                        contactSupport();
                        break;
                    case 1:
                        visitWebsite();
                        break;
                    case 2:
                        rateOnAppmarket();
                        break;
                }
            }
        });

        aDialog.show();

    }

    /**
     * ABOUT_STATUS records that the about panel is open so onBackPressed closes it first.
     */
    public void onAboutClick(View v){
        this.AboutView(true);
        ABOUT_STATUS = true;


    }

    public void onAboutBackClick(View v){
        this.AboutView(false);
        ABOUT_STATUS = false;
    }


    /**
     * The view's tag holds the AccountData it shows; a login is requested only for an account that
     * is not Connected.
     */
    public void onAccountClick(View v){
        AccountData accountData = (AccountData)v.getTag();

        if(accountData.getStatus() != AccountData.Status.Connected){
            accountManager.requestLogin(accountData);
            // Redraws at once so the row shows the status requestLogin may have set.
            adapter.notifyDataSetChanged();
        }
        return;
    }


    /**
     * Asks before removing the account tagged on v; v is final so the dialog's click callback can
     * read its tag later.
     */
    public void onLogOutClick(final View v){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(getResources().getString(R.string.settings_log_out_confirm));

        alert.setPositiveButton(getResources().getString(R.string.settings_log_out),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AccountData accountData = (AccountData)v.getTag();
                        accountManager.removeAccountData(accountData);
                        // Removing the last account leaves nothing to show, so control returns to
                        // a fresh login screen and this activity finishes.
                        if(accountManager.getAllAccountData().size() == 0){
                            goLoginActivity(true);
                        }
                        else{
                            // A null selection here means the removed account was the selected
                            // one, so the first remaining account takes its place.
                            if(accountManager.getSelectedAccountData() == null){
                                AccountData firstAccountData = accountManager.getAllAccountData().get(0);
                                accountManager.setSelectedAccountData(firstAccountData);
                                // A disconnected account is logged in first; a connected one
                                // refreshes the fragment at once.
                                if(firstAccountData.getStatus() != AccountData.Status.Connected){
                                    accountManager.requestLogin(firstAccountData);
                                } else
                                    refreshSubFragment();
                                // A null organization name is shown as an empty string.
                                String orgStr = "";
                                if(firstAccountData.getSelectedOrgName() != null)
                                    orgStr = firstAccountData.getSelectedOrgName();


                                textViewOrg.setText(orgStr);
                                textViewAccount.setText(firstAccountData.getEmail());
                                tvOrg.setText(orgStr);
                                tvAccount.setText(firstAccountData.getEmail());


                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                });


        alert.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Canceled.
                    }
                });
        alert.show();

    }

    public void onAddAccountClick(View v){
        goLoginActivity(false);
    }

    public void onLeftButtonClick(View v){
        if(slidingMenu.isMenuShowing()){
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
    }

    public void onRightButtonClick(View v){
        if(fragmentMain != null && fragmentMain instanceof ServerListFragment){
            ((ServerListFragment)fragmentMain).onRightButtonClick(v);
        }
    }

    public void onRefreshButtonClick(View v){
        if(fragmentMain != null && fragmentMain instanceof ServerListFragment){
            ((ServerListFragment)fragmentMain).onRefreshButtonClick(v);
        }
    }


    /**
     * With true, the login screen replaces this activity using a slide transition; with false, it
     * opens as a popup for adding an account and this activity stays open.
     */
    private void goLoginActivity(boolean isInitialze) {

        final Intent intent = new Intent(this, LoginActivity.class);
        if(isInitialze){
            startActivity(intent);
            finish();
            // Called right after startActivity and finish so the custom slide animation is used
            // for this switch.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else{
            intent.putExtra("is_popup", true);
            intent.putExtra("is_add_new", true);
            startActivity(intent);
        }

    }

    /**
     * A new fragment is made only when the current one is of another type, so choosing the shown
     * list again keeps its state; the menu is closed either way.
     */
    private void showServerList(){
        if(fragmentMain == null || !(fragmentMain instanceof ServerListFragment)){
            fragmentMain = new ServerListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragmentMain)
                    .commit();
        }
        slidingMenu.showContent();

    }

    private void showAlertList(){
        if(fragmentMain == null || !(fragmentMain instanceof AlertListFragment)){
            fragmentMain = new AlertListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragmentMain)
                    .commit();
        }

        slidingMenu.showContent();
    }

    private void showURLList(){
        if(fragmentMain == null || !(fragmentMain instanceof UrlListFragment)){
            fragmentMain = new UrlListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, fragmentMain)
                    .commit();
        }

        slidingMenu.showContent();
    }

    /**
     * Opening runs only when the panel is hidden, then redraws it and expands every group; closing
     * always runs the slide-out animation.
     */
    private void showAccountView(boolean show) {

        if(show){
            if(layoutAccountList.getVisibility() != View.VISIBLE){
                layoutAccountList.setVisibility(View.VISIBLE);
                aniAccountView(true);
                adapter.notifyDataSetChanged();
                int size = accountManager.getAllAccountData().size();
                for(int i = 0; i <size; i++){
                    listViewAccount.expandGroup(i);
                }
            }
        }

        else
            aniAccountView(false);
    }


    /**
     * Slides the account panel vertically by its measured height over 200 ms; with a height of 300
     * px it moves from y = -300 to 0 when shown and from 0 to -300 when hidden.
     */
    private void aniAccountView(boolean isVisible){
        if(isVisible){
            TranslateAnimation trans = new TranslateAnimation(0, 0, -layoutAccountList.getMeasuredHeight(), 0);
            trans.setInterpolator(new DecelerateInterpolator());
            trans.setDuration(200);
            // Fill-after keeps the panel at its end position once the slide-in ends.
            trans.setFillAfter(true);
            layoutAccountList.startAnimation(trans);
        }
        else{
            TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -layoutAccountList.getMeasuredHeight());
            trans.setInterpolator(new AccelerateInterpolator());
            trans.setDuration(200);
            trans.setFillAfter(false);
            trans.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only after it has slid out, so it stays visible for the
                    // whole animation.
                    layoutAccountList.setVisibility(View.INVISIBLE);
                }
            });
            layoutAccountList.startAnimation(trans);
        }
    }


    /**
     * Shows or hides the about view with a 200 ms horizontal slide, starting or ending at an
     * offset equal to minus its measured height.
     */
    private void AboutView(boolean isVisible){
        if(isVisible){
            // Made visible before the animation starts so the slide-in can be seen; hiding waits
            // for the slide-out to end.
            about.setVisibility(View.VISIBLE);
            TranslateAnimation trans = new TranslateAnimation(-about.getMeasuredHeight(),0, 0, 0);
            trans.setInterpolator(new DecelerateInterpolator());
            trans.setDuration(200);
            trans.setFillAfter(true);
            about.startAnimation(trans);
        }
        else{
            TranslateAnimation trans = new TranslateAnimation(0, -about.getMeasuredHeight(), 0, 0);
            trans.setInterpolator(new AccelerateInterpolator());
            trans.setDuration(200);
            trans.setFillAfter(false);
            trans.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    about.setVisibility(View.INVISIBLE);
                }
            });
            about.startAnimation(trans);
        }
    }

    /**
     * Sends a text/plain ACTION_SEND with the support addresses as EXTRA_EMAIL recipients, leaving
     * the choice of app to the system.
     */
    protected void contactSupport() {

        String[] to = Const.SUPPORT_MAIL;

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, to);

        startActivity(i);


    }

    protected void visitWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.WEB_SITE));
        startActivity(browserIntent);
    }

    protected void rateOnAppmarket() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));
        startActivity(intent);
    }

    /**
     * Reloads whichever fragment is current; with no fragment every instanceof test fails and
     * nothing happens.
     */
    private void refreshSubFragment(){

        if(fragmentMain instanceof ServerListFragment){
            ((ServerListFragment)fragmentMain).refreshData();
        }
        else if(fragmentMain instanceof AlertListFragment){
            ((AlertListFragment)fragmentMain).refreshData();
        }else if(fragmentMain instanceof UrlListFragment){
            ((UrlListFragment)fragmentMain).refreshData();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the sliding menu and consumes the event; other keys go to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            slidingMenu.showMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, whatever it is, only opens the sliding menu.
        slidingMenu.showMenu();
        return true;
    }

    @Override
    public void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender("onResume");
        super.onResume();
        // Redraws the account list when returning while the panel is open, so changes made on
        // other screens, such as a new account, appear.
        if(layoutAccountList.getVisibility() == View.VISIBLE){
            adapter.notifyDataSetChanged();
        }
        RYLA.getInstance().setActivityContext(this).endRender("onResume");

    }



    /**
     * True while the about panel is shown; set by onAboutClick and cleared by onAboutBackClick and
     * onBackPressed.
     */
    private boolean ABOUT_STATUS = false;

    @Override
    public void onBackPressed() {
        // Back first closes the about panel, then the sliding menu, and only then asks before
        // finishing the activity.
        if(this.ABOUT_STATUS){
            this.AboutView(false);
            this.ABOUT_STATUS = false;
            return;
        }

        if(slidingMenu.isMenuShowing()){
            slidingMenu.showContent();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(getResources().getString(R.string.exit_confirm));

        alert.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }

                });


        alert.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Canceled.
                    }
                });
        alert.show();
    }

    @Override
    protected void onStart() {
        // Render tracking for onStart uses the STARTED key instead of a method name string.
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.STARTED);
        super.onStart();

        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.STARTED);
    }

}
