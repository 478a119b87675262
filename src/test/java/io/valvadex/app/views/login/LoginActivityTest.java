/*
 * Robolectric tests for the login screen. logIn fills both fields, taps the button and idles the
 * main looper, and dialogTitle reads the latest dialog's title. The good login goes through the
 * splash. It then checks that the main screen replaced the login screen, what was stored for the
 * account, and that the push token reached the stub server. A wrong password shows a failure
 * dialog and stores nothing. A malformed email or empty password is caught by a dialog before any
 * login task starts.
 */
package io.valvadex.app.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.views.menu.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Types the email and password and taps the login button (ButterKnife takes the next tap after an idle). */
    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null while no dialog has been shown, so polling with "Login failed".equals(...) is
        // simply false until one appears.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void goodLoginStoresSelectsRegistersAndOpensMain() {
        TestSupport.server();
        // The launcher (GCMSetting) takes the push token, then routes to the login screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time run past the splash delay; SplashActivityTest shows nothing
        // is started at two seconds and a start at three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = TestSupport.next(splash);

        logIn(login, TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        // Login runs asynchronously, so the test waits until the login screen has started
        // something.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = TestSupport.next(login);
        // The login screen finishes itself as it opens the main screen.
        assertTrue(login.isFinishing());
        assertEquals(TestSupport.ADMIN, ((TextView) main.findViewById(R.id.textViewAccount)).getText().toString());

        // A new AccountManager built on the application reads back the stored accounts, not the
        // in-memory ones. The first organization, 101, is selected. The stored encrypted password
        // differs from the typed one, while getPassword gives the typed one back.
        AccountData stored = new AccountManager(RuntimeEnvironment.getApplication()).getSelectedAccountData();
        assertEquals(TestSupport.ADMIN, stored.getEmail());
        assertEquals("101", stored.getSelectedOrgInstanceNumber());
        assertNotEquals(TestSupport.ADMIN_PASSWORD, stored.getEncryptPassword());
        assertEquals(TestSupport.ADMIN_PASSWORD, stored.getPassword());

        String token = MainApp.getRegid();
        // The token must be non-empty before the test waits for the server to list it among its
        // device tokens.
        assertFalse(token.isEmpty());
        TestSupport.waitFor(() -> TestSupport.server().deviceTokens().contains(token));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, TestSupport.ADMIN, "wrong");
        TestSupport.waitFor(() -> "Login failed".equals(dialogTitle()));
        // A failed login opens nothing and leaves no stored account.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(TestSupport.accountManager().getAllAccountData().isEmpty());
    }

    @Test
    public void malformedEmailOrEmptyPasswordIsCheckedOnTheDevice() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "admin@" has no domain part, so the email check fails before the password is looked at.
        logIn(login, "admin@", TestSupport.ADMIN_PASSWORD);
        assertEquals("Email required", dialogTitle());
        // With a valid email, the empty password is caught next.
        logIn(login, TestSupport.ADMIN, "");
        assertEquals("Password required", dialogTitle());
        // No login task was started ("Login Task Start" is logged as one starts).
        assertTrue(ShadowLog.getLogsForTag("AccountManager").isEmpty());
    }
}
