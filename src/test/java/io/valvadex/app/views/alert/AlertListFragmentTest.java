/*
 * Robolectric tests for the event list in its two hosts: the main screen after its menu's "Events"
 * entry, and AlertListActivity opened with a "host_guid" extra. The helpers work on the list's own
 * adapter, which also holds header and footer views. They count only items that are AlertData,
 * find rows by alert id, and build detached row views to read the acknowledgement icon's resource
 * id. They page by tapping the last item ahead of the footers. Pages load asynchronously, so every
 * check first waits with TestSupport.waitFor for the expected event count.
 */
package io.valvadex.app.views.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.views.menu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The organization's and a host's event lists, paging, and an acknowledgement coming back from the detail. */
@RunWith(RobolectricTestRunner.class)
public class AlertListFragmentTest {

    /**
     * Depth-first search for the first TextView whose text has exactly these characters;
     * contentEquals takes the CharSequence as it is. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen after the menu's "Events" was tapped, with the first page shown. */
    private static ListView organizationList(MainActivity main) {
        // The menu's click callback is called directly with the "Events" view. Idling the main
        // looper runs what it posted before the list is looked up; 20 is the size of the first
        // page with this data.
        main.onAlertListClick(find(main.getWindow().getDecorView(), "Events"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listViewAlertList)).getRefreshableView();
        TestSupport.waitFor(() -> rows(list) == 20);
        return list;
    }

    /** The event rows: the list's items that carry an AlertData. */
    private static int rows(ListView list) {
        // Header, footer and any other non-event items are skipped. For example, one header, 20
        // events and two trailing items give 20.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof AlertData ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the adapter position, headers included, so it can go straight to performItemClick. A
     * missing event fails the test with its id.
     */
    private static int position(ListView list, int alertId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AlertData && ((AlertData) item).getId() == alertId) {
                return i;
            }
        }
        throw new AssertionError("no row for " + alertId);
    }

    private static View row(ListView list, int alertId) {
        // A null convertView makes the adapter inflate a fresh row, so no recycled row's state is
        // read; the view is not attached to the list.
        return list.getAdapter().getView(position(list, alertId), null, list);
    }

    private static int ackMark(ListView list, int alertId) {
        // Reads the resource id the icon's drawable was created from, through its Robolectric
        // shadow. The tests expect alert_circle_red before an acknowledgement and
        // alert_circle_red_f after it.
        return shadowOf(((ImageView) row(list, alertId).findViewById(R.id.viewAcknowledged)).getDrawable()).getCreatedFromResId();
    }

    private static void tapMore(ListView list, int rowsAfter) {
        // count - footers - 1 is the last item ahead of the footer views. For example, one header,
        // 20 events, one trailing item and one footer give a count of 23, and position 21 is
        // tapped.
        tap(list, list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
        TestSupport.waitFor(() -> rows(list) == rowsAfter);
    }

    private static void tap(ListView list, int position) {
        // The tapped view is freshly built; the id argument is 0 because no caller checks it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Opens the event's detail from its row, acknowledges it there and goes back. */
    private static void acknowledgeInDetail(Activity host, ListView list, int alertId) {
        // Checking the unacknowledged icon first makes the last assertion prove a change.
        assertEquals(R.drawable.alert_circle_red, ackMark(list, alertId));
        list.performItemClick(row(list, alertId), position(list, alertId), 0);
        // peek leaves the started intent queued. The same intent is handed back with the result
        // below so the host matches the result to its request.
        Intent request = shadowOf(host).peekNextStartedActivity();
        AlertDetailActivity detail = TestSupport.next(host);
        // The acknowledgement asks for confirmation first; its positive button confirms, and
        // idling runs what the confirmation posted.
        detail.findViewById(R.id.buttonAcknowledge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail's left (back) button sets its result. receiveResult delivers that code and
        // intent to the host as onActivityResult, and the row's icon must then show the
        // acknowledgement.
        detail.onLeftButtonClick(null);
        shadowOf(host).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(R.drawable.alert_circle_red_f, ackMark(list, alertId));
    }

    @Test
    public void organizationEventsPageAndAcknowledgementComesBack() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = organizationList(main);
        // Event 1001 is the newest: it sits right after the headers. Event 1003 is already
        // acknowledged in the data.
        View first = row(list, 1001);
        assertEquals("web-01", ((TextView) first.findViewById(R.id.textViewServerName)).getText().toString());
        assertEquals("CPU usage is over 90%", ((TextView) first.findViewById(R.id.textViewStatus)).getText().toString());
        assertEquals(list.getHeaderViewsCount(), position(list, 1001));
        assertEquals(R.drawable.alert_circle_red_f, ackMark(list, 1003));

        tapMore(list, 24);
        // previous starts at Long.MAX_VALUE so the first event always passes. Across both pages
        // each creation time must be no later than the one above, so the list is newest first.
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AlertData) {
                long time = ((AlertData) list.getAdapter().getItem(i)).getCreateTime().getTime();
                assertTrue(time <= previous);
                previous = time;
            }
        }
        // a closed event, or the list's header row, opens nothing
        list.performItemClick(row(list, 1005), position(list, 1005), 0);
        // headerViewsCount - 1 is the last header view.
        tap(list, list.getHeaderViewsCount() - 1);
        // Neither tap started an activity.
        assertNull(shadowOf(main).peekNextStartedActivity());
        acknowledgeInDetail(main, list, 1008);
    }

    @Test
    public void hostEventsFromAlertListActivity() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertListActivity.class).putExtra("host_guid", "c0a80001-web01");
        AlertListActivity activity = Robolectric.buildActivity(AlertListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listViewAlertList)).getRefreshableView();
        // This host has 9 events, and every one must carry its display name.
        TestSupport.waitFor(() -> rows(list) == 9);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AlertData) {
                assertEquals("web-01", ((AlertData) list.getAdapter().getItem(i)).getDisplayName());
            }
        }
        acknowledgeInDetail(activity, list, 1012);
    }

    @Test
    public void organizationSwitchReloadsAndPagesFromStart() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = organizationList(main);
        tapMore(list, 24);
        ExpandableListView accounts = main.findViewById(R.id.listViewAccount);
        // the admin's organizations are the children 1 (101) and 2 (102) under its row
        accounts.performItemClick(null, 2, 0);
        // The other organization has only 3 events, so the list was reloaded rather than appended
        // to.
        TestSupport.waitFor(() -> rows(list) == 3);
        assertEquals("stg-win", ((AlertData) list.getAdapter().getItem(position(list, 1026))).getDisplayName());
        accounts.performItemClick(null, 1, 0);
        // Going back reloads the 20-event first page, and paging again gives 24, the same as the
        // first time. Paging starts over instead of continuing after 24.
        TestSupport.waitFor(() -> rows(list) == 20);
        tapMore(list, 24);
    }

    @Test
    public void failedPageIsAskedForAgain() {
        AccountData account = TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = organizationList(main);
        String apiKey = account.getApiKey();
        // An unknown key makes the server reject the next page request.
        account.setApiKey("unknown");
        tap(list, list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
        // The failure is reported in a dialog whose message is then compared.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Could not load the alert list.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // With the key back, the same tap loads the page, so the failed page was not counted as
        // loaded.
        account.setApiKey(apiKey);
        tapMore(list, 24);
    }

    @Test
    public void recreatedHostEventsKeepOneList() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertListActivity.class).putExtra("host_guid", "c0a80001-web01");
        ActivityController<AlertListActivity> controller = Robolectric.buildActivity(AlertListActivity.class, intent).setup();
        controller.recreate();
        // After recreation the container holds exactly one child: the restored fragment, with no
        // second one added on top.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());
        ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.listViewAlertList)).getRefreshableView();
        TestSupport.waitFor(() -> rows(list) == 9);
    }
}
