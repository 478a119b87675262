package io.valvadex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.utils.AccountManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** What the tests share: the API replacement, waiting for its answers, following the screens. */
public final class TestSupport {
    public static final String ADMIN = "admin@example.com";
    public static final String ADMIN_PASSWORD = "admin1234";
    public static final String USER = "user@example.com";
    public static final String USER_PASSWORD = "user1234";

    private TestSupport() { }

    public static ApiServer server() {
        // Every login calls this, so a test may call it more than once.
        return ApiServer.start();
    }

    /** Runs the main looper until the condition holds: the answers come from the server on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // 20 s limit, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what the server threads posted to the main looper before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short pause gives the server threads time without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static AccountManager accountManager() {
        return ((MainApp) RuntimeEnvironment.getApplication()).getAccountManager();
    }

    /** Logs in through the app's AccountManager, as the login screen does, and waits for the result. */
    public static AccountData login(String email, String password) {
        server();
        accountManager().requestLogin(email, password, true);
        waitFor(() -> {
            AccountData selected = accountManager().getSelectedAccountData();
            // Waits for this email to be selected and Connected, so an earlier login that is still
            // selected does not end the wait early.
            return selected != null && selected.getEmail().equals(email) && selected.getStatus() == AccountData.Status.Connected;
        });
        return accountManager().getSelectedAccountData();
    }

    /** The activity that {@code from} started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Starts made through the application context are recorded on the application's shadow,
        // not on the activity's.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            // Only explicit intents work here. An implicit intent has no component and throws.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed on so the new activity sees its extras.
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
