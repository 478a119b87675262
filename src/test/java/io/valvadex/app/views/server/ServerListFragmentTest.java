/*
 * Robolectric tests for the server list inside MainActivity, reached after an admin login. names()
 * reads only data rows, skipping the pull-to-refresh list's header and footer views. sortBy taps
 * the Sort button, which is the fourth child of the navigation bar, then taps a button in the sort
 * panel, then advances the main looper so the panel can close before the next step. The first test
 * checks the initial order, row text and colour, summary counts, refresh, each sort, a summary tap
 * and the intent a row starts. The second test checks that sorting still works after switching to
 * the URL list and back.
 */
package io.valvadex.app.views.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.views.menu.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server list of the selected organization, its summary, refresh, sorts, and a row opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class ServerListFragmentTest {

    /** The names the list shows, top to bottom. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The wrapped adapter counts header and footer views as positions, so the loop runs from
        // the header count up to the count minus the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textViewServerName)).getText().toString());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the navigation bar's Sort button, then a button of the sort panel, and lets the panel close. */
    private static void sortBy(MainActivity main, View navigationBar, int buttonId) {
        ((ViewGroup) navigationBar).getChildAt(3).performClick();
        main.findViewById(buttonId).performClick();
        // idleFor moves the Robolectric main looper's clock forward one second, so delayed tasks
        // queued within that time run; without this, the next call could find the panel still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsSortsAndOpensDetail() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView pullList = main.findViewById(R.id.listViewServerList);
        ListView list = pullList.getRefreshableView();
        TestSupport.waitFor(() -> names(list).size() == 4);

        // Organization 101's hosts, worst status first, with their figures and colours.
        assertEquals(Arrays.asList("web-01", "db-01", "app-win-01", "batch-01"), names(list));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Each figure must have exactly two decimals, with four spaces between the fields, for
        // example "Cpu : 12.50%    Memory : 3.00%    Disk : 80.25%".
        assertTrue(text(first, R.id.textViewStatus).matches("Cpu : \\d+\\.\\d\\d%    Memory : \\d+\\.\\d\\d%    Disk : \\d+\\.\\d\\d%"));
        // The first row, web-01, must show the critical colour on its status strip.
        assertEquals(main.getColor(R.color.server_status_critical), ((ColorDrawable) first.findViewById(R.id.viewStatusColor).getBackground()).getColor());
        // With one host in each of the four statuses, every summary counter reads "1".
        for (int id : new int[] {R.id.textViewSummaryCritical, R.id.textViewSummaryWarning, R.id.textViewSummaryNormal, R.id.textViewSummaryPaused}) {
            assertEquals("1", text(main.getWindow().getDecorView(), id));
        }
        assertTrue(text(main.getWindow().getDecorView(), R.id.textViewLastUpdate).startsWith("Last update : "));

        // The Refresh button loads the list again.
        View navigationBar = main.findViewById(R.id.navigationBar);
        ((ViewGroup) navigationBar).getChildAt(2).performClick();
        // Refreshing must begin as soon as the button is tapped; the test then waits for it to end
        // before counting the rows.
        assertTrue(pullList.isRefreshing());
        TestSupport.waitFor(() -> !pullList.isRefreshing());
        assertEquals(4, names(list).size());

        // The sort panel: name, then name again reverses; order starts descending.
        sortBy(main, navigationBar, R.id.imageButtonSortName);
        assertEquals(Arrays.asList("app-win-01", "batch-01", "db-01", "web-01"), names(list));
        // Tapping the same name button a second time reverses the previous order.
        sortBy(main, navigationBar, R.id.imageButtonSortName);
        assertEquals(Arrays.asList("web-01", "db-01", "batch-01", "app-win-01"), names(list));
        sortBy(main, navigationBar, R.id.imageButtonSortTime);
        assertEquals(Arrays.asList("batch-01", "app-win-01", "db-01", "web-01"), names(list));
        sortBy(main, navigationBar, R.id.imageButtonSortState);
        // The state sort restores exactly the worst-first order the list opened with.
        assertEquals(Arrays.asList("web-01", "db-01", "app-win-01", "batch-01"), names(list));

        // A summary count puts its status first, the others following in turn.
        main.findViewById(R.id.layoutNormal).performClick();
        // Tapping the Normal counter moves app-win-01 to the top, and the remaining hosts follow
        // in a fixed order.
        assertEquals(Arrays.asList("app-win-01", "batch-01", "web-01", "db-01"), names(list));

        // A row opens the server detail with its host.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the host as a Serializable ServerData under the "server_data"
        // extra.
        assertEquals("batch-01", ((ServerData) intent.getSerializableExtra("server_data")).getName());
    }

    @Test
    public void sortPanelOpensAgainAfterAnotherList() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View navigationBar = main.findViewById(R.id.navigationBar);
        sortBy(main, navigationBar, R.id.imageButtonSortName);
        // Both handlers are called with a null view, switching to the URL list and back; idle()
        // then runs the main-looper work this queued.
        main.onURLListClick(null);
        main.onServerListClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listViewServerList)).getRefreshableView();
        TestSupport.waitFor(() -> names(list).size() == 4);

        sortBy(main, navigationBar, R.id.imageButtonSortName);
        // The name sort gives the same order as the first name sort in the test above.
        assertEquals(Arrays.asList("app-win-01", "batch-01", "db-01", "web-01"), names(list));
    }
}
