/*
 * Robolectric tests of the alert detail screen against the API replacement. alert() logs in as
 * admin and picks an event from organization 101's list. open() starts the screen with that event
 * as the alert_data extra, and the tests drive the main looper until the asynchronously loaded
 * texts and charts arrive. memorySamples() fetches the same memory history straight over HTTP, so
 * chart contents can be compared with what the server holds.
 */
package io.valvadex.app.views.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.network.Event;
import io.valvadex.app.network.EventList;
import io.valvadex.app.network.GetAcknowledgedList;
import io.valvadex.app.views.login.LoginActivity;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The alert detail's information, charts, acknowledgement, export and tabs. */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailActivityTest {
    /**
     * Set by alert() or a direct login; memorySamples() and the acknowledgement check read its API
     * key, so alert() runs first.
     */
    private AccountData account;

    /** The event with this id from the organization's list, as the list hands it on. */
    private AlertData alert(int id) {
        account = TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        // send() runs on the test thread and its result is read right after; an id missing from
        // the returned events fails the test.
        EventList events = new EventList(account.getApiKey(), "101", 0, 30);
        events.send();
        for (AlertData data : events.getResult()) {
            if (data.getId() == id) {
                return data;
            }
        }
        throw new AssertionError("no event " + id);
    }

    private static AlertDetailActivity open(AlertData data) {
        // setup() takes the activity through create, start and resume, so its first loads are
        // already requested when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailActivity.class).putExtra("alert_data", data);
        return Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
    }

    private static String text(AlertDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LineChart chart(AlertDetailActivity a, int id) {
        return (LineChart) a.findViewById(id);
    }

    /** The replacement's memory samples of the host between the two times (s). */
    private List<Entry> memorySamples(AlertData data, long from, long to) throws Exception {
        // Times are in seconds; the memory_pused key and the host guid pick the series the memory
        // chart is compared with.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/histories_ex/?item_textkeys=memory_pused&guid="
                + data.getHostGuid() + "&from_date=" + from + "&to_date=" + to).openConnection();
        c.setRequestProperty("Authorization", "APIToken " + account.getApiKey());
        JsonArray points = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject()
                .getAsJsonObject("HostHistory").getAsJsonObject("memory_pused").getAsJsonArray("default");
        List<Entry> result = new ArrayList<>();
        // x is made relative to the first sample to match the chart's offsets: samples at 1000 and
        // 1060 give x 0 and 60. An empty array throws here.
        long first = points.get(0).getAsJsonArray().get(0).getAsLong();
        points.forEach(p -> result.add(new Entry(p.getAsJsonArray().get(0).getAsLong() - first, p.getAsJsonArray().get(1).getAsFloat())));
        return result;
    }

    private static void assertSameSamples(List<Entry> expected, LineChart chart) {
        // Only the first data set is compared; x must match exactly, y within 0.001 to allow for
        // float rounding.
        ILineDataSet shown = chart.getData().getDataSets().get(0);
        assertEquals(expected.size(), shown.getEntryCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getX(), shown.getEntryForIndex(i).getX(), 0);
            assertEquals(expected.get(i).getY(), shown.getEntryForIndex(i).getY(), 0.001);
        }
    }

    @Test
    public void showsAlertWithChartsAndAcknowledges() throws Exception {
        AlertData data = alert(1015);
        AlertDetailActivity detail = open(data);
        // The title fills in after the host information loads, so wait for it before reading the
        // other texts.
        TestSupport.waitFor(() -> "app-win-01".equals(text(detail, R.id.textViewTitle)));

        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        // The alert time is expected in GMT+09:00; the date part before the space is left
        // unchecked.
        assertTrue(text(detail, R.id.textViewAlertTime).endsWith(" " + time.format(data.getCreateTime())));
        assertEquals("Memory usage is over 80%", text(detail, R.id.textViewDescription));
        // Not acknowledged yet, so the update status stays hidden; compare alert 1007 below.
        assertEquals(View.GONE, detail.findViewById(R.id.textViewUpdateStatus).getVisibility());
        assertEquals("windows   |    10.0.2.31", text(detail, R.id.tv_server_info));

        int[] charts = {R.id.lineChartCPU, R.id.lineChartMemory, R.id.lineChartDisk, R.id.lineChartTraffic};
        // Each chart gets its data from its own request; go on only when all four have answered.
        TestSupport.waitFor(() -> {
            for (int id : charts) {
                if (chart(detail, id).getData() == null) {
                    return false;
                }
            }
            return true;
        });
        // createTime is in ms, so divide to get seconds; the memory chart is compared with the
        // 1800 s before the alert.
        long to = data.getCreateTime().getTime() / 1000;
        assertSameSamples(memorySamples(data, to - 1800, to), chart(detail, R.id.lineChartMemory));
        // The disk chart draws two data sets for this host.
        assertEquals(2, chart(detail, R.id.lineChartDisk).getData().getDataSets().size());

        detail.findViewById(R.id.buttonAcknowledge).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Acknowledge this alert?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GetAcknowledgedList stored = new GetAcknowledgedList(account.getApiKey(), 1015, 0, 1);
        // send() repeats on each loop until the replacement records the admin as acknowledger, so
        // the UI checks below run after the acknowledgement landed.
        TestSupport.waitFor(() -> stored.send() && TestSupport.ADMIN.equals(stored.getEmail()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutAcknowledged).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonAcknowledge).getVisibility());
        assertEquals(TestSupport.ADMIN, text(detail, R.id.textViewEmail));
        assertTrue(text(detail, R.id.textViewUpdateTime).length() > 0);

        detail.findViewById(R.id.buttonExport).performClick();
        // ButterKnife takes clicks again only after its posted runnable ran, for later tests too
        shadowOf(Looper.getMainLooper()).idle();
        // The export click starts a share intent whose text opens with severity, description,
        // server and time lines.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Warning] Memory usage is over 80%\nServer: app-win-01\nTime: "));
    }

    @Test
    public void acknowledgedAlertShowsWhoAcknowledged() {
        AlertDetailActivity detail = open(alert(1007));
        // Alert 1007 is acknowledged already; the email appears once the acknowledged list
        // answers.
        TestSupport.waitFor(() -> text(detail, R.id.textViewEmail).length() > 0);
        assertEquals(TestSupport.ADMIN, text(detail, R.id.textViewEmail));
        assertTrue(text(detail, R.id.textViewUpdateTime).length() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.buttonAcknowledge).getVisibility());
        // Unlike alert 1015 before acknowledging, the update status is shown here.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textViewUpdateStatus).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTabButtonsSwitchTabsAndScale() throws Exception {
        AlertData data = alert(1006);
        AlertDetailActivity detail = open(data);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutTabButtons_Landscape).getVisibility());
        TabHost tabs = detail.findViewById(android.R.id.tabhost);
        // the memory chart's one load from the start has landed, so no older answer comes after the 24 h one
        TestSupport.waitFor(() -> chart(detail, R.id.lineChartMemory).getData() != null);

        // Tab indices follow the buttons: disk is 2, memory 1.
        detail.findViewById(R.id.imageButtonDisk).performClick();
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(detail.findViewById(R.id.imageButtonDisk).isSelected());
        // The second scale button switches to the 24 h range; the memory chart reloads with it.
        detail.findViewById(R.id.imageButtonScale2_Landscape).performClick();
        detail.findViewById(R.id.imageButtonMemory).performClick();
        assertEquals(1, tabs.getCurrentTab());

        long to = data.getCreateTime().getTime() / 1000;
        List<Entry> day = memorySamples(data, to - 86400, to);
        // The count matching the 24 h samples shows the new range has replaced the half-hour one.
        TestSupport.waitFor(() -> chart(detail, R.id.lineChartMemory).getData().getDataSets().get(0).getEntryCount() == day.size());
        assertSameSamples(day, chart(detail, R.id.lineChartMemory));
    }

    @Test
    public void withoutConnectedAccountAsksToLogIn() {
        AlertData data = alert(1006);
        // The status is changed on the AccountData that login returned, after login and before the
        // screen opens.
        account.setStatus(AccountData.Status.Disconnected);
        AlertDetailActivity detail = open(data);
        // Advancing the looper 250 ms runs work the screen posted with a delay; the login screen
        // started then carries is_popup true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_popup", false));
    }

    @Test
    public void withoutSelectedAccountAsksToLogIn() {
        AlertData data = alert(1006);
        // As above, but with the account deselected instead of disconnected; only the target
        // screen is checked.
        account.setSelected(false);
        AlertDetailActivity detail = open(data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostWithoutSomeSeriesDrawsTheOthers() {
        // A separate login whose host lacks some series, so the charts must cope with missing
        // data.
        account = TestSupport.login("lab@example.com", "lab12345");
        Event events = new Event(account.getApiKey(), "c0a80201-lab01", 0, 20);
        events.send();
        AlertDetailActivity detail = open(events.getResult().get(0));
        LineChart cpu = chart(detail, R.id.lineChartCPU);
        LineChart traffic = chart(detail, R.id.lineChartTraffic);
        TestSupport.waitFor(() -> cpu.getData() != null && traffic.getData() != null);
        // no user time and no steal: the system area alone
        assertEquals(1, cpu.getData().getDataSets().size());
        // the empty eth1 series draws no line, and the first line is named "in"
        Entry first = traffic.getData().getDataSets().get(0).getEntryForIndex(0);
        // A Highlight at the entry's own x and y in data set 0 fills the marker as a tap on the
        // first point would.
        traffic.getMarker().refreshContent(first, new Highlight(first.getX(), first.getY(), 0));
        assertTrue(((TextView) traffic.getMarker().findViewById(R.id.tvValue)).getText().toString().startsWith("in "));
    }
}
