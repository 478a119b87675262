/*
 * Robolectric tests for the server detail screen, run against the stub API. A detail is opened
 * either from the main screen's server list or as fromPush builds it, with only a host guid and
 * organization number as extras. The test then waits for the title to show the loaded host. Most
 * checks read the performance fragment's view: alert labels, chart windows per scale and tab,
 * contact buttons' intents, the alert settings edit sheet for an admin and for a plain user, and a
 * failed save. Further tests cover chart markers under daylight saving time, a lab account's hosts
 * with missing series, a log line without the API key, and the page shown after recreation.
 */
package io.valvadex.app.views.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.views.alert.AlertDetailActivity;
import io.valvadex.app.views.alert.AlertListActivity;
import io.valvadex.app.views.menu.MainActivity;
import io.valvadex.app.views.widgets.CustomSeekBar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The server detail, its alert settings and contacts, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerDetailActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views outside the performance fragment are found too.
     */
    private static String text(ServerDetailActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    /** The detail as a push opens it: only the host's guid and its organization. */
    static ServerDetailActivity fromPush(String guid, String org) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class)
                .putExtra("host_guid", guid).putExtra("received_org_instance_number", org);
        ServerDetailActivity detail = Robolectric.buildActivity(ServerDetailActivity.class, intent).setup().get();
        // A non-empty title marks that the host was loaded from its guid.
        TestSupport.waitFor(() -> text(detail, R.id.textViewTitle).length() > 0);
        return detail;
    }

    private static View performance(ServerDetailActivity detail) {
        // The performance page is the fragment in the fragmentPerformance container.
        return detail.getSupportFragmentManager().findFragmentById(R.id.fragmentPerformance).getView();
    }

    /** Clears the chart, runs what loads it and checks that its samples span the window (5-minute steps). */
    private static void assertWindow(LineChart chart, Runnable load, int minutes) {
        // Clearing the data makes the wait below see this load, not the chart's previous data.
        chart.setData(null);
        load.run();
        TestSupport.waitFor(() -> chart.getData() != null);
        for (ILineDataSet set : chart.getData().getDataSets()) {
            // The last entry's x, in milliseconds, becomes minutes. With 5-minute steps it must
            // lie in the window's last step. For 1440 minutes, x = 86,100,000 gives 1435, which
            // passes because 1434 < 1435 <= 1440.
            float span = set.getEntryForIndex(set.getEntryCount() - 1).getX() / 60000f;
            assertTrue(minutes + " min window holds " + span, span > minutes - 6 && span <= minutes);
        }
    }

    @Test
    public void showsHostChartsAndLinks() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listViewServerList)).getRefreshableView();
        // Waits until the adapter holds a server besides its header and footer views, then opens
        // the first one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ServerDetailActivity detail = TestSupport.next(main);
        View page = performance(detail);
        // The latest alert and the disk setting must both be shown before any label is read.
        TestSupport.waitFor(() -> text(page, R.id.textViewLatestAlert).length() > 0 && text(page, R.id.textViewAlertSettingsDisk).length() > 0);

        assertEquals("web-01", text(detail, R.id.textViewTitle));
        // The info line joins OS type and address with a spaced bar.
        assertEquals("linux   |   10.0.1.11", text(detail, R.id.tv_server_info));
        assertEquals("CPU usage is over 90%", text(page, R.id.textViewLatestAlert));
        assertEquals("90%", text(page, R.id.textViewAlertSettingsCPU));
        assertEquals("90%", text(page, R.id.textViewAlertSettingsMemory));
        assertEquals("90%", text(page, R.id.textViewAlertSettingsDisk));

        // Each scale button reloads the shown chart; each tab loads its chart at the chosen scale.
        TabHost tabHost = page.findViewById(android.R.id.tabhost);
        int[] charts = {R.id.lineChartCPU, R.id.lineChartMemory, R.id.lineChartDisk, R.id.lineChartTraffic};
        int[] scales = {R.id.imageButtonScale0_Portrait, R.id.imageButtonScale1_Portrait, R.id.imageButtonScale2_Portrait};
        int[] minutes = {30, 180, 1440};
        // For each scale, the button reloads the shown chart, and each tab then loads at that
        // scale. The tour ends on tab 0, so the next scale button again acts on the CPU chart.
        for (int s = 0; s < 3; s++) {
            View scale = page.findViewById(scales[s]);
            assertWindow(page.findViewById(charts[tabHost.getCurrentTab()]), scale::performClick, minutes[s]);
            for (int t : new int[] {1, 2, 3, 0}) {
                assertWindow(page.findViewById(charts[t]), () -> tabHost.setCurrentTab(t), minutes[s]);
            }
        }

        // The info overlay.
        ((ViewGroup) detail.findViewById(R.id.navigationBar)).getChildAt(2).performClick();
        // The navigation bar's third child opens the overlay, which shows the OS type and address
        // separately.
        assertEquals("linux", text(detail, R.id.textViewOSType));
        assertEquals("10.0.1.11", text(detail, R.id.textViewServer));
        assertEquals("12ms", text(detail, R.id.textViewDelayTime));
        assertEquals("critical", text(detail, R.id.textViewStatus));

        // Export shares the latest alert as text.
        page.findViewById(R.id.buttonExport).performClick();
        // getNextStartedActivity takes each intent out of the queue, so later checks see only
        // later starts.
        Intent export = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, export.getAction());
        // The time line depends on when the sample was made, so only the text before it is
        // compared.
        assertTrue(export.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Critical] CPU usage is over 90%\nServer: web-01\nTime: "));

        // The latest alert opens its detail, the alert list button this host's events.
        page.findViewById(R.id.textViewLatestAlert).performClick();
        Intent alert = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), alert.getComponent().getClassName());
        // The alert travels as a Serializable extra named "alert_data".
        assertEquals("CPU usage is over 90%", ((AlertData) alert.getSerializableExtra("alert_data")).getDescription());
        page.findViewById(R.id.buttonAlertList).performClick();
        Intent events = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlertListActivity.class.getName(), events.getComponent().getClassName());
        // The alert list is opened with the same guid extra the detail was opened for.
        assertEquals("c0a80001-web01", events.getStringExtra("host_guid"));
    }

    @Test
    public void pushLoadsHostOfAnotherOrganizationWithItsContacts() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        ServerDetailActivity detail = fromPush("c0a80101-stgweb", "102");
        assertEquals("stg-web", text(detail, R.id.textViewTitle));
        assertEquals("linux   |   10.8.1.11", text(detail, R.id.tv_server_info));
        // Opening a host of organization 102 switches the selected organization from 101.
        assertEquals("102", TestSupport.accountManager().getSelectedAccountData().getSelectedOrgInstanceNumber());
        ViewGroup contacts = performance(detail).findViewById(R.id.layoutContacts);
        TestSupport.waitFor(() -> contacts.getChildCount() > 0);
        assertEquals(1, contacts.getChildCount());
        // A contact shows its email and phone on two lines.
        assertEquals("user@example.com\n+15550200", text(contacts.getChildAt(0), R.id.textViewContact));
    }

    @Test
    public void contactsCallTextAndMail() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        ServerDetailActivity detail = fromPush("c0a80001-web01", "101");
        View page = performance(detail);
        ViewGroup contacts = page.findViewById(R.id.layoutContacts);
        // Both contacts and the latest alert are needed, because the message body starts with that
        // alert.
        TestSupport.waitFor(() -> contacts.getChildCount() == 2 && text(page, R.id.textViewLatestAlert).length() > 0);
        assertEquals("ops@example.com\n+15550100", text(contacts.getChildAt(0), R.id.textViewContact));

        contacts.getChildAt(1).findViewById(R.id.buttonCall).performClick();
        // The second contact's call button dials its number.
        assertEquals("tel:+15550101", shadowOf(detail).getNextStartedActivity().getDataString());
        contacts.getChildAt(0).findViewById(R.id.buttonSms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:+15550100", sms.getDataString());
        // The text message goes to the first contact with the latest alert as its body.
        assertTrue(sms.getStringExtra("sms_body").startsWith("[Critical] CPU usage is over 90%"));
        contacts.getChildAt(1).findViewById(R.id.buttonEmail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does; the
        // address is the scheme-specific part of its data.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("admin@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("[ValvaDex] Alert : CPU usage is over 90%", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Opens the edit sheet with the performance page's Edit button and waits for it. */
    private static View editSheet(ServerDetailActivity detail) {
        performance(detail).findViewById(R.id.buttonAlertSettingsEdit).performClick();
        // The sheet's root view exists only once it is opened, so both conditions are polled.
        TestSupport.waitFor(() -> detail.findViewById(R.id.layoutMain) != null && detail.findViewById(R.id.layoutMain).isShown());
        return detail.findViewById(R.id.layoutMain);
    }

    @Test
    public void adminSavesAlertSettings() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        ServerDetailActivity detail = fromPush("c0a80003-win01", "101");
        View sheet = editSheet(detail);
        CheckBox memory = sheet.findViewById(R.id.checkBoxMemory);
        CustomSeekBar cpu = sheet.findViewById(R.id.customSeekBarCPU);
        CustomSeekBar memoryBar = sheet.findViewById(R.id.customSeekBarMemory);
        // The rules as loaded: CPU idle 15/5 shows as 85/95 busy, memory off.
        assertEquals(85, cpu.getLeftProgress());
        assertEquals(95, cpu.getRightProgress());
        assertFalse(memory.isChecked());
        assertTrue(memory.isEnabled());
        // the bar and the ticker below it keep the bubbles' widths free at both ends
        ViewGroup.MarginLayoutParams bar = (ViewGroup.MarginLayoutParams) cpu.getChildAt(0).getLayoutParams();
        ViewGroup.MarginLayoutParams ticker = (ViewGroup.MarginLayoutParams) cpu.getChildAt(1).getLayoutParams();
        assertEquals(ticker.leftMargin, bar.leftMargin);
        assertEquals(ticker.rightMargin, bar.rightMargin);

        // Turns memory on and sets busy ranges: memory 70–88 and CPU 60–80.
        memory.performClick();
        memoryBar.setProgress(70, 88);
        cpu.setProgress(60, 80);
        sheet.findViewById(R.id.buttonOk).performClick();
        View page = performance(detail);
        // The page shows each rule's upper bound: 88 for memory, 80 for CPU.
        TestSupport.waitFor(() -> text(page, R.id.textViewAlertSettingsMemory).equals("88%"));
        assertEquals("80%", text(page, R.id.textViewAlertSettingsCPU));

        // The replacement kept them: a new screen of the host loads them back.
        View again = editSheet(fromPush("c0a80003-win01", "101"));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxMemory)).isChecked());
        assertEquals(70, ((CustomSeekBar) again.findViewById(R.id.customSeekBarMemory)).getLeftProgress());
        // A busy upper bound of 80 reads back as idle 100 - 80 = 20.
        assertEquals(20, 100 - ((CustomSeekBar) again.findViewById(R.id.customSeekBarCPU)).getRightProgress());
    }

    @Test
    public void plainUserSeesSettingsReadOnly() {
        TestSupport.login(TestSupport.USER, TestSupport.USER_PASSWORD);
        View sheet = editSheet(fromPush("c0a80101-stgweb", "102"));
        // The plain user sees the loaded CPU rule, but every checkbox is disabled.
        assertTrue(((CheckBox) sheet.findViewById(R.id.checkBoxCPU)).isChecked());
        assertEquals(70, ((CustomSeekBar) sheet.findViewById(R.id.customSeekBarCPU)).getLeftProgress());
        for (int id : new int[] {R.id.checkBoxCPU, R.id.checkBoxMemory, R.id.checkBoxDisk, R.id.checkBoxServerDown}) {
            assertFalse(sheet.findViewById(id).isEnabled());
        }
    }

    @Test
    public void failedSaveShowsItsDialog() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        ServerDetailActivity detail = fromPush("c0a80003-win01", "101");
        View sheet = editSheet(detail);
        // The server no longer takes the account's key.
        TestSupport.accountManager().getSelectedAccountData().setApiKey("revoked");
        // Saving with the revoked key fails, and the failure is shown in a dialog with the
        // apply-fail message.
        sheet.findViewById(R.id.buttonOk).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.server_detail_alert_settings_apply_fail), shadowOf(dialog).getMessage().toString());
    }

    /** A zone whose daylight saving time is in effect now. */
    static TimeZone summerZone() {
        // These zones' summers fall in opposite halves of the year, so at any date at least one of
        // them observes daylight saving time.
        for (String id : new String[] {"Europe/Berlin", "Australia/Sydney"}) {
            if (TimeZone.getTimeZone(id).inDaylightTime(new Date())) {
                return TimeZone.getTimeZone(id);
            }
        }
        throw new AssertionError("no zone in daylight saving time");
    }

    /** Touches the chart's last point and checks that the marker's time is the local time of the latest sample (5-minute steps). */
    static void assertMarkerShowsLocalTime(LineChart chart, TimeZone zone) throws Exception {
        TestSupport.waitFor(() -> chart.getData() != null);
        // Uses the last data set's last entry and refreshes the marker with a highlight on that
        // point, as a touch does.
        ILineDataSet set = chart.getData().getDataSets().get(chart.getData().getDataSets().size() - 1);
        Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
        chart.getMarker().refreshContent(last, new Highlight(last.getX(), last.getY(), chart.getData().getDataSets().size() - 1));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(zone);
        // The marker's date is parsed in the given zone. A sample 4 minutes old gives age 240000,
        // inside the range of one minute ahead to six minutes old.
        long age = System.currentTimeMillis() - format.parse(text(chart.getMarker(), R.id.tvDate)).getTime();
        assertTrue("latest sample is " + age + " ms old", age > -60000 && age < 6 * 60000);
    }

    @Test
    public void chartMarkersShowLocalTimeInDaylightSaving() throws Exception {
        // The default zone is saved and restored in finally so later tests keep their zone.
        TimeZone saved = TimeZone.getDefault();
        TimeZone zone = summerZone();
        TimeZone.setDefault(zone);
        try {
            TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
            View page = performance(fromPush("c0a80001-web01", "101"));
            assertMarkerShowsLocalTime(page.findViewById(R.id.lineChartCPU), zone);
            assertMarkerShowsLocalTime(page.findViewById(R.id.lineChartDisk), zone);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** The detail of a host of the lab account, whose host record the replacement cannot give. */
    private static View labPerformance(String guid) {
        TestSupport.login("lab@example.com", "lab12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class)
                .putExtra("host_guid", guid).putExtra("received_org_instance_number", "103");
        return performance(Robolectric.buildActivity(ServerDetailActivity.class, intent).setup().get());
    }

    @Test
    public void cpuChartWithoutUserSeriesShowsNoData() {
        // The log is cleared first, so only this test's entries are polled.
        ShadowLog.clear();
        View page = labPerformance("c0a80301-nouser");
        // An entry under this tag is the sign the CPU series were processed; the chart must still
        // hold no data.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag(" data set size : ").isEmpty());
        assertNull(((LineChart) page.findViewById(R.id.lineChartCPU)).getData());
    }

    @Test
    public void cpuChartWithoutStealSeriesShowsUserAndSystem() {
        LineChart chart = labPerformance("c0a80302-nosteal").findViewById(R.id.lineChartCPU);
        TestSupport.waitFor(() -> chart.getData() != null);
        // Without the steal series, the user and system series remain.
        assertEquals(2, chart.getData().getDataSets().size());
    }

    @Test
    public void diskChartWithoutDiskHistoryShowsNoData() {
        LineChart chart = labPerformance("c0a80303-nodisk").findViewById(R.id.lineChartDisk);
        // The marker being set shows the chart was prepared, yet no data was given to it.
        TestSupport.waitFor(() -> chart.getMarker() != null);
        assertNull(chart.getData());
    }

    @Test
    public void emptyAlertSettingsAreLoggedWithoutTheApiKey() {
        // Cleared so that the first "CRASH" entry read below is this test's.
        ShadowLog.clear();
        String apiKey = TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD).getApiKey();
        fromPush("c0a80002-db01", "101");
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("CRASH").isEmpty());
        String logged = ShadowLog.getLogsForTag("CRASH").get(0).msg;
        // The entry for the host with empty alert settings must name its guid but not contain the
        // account's key.
        assertTrue(logged, logged.contains("c0a80002-db01") && !logged.contains(apiKey));
    }

    @Test
    public void restoredScreenShowsThePageItsButtonNames() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class)
                .putExtra("host_guid", "c0a80001-web01").putExtra("received_org_instance_number", "101");
        ActivityController<ServerDetailActivity> controller = Robolectric.buildActivity(ServerDetailActivity.class, intent).setup();
        // The Process page is chosen before the screen is recreated.
        controller.get().findViewById(R.id.radioButtonProcess).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerDetailActivity detail = controller.get();
        View shown = ((ViewSwitcher) detail.findViewById(R.id.viewSwitcher)).getCurrentView();
        // After recreation, the page shown must match the radio buttons: Performance is shown
        // exactly when its button is checked.
        assertEquals(((RadioButton) detail.findViewById(R.id.radioButtonPerformance)).isChecked(), shown == performance(detail));
    }
}
