/*
 * Robolectric tests for the start screen's routing. routeAfterSplash asserts that nothing is
 * started after two seconds of looper time and then takes the intent started by three seconds.
 * restart imitates a new process by putting a new AccountManager, built from the stored accounts,
 * into MainApp's private field. allConnected is polled until each stored account reports
 * Connected.
 */
package io.valvadex.app.views.login;

import static io.valvadex.app.TestSupport.ADMIN;
import static io.valvadex.app.TestSupport.USER;
import static io.valvadex.app.TestSupport.accountManager;
import static io.valvadex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.views.menu.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start routes to the login screen, or with stored accounts logs them all in again and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Intent routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing may start before the delay has run out.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity takes the intent out of the queue.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** A new start of the process: the app's AccountManager is made again from the stored accounts. */
    private static void restart() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // The field is private, so it is reached by reflection; a renamed field fails here with
        // NoSuchFieldException.
        Field field = MainApp.class.getDeclaredField("accountManager");
        field.setAccessible(true);
        field.set(app, new AccountManager(app));
    }

    private static boolean allConnected() {
        for (AccountData account : accountManager().getAllAccountData()) {
            if (account.getStatus() != AccountData.Status.Connected) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void withoutAccountOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothingUntilItComesBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The screen is paused and stopped before its delay ends.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds pass in the background without any start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the screen is back in front, three more seconds lead to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredAccountsLogsAllInAndOpensMain() throws Exception {
        TestSupport.login(USER, TestSupport.USER_PASSWORD);
        TestSupport.login(ADMIN, TestSupport.ADMIN_PASSWORD);
        // The reloaded accounts start out Disconnected, as the loop below checks.
        restart();
        List<AccountData> stored = accountManager().getAllAccountData();
        assertEquals(2, stored.size());
        for (AccountData account : stored) {
            assertEquals(AccountData.Status.Disconnected, account.getStatus());
        }

        Intent main = routeAfterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the routed intent, and the test waits until both accounts
        // are logged in again.
        Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(SplashActivityTest::allConnected);
        // ADMIN was logged in last, so it is the selected account shown in the header with its
        // first organization.
        assertEquals("Acme Production", ((TextView) activity.findViewById(R.id.textViewOrg)).getText().toString());
        assertEquals(ADMIN, ((TextView) activity.findViewById(R.id.textViewAccount)).getText().toString());
    }
}
