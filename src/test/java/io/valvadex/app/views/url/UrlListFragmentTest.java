/*
 * Drives the app's URL list screen under Robolectric. openUrlList logs in, opens the list through
 * the menu and waits for its rows. The helpers rows, tapRow and pull reach into the
 * PullToRefreshListView and feed it item clicks and synthetic touch events. One test checks the
 * summary, a row, a pull's refresh and the opened detail. Another leaves mid-reload and only needs
 * nothing to throw, and the last checks how the default Gson reads a trailing Z.
 */
package io.valvadex.app.views.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.models.UrlAlert;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.views.menu.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The URL list from the menu, with its summary, a pull reloading it and a row opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class UrlListFragmentTest {

    /** Logs in as admin (organization 101), opens the URL list from the menu and waits for its rows. */
    static MainActivity openUrlList() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onLeftButtonClick(null);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the word, ignoring case, and only
        // the first match is clicked.
        main.getWindow().getDecorView().findViewsWithText(found, "URLs", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Position 3 is the row the first test reads and taps (two header rows plus index 1), so
        // waiting for it means that row is laid out.
        TestSupport.waitFor(() -> main.findViewById(R.id.listViewUrlList) != null && rows(main).getLastVisiblePosition() >= 3);
        return main;
    }

    static ListView rows(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.listViewUrlList)).getRefreshableView();
    }

    /** Taps the URL row at {@code index} (after the list's two header rows). */
    static void tapRow(MainActivity main, int index) {
        ListView list = rows(main);
        int position = index + 2;
        while (list.getLastVisiblePosition() < position) {
            // Only visible rows have child views, so the list scrolls half its height at a time
            // until the wanted position is on screen.
            list.scrollListBy(list.getHeight() / 2);
        }
        // Child indexes count from the first visible row: index 1 gives position 3, which is child
        // 3 when row 0 is first visible.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A finger's pull down the list from its top, in small steps as a finger moves. */
    static void pull(PullToRefreshListView view) {
        // Down at y 50, twelve moves from 80 to 300 in steps of 20, then up at 300: a 250 pixel
        // drag at a fixed x of 100.
        touch(view, MotionEvent.ACTION_DOWN, 50);
        for (int y = 80; y <= 300; y += 20) {
            touch(view, MotionEvent.ACTION_MOVE, y);
        }
        touch(view, MotionEvent.ACTION_UP, 300);
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool, so it must not be touched after this.
        event.recycle();
    }

    @Test
    public void listsUrlsReloadsOnPullAndOpensDetail() {
        MainActivity main = openUrlList();
        View summary = main.findViewById(R.id.layoutSummary);
        assertEquals(View.VISIBLE, summary.getVisibility());
        // Each of the three summary counters must read 1 with the admin's data.
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewUpTime)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewDownTime)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewPaused)).getText().toString());

        // The child at list position 3, the same row that tapRow(main, 1) opens below.
        View payment = rows(main).getChildAt(3 - rows(main).getFirstVisiblePosition());
        assertEquals("Payment API", ((TextView) payment.findViewById(R.id.textViewUrlName)).getText().toString());
        assertEquals("URL/IP : https://pay.example.com/health", ((TextView) payment.findViewById(R.id.textViewURL)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.server_status_critical),
                ((ColorDrawable) payment.findViewById(R.id.imageIcon).getBackground()).getColor());
        String resp = ((TextView) payment.findViewById(R.id.textViewRespTime)).getText().toString();
        // The label, then a positive whole number of milliseconds with no leading zero, so "0ms"
        // fails.
        assertTrue(resp, resp.matches(main.getString(R.string.url_responsetime) + " : [1-9][0-9]*ms"));

        PullToRefreshListView pull = main.findViewById(R.id.listViewUrlList);
        pull(pull);
        // Checked right after the release, with no wait, so the refresh must start on the release
        // and hide the summary at once.
        assertTrue(pull.isRefreshing());
        assertEquals(View.GONE, summary.getVisibility());
        TestSupport.waitFor(() -> !pull.isRefreshing());
        assertEquals(View.VISIBLE, summary.getVisibility());

        tapRow(main, 1);
        UrlDetailActivity detail = TestSupport.next(main);
        assertEquals("Payment API", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void leavingWhileTheHistoryLoadsIsNoCrash() throws Exception {
        MainActivity main = openUrlList();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // urlDataList is private and is read by reflection; only its reference is compared, to
        // tell when a reload has stored a new list.
        Field urls = UrlListFragment.class.getDeclaredField("urlDataList");
        urls.setAccessible(true);
        Object before = urls.get(list);
        PullToRefreshListView pull = main.findViewById(R.id.listViewUrlList);
        pull(pull);
        // the URLs have come and their history is asked for: the user opens the server list
        TestSupport.waitFor(() -> get(urls, list) != before);
        main.onServerListClick(null);
        // Runs the queued fragment transactions now, so any swap the click queued is done before
        // the wait.
        main.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1500;
        // Nothing is asserted: the test passes if no exception is thrown during the 1500 ms after
        // the list is left.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static Object get(Field field, Object from) {
        try {
            return field.get(from);
        } catch (IllegalAccessException e) {
            // Turns the checked exception into an AssertionError, which fails the test, so get can
            // be called inside the lambda above.
            throw new AssertionError(e);
        }
    }

    @Test
    public void defaultGsonReadsTheTrailingZAsUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Seoul is nine hours ahead of UTC, so a local-time reading would give 1704034800000,
        // which is 32400000 ms less than expected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            UrlAlert alert = CommonUtils.getDefaultGson().fromJson("{\"time_stamp\":\"2024-01-01T00:00:00Z\"}", UrlAlert.class);
            assertEquals(1704067200000L, alert.getTime_stamp().getTime());
        } finally {
            // Restores the JVM-wide default zone even when the assertion fails, so later tests
            // keep their zone.
            TimeZone.setDefault(zone);
        }
    }
}
