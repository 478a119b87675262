/*
 * Robolectric tests for the main screen's sliding menu and account panel, run against the stub API
 * server. offline replaces the JVM-wide default ProxySelector with one that counts each call and
 * throws, and the @After method puts the saved one back. start stores accounts, launches through
 * the splash and waits until every account is connected, the device token is registered for each,
 * and servers are listed. The other helpers find views by text, collect visible server names, and
 * read panel rows and header labels. Each tap is followed by settle, which advances the main
 * looper by half a second.
 */
package io.valvadex.app.views.menu;

import static io.valvadex.app.TestSupport.ADMIN;
import static io.valvadex.app.TestSupport.USER;
import static io.valvadex.app.TestSupport.accountManager;
import static io.valvadex.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.utils.Settings;
import io.valvadex.app.views.login.LoginActivity;
import io.valvadex.app.views.login.SplashActivity;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ApiServer;

/** The main screen's sliding menu and its account panel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets this server from TestSupport as
     * it starts.
     */
    private final ApiServer server = TestSupport.server();
    /**
     * Captured before any test can replace it, so online can restore it.
     */
    private final ProxySelector online = ProxySelector.getDefault();
    /**
     * Counts selector calls while offline, so a test can wait until the app has really tried a
     * connection.
     */
    private final AtomicInteger offlineTries = new AtomicInteger();

    @After
    public void online() {
        // Running after each test keeps a test that fails while offline from leaving later tests
        // offline.
        ProxySelector.setDefault(online);
    }

    /** No network: every connection the app tries fails. */
    private void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every call is counted before it throws.
                offlineTries.incrementAndGet();
                throw new IllegalArgumentException("offline");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
    }

    private static AccountData account(String email) {
        for (AccountData account : accountManager().getAllAccountData()) {
            if (account.getEmail().equals(email)) {
                return account;
            }
        }
        // Null when no stored account has the email; connected checks for that first.
        return null;
    }

    private static boolean connected(String email) {
        return account(email) != null && account(email).getStatus() == AccountData.Status.Connected;
    }

    /** Stores the accounts, logged in through the app's AccountManager; the last one is selected. */
    private static void store(String... emails) {
        for (String email : emails) {
            // ADMIN gets the admin password and any other email the user password, so only those
            // two accounts can be stored.
            TestSupport.login(email, email.equals(ADMIN) ? TestSupport.ADMIN_PASSWORD : TestSupport.USER_PASSWORD);
        }
    }

    /** A start as the launcher makes it: the splash, then the main screen. */
    private static MainActivity main() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time run past the splash delay before taking the started main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return TestSupport.next(splash);
    }

    /** The main screen once its accounts are logged in again, the device registered and the server list shown. */
    private MainActivity start(String... emails) {
        store(emails);
        MainActivity main = main();
        String token = MainApp.getRegid();
        // Each poll needs every account connected with the token registered on the server, and a
        // non-empty server list; servers settles the looper on each poll.
        waitFor(() -> {
            for (String email : emails) {
                if (!connected(email) || !server.deviceTokens(email).contains(token)) {
                    return false;
                }
            }
            return !servers(main).isEmpty();
        });
        return main;
    }

    private static void settle() {
        // Runs posted and delayed work due within half a second, such as what a tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first view showing this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(MainActivity main, String text) {
        // A text that no view shows fails here with a NullPointerException.
        withText(main.getWindow().getDecorView(), text).performClick();
        settle();
    }

    private static Set<String> servers(MainActivity main) {
        settle();
        ViewGroup list = main.findViewById(R.id.listViewServerList);
        Set<String> names = new HashSet<>();
        collect(list, R.id.textViewServerName, names);
        return names;
    }

    private static void collect(View view, int id, Set<String> texts) {
        // Only shown views count, so hidden rows add no names; the set collapses names that appear
        // twice.
        if (view.getId() == id && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }

    /** Opens the menu and its account panel. */
    private static ExpandableListView accountPanel(MainActivity main) {
        tap(main, "Menu");
        // The menu is opened first; tapping its header then opens the account panel.
        main.findViewById(R.id.layoutHeader).performClick();
        settle();
        return main.findViewById(R.id.listViewAccount);
    }

    /** The account panel's rows: the email of an account, the name of an organization. */
    private static List<String> rows(ExpandableListView list) {
        settle();
        List<String> rows = new ArrayList<>();
        // Walks the child views laid out now, not the adapter. A row with an email label is an
        // account row; any other row is read as an organization row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView email = list.getChildAt(i).findViewById(R.id.textViewEmail);
            rows.add((email != null ? email : (TextView) list.getChildAt(i).findViewById(R.id.textViewOrg)).getText().toString());
        }
        return rows;
    }

    /** Both header label pairs: the menu header's organization and email, then the account panel's. */
    private static List<String> header(MainActivity main) {
        View top = main.findViewById(R.id.layoutHeader);
        View panel = main.findViewById(R.id.layoutAccountList);
        // Order: menu header organization, menu header email, then panel organization, panel
        // email.
        return asList(text(top, R.id.textViewOrg), text(top, R.id.textViewAccount), text(panel, R.id.textViewOrg), text(panel, R.id.textViewAccount));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Confirms the latest alert dialog with its positive button, then settles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void addAccountShowsItInThePanelWithItsOrganizations() {
        MainActivity main = start(ADMIN);
        ExpandableListView panel = accountPanel(main);
        tap(main, "Add account");
        LoginActivity login = TestSupport.next(main);
        assertNotNull(login.findViewById(R.id.buttonCancel)); // activity_login_add
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(USER);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(TestSupport.USER_PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        // The add screen finishes itself once the new account is logged in.
        waitFor(login::isFinishing);
        // Accounts are listed in the order they were added, each followed by its organizations.
        assertEquals(asList(ADMIN, "Acme Production", "Acme Staging", USER, "Acme Staging"), rows(panel));
    }

    @Test
    public void tappingAnOrganizationSelectsItReloadsAndUpdatesHeaders() {
        MainActivity main = start(USER, ADMIN);
        // ADMIN was stored last and is selected, so its production server is listed.
        assertTrue(servers(main).contains("web-01"));
        ExpandableListView panel = accountPanel(main);
        assertEquals(asList(USER, "Acme Staging", ADMIN, "Acme Production", "Acme Staging"), rows(panel));
        // Child 1 is USER's only organization, right under its account row.
        View staging = panel.getChildAt(1);
        int position = panel.getPositionForView(staging);
        panel.performItemClick(staging, position, panel.getItemIdAtPosition(position));
        // Selecting it also selects its account, so both headers show that organization and USER.
        assertEquals(asList("Acme Staging", USER, "Acme Staging", USER), header(main));
        waitFor(() -> servers(main).equals(new HashSet<>(asList("stg-web", "stg-win"))));
    }

    @Test
    public void disconnectedAccountLogsInFromItsRow() {
        store(ADMIN);
        // Going offline before the launch makes the re-login at start fail.
        offline();
        MainActivity main = main();
        waitFor(() -> account(ADMIN).getStatus() == AccountData.Status.Disconnected);
        // The connection is back before the panel is opened, so only the tap below logs in again.
        online();
        ExpandableListView panel = accountPanel(main);
        // A disconnected account shows no organization rows.
        assertEquals(asList(ADMIN), rows(panel));
        View login = panel.getChildAt(0).findViewById(R.id.textViewLogin);
        assertTrue(login.isShown());
        login.performClick();
        waitFor(() -> connected(ADMIN));
        // Once connected, its organizations appear and the row's login link is hidden.
        assertEquals(asList(ADMIN, "Acme Production", "Acme Staging"), rows(panel));
        assertFalse(panel.getChildAt(0).findViewById(R.id.textViewLogin).isShown());
    }

    @Test
    public void logOutOfTheLastAccountDeregistersAndOpensLogin() {
        MainActivity main = start(ADMIN);
        String token = MainApp.getRegid();
        accountPanel(main).getChildAt(0).findViewById(R.id.buttonLogOut).performClick();
        confirm();
        // The last logout removes every stored account and the token from the server, then closes
        // the main screen for the login screen.
        assertTrue(accountManager().getAllAccountData().isEmpty());
        waitFor(() -> !server.deviceTokens(ADMIN).contains(token));
        assertTrue(main.isFinishing());
        assertTrue(TestSupport.next(main) instanceof LoginActivity);
    }

    @Test
    public void logOutOfTheSelectedAccountSelectsTheFirstLeft() {
        MainActivity main = start(USER, ADMIN);
        ExpandableListView panel = accountPanel(main);
        // USER's account row and its single organization come first, so the admin's row is child
        // 2.
        panel.getChildAt(2).findViewById(R.id.buttonLogOut).performClick(); // admin's row
        confirm();
        // The first remaining account, USER, is selected, with its organization in both headers.
        assertEquals(asList("Acme Staging", USER, "Acme Staging", USER), header(main));
        assertEquals(asList(USER, "Acme Staging"), rows(panel));
        waitFor(() -> servers(main).equals(new HashSet<>(asList("stg-web", "stg-win"))));
    }

    @Test
    public void failedDeregistrationIsRetriedAtTheNextStart() {
        MainActivity main = start(USER, ADMIN);
        String token = MainApp.getRegid();
        ExpandableListView panel = accountPanel(main);
        // Offline before the logout, so deregistering USER's token cannot reach the server.
        offline();
        panel.getChildAt(0).findViewById(R.id.buttonLogOut).performClick(); // user's row
        confirm();
        // Waiting for a counted attempt ensures the failure really happened before the connection
        // is restored.
        waitFor(() -> offlineTries.get() > 0);
        online();
        assertTrue(server.deviceTokens(USER).contains(token));

        // Starting again retries the failed deregistration, and ADMIN, still stored, logs in again
        // with its token kept.
        main(); // the next start
        waitFor(() -> !server.deviceTokens(USER).contains(token));
        waitFor(() -> connected(ADMIN));
        assertTrue(server.deviceTokens(ADMIN).contains(token));
    }

    @Test
    public void notificationSwitchFlipsTheStoredSetting() {
        MainActivity main = start(ADMIN);
        tap(main, "Menu");
        Switch notification = main.findViewById(R.id.switch_noti);
        // The switch starts checked. Each click flips both the stored setting and the check mark.
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(Settings.getNotification());
        assertFalse(notification.isChecked());
        notification.performClick();
        assertTrue(Settings.getNotification());
        assertTrue(notification.isChecked());
    }

    @Test
    public void helpFeedbackAboutAndTheBackKey() {
        MainActivity main = start(ADMIN);
        tap(main, "Menu");
        tap(main, "Help");
        List<String> opened = new ArrayList<>();
        // Help opens its page by data URI.
        opened.add(shadowOf(main).getNextStartedActivity().getDataString());
        // The three feedback choices open a mail, a web page and a store page. A send intent is
        // recorded by its first recipient, anything else by its data.
        for (int choice = 0; choice < 3; choice++) {
            tap(main, "Feedback or question");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(intent.getAction().equals(Intent.ACTION_SEND) ? intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] : intent.getDataString());
        }
        assertEquals(asList("http://help.monitoring.example", "support@monitoring.example", "http://www.monitoring.example/",
                "market://details?id=io.valvadex.app"), opened);

        View about = main.findViewById(R.id.about);
        View help = withText(main.getWindow().getDecorView(), "Help");
        for (int i = 0; i < 2; i++) { // it shows again after it was closed
            tap(main, "About");
            assertTrue(about.isShown());
            // Back closes the About view and leaves the menu showing.
            main.onBackPressed();
            settle();
            assertFalse(about.isShown());
            assertTrue(help.isShown());
        }
        // The next back closes the menu, and the one after asks for confirmation to exit;
        // confirming finishes the screen.
        main.onBackPressed();
        assertFalse(help.isShown());
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_confirm), shadowOf(exit).getMessage().toString());
        confirm();
        assertTrue(main.isFinishing());
    }
}
