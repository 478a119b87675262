/*
 * Robolectric tests that send a push broadcast through the manifest's receiver and check what the
 * user then sees. Each test starts from reset statics and an admin login. push() sends the
 * broadcast and drains the main looper, so the receiver and whatever it posts have run before the
 * asserts. The tests expect a dialog while MainActivity is resumed and a notification when no
 * activity is. They expect neither for an unknown organization or with the switch turned off.
 */
package io.valvadex.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.utils.Settings;
import io.valvadex.app.views.menu.MainActivity;
import io.valvadex.app.views.server.ServerDetailActivity;
import io.valvadex.app.views.url.UrlDetailActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A push reaches the app through the receiver declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reset runs before login, so the login and everything after it see the statics as a
        // fresh process has them.
        newProcess();
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
    }

    /**
     * Statics outlive each test's MainApp: MainApp's counts of resumed and paused activities and
     * the preferences Settings keeps. Starts (and leaves) them as a new process has them.
     */
    @After
    public void newProcess() throws Exception {
        // Rows give class, static field name and value; setAccessible opens private fields, and
        // the null target object sets a static one.
        Object[][] fields = {{MainApp.class, "resumed", 0}, {MainApp.class, "paused", 0}, {Settings.class, "pref", null}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /** Sends a push as the push service does, with the values quoted. */
    private void push(String msg, String hostGuid, String org) {
        // The category is the app's package and each value is wrapped in double quotes; the
        // assertions compare with the unquoted text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("io.valvadex.app")
                .putExtra("msg", "\"" + msg + "\"").putExtra("host-guid", "\"" + hostGuid + "\"")
                .putExtra("org-instance-number", "\"" + org + "\""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void inTheForegroundTheDialogOpensServerDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push("Critical Alert: CPU of db-01", "c0a80002-db01", "101");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Critical Alert: CPU of db-01", shadowOf(dialog).getMessage().toString());
        // The positive button starts ServerDetailActivity; its title fills in only after the
        // server answers, hence the wait for "db-01".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServerDetailActivity detail = TestSupport.next(main);
        TextView title = detail.findViewById(R.id.textViewTitle);
        TestSupport.waitFor(() -> title.getText().toString().equals("db-01"));
        // In the foreground the dialog stands in for the notification: none is posted.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void inTheBackgroundANotificationOpensUrlDetail() {
        // No activity is built, so the counts stay as reset, the case this test expects to give a
        // notification.
        push("Critical Alert: URL Staging site is down", "u-0101", "102");

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Critical Alert: URL Staging site is down", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, so the test can check the target screen and
        // the unquoted host_guid extra.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UrlDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u-0101", intent.getStringExtra("host_guid"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nothingShowsWithNotificationsOffOrForAnUnknownOrganization() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first push checks the organization filter with notifications still on. The click
        // then switches them off, and the second push, from a known organization, checks that
        // setting alone. The final asserts cover both.
        push("Critical Alert: CPU of web-01", "c0a80001-web01", "999");
        main.findViewById(R.id.switch_noti).performClick();
        push("Critical Alert: CPU of web-01", "c0a80001-web01", "101");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
