/*
 * Robolectric tests for a URL's detail screen. openDetail and openPaymentDetail open it from a row
 * of the URL list, and the alert-list test reuses them. The main test checks the info line, the
 * latest alert and the response-time chart. It then checks the JSON that the uptime WebView
 * receives once its page has finished loading, and the alert row opening the alert list. Two more
 * tests cover a URL with an empty responseTime object and a paused URL with no history, where no
 * chart is drawn.
 */
package io.valvadex.app.views.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.views.menu.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A URL's detail from its row: info, response-time chart, uptime page, latest alert opening the URL's alerts. */
@RunWith(RobolectricTestRunner.class)
public class UrlDetailFragmentTest {

    /** Opens the detail of the URL list's row {@code index}. */
    static UrlDetailActivity openDetail(int index) {
        MainActivity main = UrlListFragmentTest.openUrlList();
        UrlListFragmentTest.tapRow(main, index);
        return TestSupport.next(main);
    }

    /** Opens the detail of the "Payment API" URL and waits for its latest alert. */
    static UrlDetailActivity openPaymentDetail() {
        UrlDetailActivity detail = openDetail(1);
        TextView alert = detail.findViewById(R.id.textViewLatestAlert);
        // The latest alert loads asynchronously; callers rely on it being present before they tap
        // the alert row.
        TestSupport.waitFor(() -> alert.getText().length() > 0);
        return detail;
    }

    @Test
    public void showsUrlChartsAndLatestAlert() throws Exception {
        UrlDetailActivity detail = openPaymentDetail();
        String info = ((TextView) detail.findViewById(R.id.tv_url_info)).getText().toString();
        // RESP must be a positive whole number of milliseconds with no leading zero.
        assertTrue(info, info.matches("PORT :  443    RESP :  [1-9][0-9]*ms    URL/IP :  https://pay.example.com/health"));
        assertEquals("Critical Alert: URL https://pay.example.com/health is down",
                ((TextView) detail.findViewById(R.id.textViewLatestAlert)).getText().toString());

        LineChart chart = detail.findViewById(R.id.LineChartResponseTime);
        int samples = chart.getData().getDataSets().get(0).getEntryCount();
        assertTrue(samples > 200);

        WebView web = detail.findViewById(R.id.webViewUpTime);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/resptime.html", shadow.getLastLoadedUrl());
        // the page has loaded (Robolectric loads none)
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String call = shadow.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:start(") && call.endsWith(", false)"));
        // Cutting off the "javascript:start(" prefix and the ", false)" suffix leaves the JSON
        // object argument.
        JSONObject obj = new JSONObject(call.substring("javascript:start(".length(), call.length() - ", false)".length()));
        JSONArray data = obj.getJSONArray("data_list");
        // The page receives exactly one point per chart sample.
        assertEquals(samples, data.length());
        // The window from fromDate to toDate spans 86400 seconds, one day.
        assertEquals(86400, obj.getLong("toDate") - obj.getLong("fromDate"));
        // Each point's first element is in milliseconds; dividing it by 1000 gives seconds, so the
        // last point lands exactly on toDate.
        assertEquals(obj.getLong("toDate"), data.getJSONArray(data.length() - 1).getLong(0) / 1000);
        assertEquals("#ED342F", obj.getJSONObject("settings").getJSONArray("colors").getString(1));

        detail.findViewById(R.id.alertList).performClick();
        UrlAlertListFragmentActivity alerts = TestSupport.next(detail);
        assertEquals(UrlAlertListFragmentActivity.class, alerts.getClass());
    }

    @Test
    public void newCheckWithoutResponseTimesDrawsNoChart() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlDetailActivity.class);
        // responseTime is an empty object, the case of a check that has no samples yet.
        intent.putExtra("urldata", "{\"guid\":\"u-0001\",\"name\":\"Shop front\",\"url\":\"https://shop.example.com\","
                + "\"port\":443,\"url_status\":\"uptime\",\"interval\":5,\"responseTime\":{}}");
        UrlDetailActivity detail = Robolectric.buildActivity(UrlDetailActivity.class, intent).setup().get();
        assertNull(((LineChart) detail.findViewById(R.id.LineChartResponseTime)).getData());
    }

    @Test
    public void pausedUrlWithoutHistoryOrAlertsDrawsNothing() {
        UrlDetailActivity detail = openDetail(2);
        assertEquals("Legacy portal", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
        View alertRow = detail.findViewById(R.id.alertList);
        // The alert row becomes disabled once the screen finds there is no alert, so the test
        // waits for that before checking the empty text.
        TestSupport.waitFor(() -> !alertRow.isEnabled());
        assertEquals("", ((TextView) detail.findViewById(R.id.textViewLatestAlert)).getText().toString());
        assertNull(((LineChart) detail.findViewById(R.id.LineChartResponseTime)).getData());

        WebView web = detail.findViewById(R.id.webViewUpTime);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Even after onPageFinished, the last loaded URL is still the asset page, so no start call
        // was made for this URL.
        assertEquals("file:///android_asset/resptime.html", shadowOf(web).getLastLoadedUrl());
    }
}
