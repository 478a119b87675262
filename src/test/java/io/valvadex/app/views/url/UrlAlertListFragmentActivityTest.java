/*
 * One test opens the detail of the "Payment API" URL and taps its alert row. It waits for the
 * first page of 20 alerts and checks the first row's text. It then scrolls to the end so that the
 * next page loads, bringing the total to 22. Finally it pulls to reload, scrolls while the reload
 * runs, and expects only the 20 alerts of the reloaded first page.
 */
package io.valvadex.app.views.url;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL's alerts from its detail, 20 a page, the next page at the end, a pull reloading. */
@RunWith(RobolectricTestRunner.class)
public class UrlAlertListFragmentActivityTest {

    @Test
    public void pagesAlertsAndReloadsOnPull() {
        UrlDetailActivity detail = UrlDetailFragmentTest.openPaymentDetail();
        detail.findViewById(R.id.alertList).performClick();
        UrlAlertListFragmentActivity alerts = TestSupport.next(detail);
        PullToRefreshListView pull = alerts.findViewById(R.id.alertListView);
        ListView list = pull.getRefreshableView();
        // getCount includes header and footer views, so they are subtracted from every count
        // check.
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        TestSupport.waitFor(() -> list.getCount() - extra == 20 && !pull.isRefreshing());

        // Children are indexed from the first visible position, so subtracting it gives the view
        // for the first data row.
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("Seoul-1", ((TextView) first.findViewById(R.id.textViewServerName)).getText().toString());
        assertEquals("Critical Alert: URL https://pay.example.com/health is down",
                ((TextView) first.findViewById(R.id.textViewStatus)).getText().toString());

        // Scrolling one list height at a time until the list can scroll no further reaches the
        // bottom, which triggers the next page.
        while (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight());
        }
        TestSupport.waitFor(() -> list.getCount() - extra == 22);

        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.getHeight());
        }
        UrlListFragmentTest.pull(pull);
        // the user scrolls while the first page reloads
        list.scrollListBy(list.getHeight());
        TestSupport.waitFor(() -> !pull.isRefreshing());
        // Only 20 alerts remain, so the scroll made during the reload added no second page to the
        // reloaded list.
        assertEquals(20, list.getCount() - extra);
    }
}
