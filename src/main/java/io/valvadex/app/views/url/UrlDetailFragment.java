/*
 * Shows the detail screen for one monitored URL, whose data arrives as JSON in the hosting
 * activity's "urldata" intent extra and is parsed with the shared Gson. onActivityCreated drives
 * the flow: it binds views, sets up a response-time line chart from the URL's time-to-milliseconds
 * samples, and loads a local HTML page into a WebView. Once that page finishes loading, the code
 * pushes uptime data into it through a JavaScript start call. When the intent carried JSON, it
 * also fills the title and info line and asks the REST API for the URL's latest alert, then shows
 * that alert or clears the alert views. Tapping the alert area opens the alert list screen with
 * the same URL data serialized again.
 */
package io.valvadex.app.views.url;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.UrlAlert;
import io.valvadex.app.models.UrlData;
import io.valvadex.app.network.RestApiV2Client;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.utils.HourAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlDetailFragment extends Fragment {
    private WebView webViewUpTime;
    private LineChart lineChartResponseTime;
    private TextView textViewLatestAlert;
    private TextView textViewLatestAlertTime;
    /**
     * Parsed once in onActivityCreated and then read by the chart, info and alert methods; it is
     * null when the intent had no "urldata" extra.
     */
    private UrlData urlData;
    private RelativeLayout detailAlertList;
    /**
     * Holds the latest alert from the last successful request; its timestamp is replaced by the
     * shifted display value before it is shown.
     */
    private UrlAlert alertData;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; onActivityCreated looks views up later through the activity,
        // which works because by then this view is part of the activity's hierarchy.
        return inflater.inflate(R.layout.fragment_url_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textViewLatestAlert = (TextView) getActivity().findViewById(R.id.textViewLatestAlert);
        textViewLatestAlertTime = (TextView) getActivity().findViewById(R.id.textViewLatestAlertTime);
        detailAlertList = (RelativeLayout) getActivity().findViewById(R.id.alertList);
        Gson gson = CommonUtils.getDefaultGson();
        // jsonStr is null when the extra is missing; Gson then yields a null urlData, which is why
        // later steps test urlData for null or jsonStr for emptiness.
        String jsonStr = getActivity().getIntent().getStringExtra("urldata");
        urlData = gson.fromJson(jsonStr, UrlData.class);

        // The listener is attached before the alert request returns; getAlertHistroy enables the
        // area only when an alert exists and disables it otherwise.
        detailAlertList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), UrlAlertListFragmentActivity.class);
                Gson gson = CommonUtils.getDefaultGson();
                // Serializes the parsed urlData again, so the alert list screen receives the same
                // "urldata" extra format that this fragment reads.
                String jsonStr = gson.toJson(urlData);
                intent.putExtra("urldata", jsonStr);
                getActivity().startActivity(intent);
                // Called right after startActivity so that the slide animations apply to that
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //응답속도 그래프 설정

        setResponseChart();
        try {
            if (urlData.getResponseTime() != null) {
                conversionResponseData();
            }
        } catch (NullPointerException e) {

        }

        //업타임
        webViewUpTime = (WebView) getActivity().findViewById(R.id.webViewUpTime);
        // The name "uptime" makes onPageFinished call setUpTimeChart; only the name "response"
        // would skip that call.
        webViewUpTime.setWebViewClient(new MyWebViewClient("uptime"));
        // No data is sent here; setUpTimeChart injects it once this page has finished loading.
        webViewUpTime.loadUrl("file:///android_asset/resptime.html");
        WebSettings webSettings = webViewUpTime.getSettings();
        // Enabled before the page load completes, so the javascript: URL that setUpTimeChart loads
        // afterwards can run.
        webSettings.setJavaScriptEnabled(true);

        // Both the info text and the alert request read fields of urlData, so they run only when
        // the intent held JSON.
        if (!TextUtils.isEmpty(jsonStr)) {
            setInfoText();
            getAlertHistroy();
        }
    }

    /**
     * Fills the title and one info line; for example, port 8080 and a last response of 95 give
     * "PORT :  8080    RESP :  95ms    URL/IP :  " followed by the URL.
     */
    private void setInfoText() {
        TextView titleTextView = (TextView) getActivity().findViewById(R.id.textViewTitle);
        titleTextView.setText(urlData.getName());

        String url_info_string = "PORT :  " + urlData.getPort() + "    RESP :  " + urlData.getLastResponseTime() + "ms    URL/IP :  " + urlData.getUrl();

        TextView urlInfoTextView = (TextView) getActivity().findViewById(R.id.tv_url_info);
        urlInfoTextView.setText(url_info_string);

    }

    /**
     * Asks /alerts/host/ for at most one alert (length 1) of type Url for this URL's guid. It
     * sends the selected account's API key and fills or clears the latest-alert views in the
     * callback.
     */
    private void getAlertHistroy() {
        MainApp mainApp = (MainApp) getActivity().getApplication();
        AccountManager accountManager = mainApp.getAccountManager();
        AccountData currentAccount = accountManager.getSelectedAccountData();

        HashMap<String, String> headers = new HashMap<String, String>();
        // The header value is the literal prefix "APIToken " followed by the key.
        headers.put("Authorization", "APIToken " + currentAccount.getApiKey());

        RequestParams requestParams = new RequestParams();
        requestParams.put("length", 1);
        requestParams.put("guid", urlData.getGuid());
        requestParams.put("type", "Url");

        RestApiV2Client.get("/alerts/host/", headers, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                // No alert: both text views are cleared and the tap target is disabled, so the
                // alert list cannot be opened.
                if (data.length() == 0) {
                    textViewLatestAlertTime.setText("");
                    textViewLatestAlert.setText("");
                    detailAlertList.setEnabled(false);
                } else {
                    // Only index 0 is read, matching the requested length of 1.
                    JSONObject alertObj = data.optJSONObject(0);
                    // A dedicated Gson parses the alert timestamp with a pattern that has no zone
                    // part, unlike the shared default Gson used elsewhere.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create();
                    alertData = gson.fromJson(alertObj.toString(), UrlAlert.class);

                    long millis = alertData.getTime_stamp().getTime();
                    // This shifts the instant by the zone's offset so that local formatting
                    // shows the server time as local time. For example, at +09:00, 00:00 is shown
                    // as 09:00, daylight saving included.
                    millis = millis + TimeZone.getDefault().getOffset(millis);
                    // The shifted Date is written back into alertData, so anything reading
                    // alertData later sees the display-adjusted time, not the parsed one.
                    alertData.setTime_stamp(new Date(millis));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    textViewLatestAlertTime.setText(sdf.format(alertData.getTime_stamp()));
                    textViewLatestAlert.setText(alertData.getValue());
                    // The full alert list can be opened only once an alert has been shown.
                    detailAlertList.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only this JSON-body failure overload is overridden; it resets the views the same
                // way as an empty result.
                textViewLatestAlertTime.setText("");
                textViewLatestAlert.setText("");
                detailAlertList.setEnabled(false);
            }
        });
    }

    /**
     * Links the WebView load to chart setup: the name passed at construction decides whether
     * setUpTimeChart runs when a page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        private String name;

        public MyWebViewClient(String name) {
            this.name = name;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!name.equals("response")) {
                setUpTimeChart();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }


    /**
     * Configures the response-time chart only when urlData exists and reports samples. It sets
     * styling, a marker and an hour-based x-axis formatter, then draws the entries from
     * conversionResponseData as one cubic line without circles or value labels.
     */
    private void setResponseChart() {

        if (urlData != null && urlData.hasSamples()) {
            // The marker receives the same start time that conversionResponseData subtracts from
            // each sample time to get entry x values.
            UrlMarkerView urlMarkerView = new UrlMarkerView(getContext(), R.layout.url_marker, urlData.getStartTime());

            lineChartResponseTime = (LineChart) getActivity().findViewById(R.id.LineChartResponseTime);
            urlMarkerView.setChartView(lineChartResponseTime);
            lineChartResponseTime.getDescription().setEnabled(false);
            lineChartResponseTime.setGridBackgroundColor(Color.parseColor("#ffffff"));
            lineChartResponseTime.getAxisRight().setEnabled(false);
            lineChartResponseTime.getXAxis().setDrawGridLines(false);
            lineChartResponseTime.getAxisLeft().setGridColor(Color.parseColor("#e0e0e0"));

            lineChartResponseTime.getLegend().setEnabled(false);

            lineChartResponseTime.animateXY(1300, 1300);
            lineChartResponseTime.setDoubleTapToZoomEnabled(false);

            lineChartResponseTime.setMarker(urlMarkerView);

            // The formatter is anchored at the earliest sample time, which is the first key of the
            // sorted TreeMap.
            IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(urlData.getResponseTime().firstKey());
            XAxis xAxis = lineChartResponseTime.getXAxis();
            xAxis.setTextColor(Color.parseColor("#757575"));
            xAxis.setAxisLineColor(Color.parseColor("#FFFFFF"));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setValueFormatter(xAxisFormatter);

            YAxis yAxis = lineChartResponseTime.getAxisLeft();
            yAxis.setTextColor(Color.parseColor("#757575"));
            yAxis.setAxisLineColor(Color.parseColor("#FFFFFF"));


            // Each entry has x equal to sample time minus start time, as a float, and y equal to
            // the response time.
            List<Entry> entries = conversionResponseData();

            LineDataSet dataSet = new LineDataSet(entries, "Label"); // add entries to dataset
            dataSet.setColor(Color.parseColor("#52c99b"));
            dataSet.setValueTextColor(Color.parseColor("#757575"));
            dataSet.setLineWidth(2f);
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighLightColor(Color.parseColor("#e0e0e0"));
            dataSet.setHighlightLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            LineData lineData = new LineData(dataSet);
            lineChartResponseTime.setData(lineData);
            // Triggers a redraw with the data just set.
            lineChartResponseTime.invalidate();

            // Each sample becomes a two-element array [time, responseTime] in ascending key order;
            // for example, key 1000 with value 250 gives [1000,250].
            JSONArray seriesOptions = new JSONArray();
            JSONArray data = new JSONArray();
            TreeMap<Long, Integer> responseData = urlData.getResponseTime();
            Iterator<Long> itr = responseData.keySet().iterator();
            while (itr.hasNext()) {
                Long key = itr.next();
                JSONArray x = new JSONArray();
                x.put((long) key);
                x.put((int) responseData.get(key));
                data.put(x);

            }

            JSONObject option = new JSONObject();
            try {
                option.put("name", "Response Time");
                option.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            seriesOptions.put(option);
        }


    }


    /**
     * Builds the uptime payload and hands it to the loaded page by loading a javascript: URL that
     * calls start(payload, false).
     */
    private void setUpTimeChart() {
        if (urlData != null && urlData.getResponseTime() != null) {
            JSONObject chartItemObj = new JSONObject();
            // Both bounds are in seconds; for example, a lastTime of 90,000,000 ms gives to =
            // 90000 and from = (90,000,000 − 86,400,000) / 1000 = 3600.
            long to = urlData.getLastTime() / 1000;
            // one day before the last check
            long from = (urlData.getLastTime() - DateUtils.DAY_IN_MILLIS) / 1000;
            Gson gson = CommonUtils.getDefaultGson();
            // The uptime list is serialized and then parsed into a JSONArray, so it nests as an
            // array rather than a string. If the text is not an array, such as "null", the
            // JSONException is caught and data_list, interval and settings are left out.
            String json = gson.toJson(urlData.getUrlupTime());
            try {
                chartItemObj.put("fromDate", from);
                chartItemObj.put("toDate", to);
                chartItemObj.put("data_list", new JSONArray(json));
                chartItemObj.put("interval", urlData.getInterval());
                JSONObject settings = new JSONObject();


                settings.put("xCategories", new JSONArray());
                settings.put("yCategories", new JSONArray());
                JSONArray colors = new JSONArray();
                colors.put("#cddc39");
                colors.put("#ED342F");
                settings.put("colors", colors);
                chartItemObj.put("settings", settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The payload is inlined as a JavaScript object literal, which works because
            // JSONObject.toString produces JSON text.
            String func = "javascript:start(" + chartItemObj.toString() + ", false)";
            Log.d("touch", func);
            webViewUpTime.loadUrl(func);
        }

    }


    /**
     * Converts the sorted response-time map into chart entries in ascending time order. For
     * example, a start of 1,000,000 and a sample at 1,060,000 with 230 ms gives Entry(60000, 230).
     */
    private List<Entry> conversionResponseData() {
        List<Entry> newResponseTime = new ArrayList<>();
        Collection collection = urlData.getResponseTime().keySet();
        Iterator iterator = collection.iterator();
        Long standard = urlData.getStartTime();

        while (iterator.hasNext()) {
            // The raw long key is kept for the value lookup, because the float offset cannot index
            // the map.
            long rawKey = (long) iterator.next();
            float key = (float) (rawKey - standard);
            float value = urlData.getResponseTime().get(rawKey);
            newResponseTime.add(new Entry(key, value));
        }

        return newResponseTime;
    }

}
