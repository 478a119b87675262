/*
 * Draws a line chart of a host's total traffic over a window ending at the time an alert was
 * created. settingTrafficChart styles the chart found in the activity layout and keeps its two
 * axes in fields, and settingTrafficDataSet styles one series. loadTrafficData requests the
 * history for the chosen window. Its asynchronous success callback turns each non-empty series
 * into a line, installs axis formatters and a marker, and redraws. The callback writes to the
 * stored axes, so settingTrafficChart must have run on this instance before a response arrives.
 */
package io.valvadex.app.views.alert;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.models.ServerDetail;
import io.valvadex.app.network.RestApiV2Client;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.HourAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficChartDraw {
    String guid;
    private YAxis yAxis;
    private XAxis xAxis;
    /**
     * Rebuilt on every successful response with the current series names and reference timestamp.
     */
    private ServerCustomMarkerView trafficMarkerView;
    /**
     * Set from the argument of loadTrafficData, not by settingTrafficChart, which returns its
     * chart instead of storing it.
     */
    private LineChart lineChartTraffic;
    Activity activity;
    View view;
    /**
     * Supplies the host guid and the creation time that ends the requested window.
     */
    private AlertData alertData;

    /**
     * Only stores its arguments; no view is touched until settingTrafficChart runs.
     */
    TrafficChartDraw(Activity activity, AlertData alertData) {
        this.activity = activity;
        this.alertData = alertData;
    }

    /**
     * Finds the chart in the activity's current layout, so setContentView must already have run.
     * The returned chart is the one to pass to loadTrafficData, and the axes are kept in fields
     * for the response callback.
     */
    LineChart settingTrafficChart() {
        LineChart lineChartTraffic = (LineChart)activity.findViewById(R.id.lineChartTraffic);
        lineChartTraffic.getDescription().setEnabled(false);
        // Only the left axis is used; the right axis is disabled and the legend is hidden, so
        // series labels are never shown.
        lineChartTraffic.getAxisRight().setEnabled(false);
        lineChartTraffic.getXAxis().setDrawGridLines(false);
        lineChartTraffic.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartTraffic.getAxisLeft().setGridLineWidth(0.4f);
        lineChartTraffic.getLegend().setEnabled(false);
        lineChartTraffic.animateXY(1000, 1000);
        lineChartTraffic.setDoubleTapToZoomEnabled(true);

        // edge gap
        lineChartTraffic.setViewPortOffsets(0f, 0f, 0f, 60f);

        // The x-axis starts with a large-number formatter, and a successful load replaces it with
        // an hour formatter anchored at a series' first key.
        xAxis = lineChartTraffic.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));
        xAxis.setAxisLineColor(Color.parseColor("#222222"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new LargeValueFormatter());

        yAxis = lineChartTraffic.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        // With the left viewport offset at zero, the y labels are drawn inside the plot area.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        return lineChartTraffic;
    }

    /**
     * Styles one series with a color string parsed by Color.parseColor, which throws on a form it
     * does not accept. The empty label is never shown because the legend is disabled.
     */
    LineDataSet settingTrafficDataSet(List<Entry> e, String color){
        LineDataSet lineDataSet = new LineDataSet(e, "");
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFillAlpha(150);
        // A text size of zero keeps per-point values from being drawn.
        lineDataSet.setValueTextSize(0f);
        // Cubic Bézier mode curves the line between points instead of drawing straight segments.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        // Only the vertical highlight line is drawn at a touched point.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        return lineDataSet;
    }


    /**
     * Requests traffic history and fills lineChartTrafficParent when the response arrives; the
     * method itself returns at once. A scaleIndex of 0, 1 or 2 starts the window 30 minutes, 3
     * hours or 24 hours before the alert's creation time.
     */
    void loadTrafficData(int scaleIndex, LineChart lineChartTrafficParent){
        this.lineChartTraffic = lineChartTrafficParent;

        AccountManager manager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData data = manager.getSelectedAccountData();
        // Without a selected account onStart asks to log in; the chart loads when its tab is next shown.
        if (data == null) return;
        // The Authorization header value is APIToken, a space, then the account's key.
        String token = "APIToken " + data.getApiKey();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);

        String host_guid = alertData.getHostGuid();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(alertData.getCreateTime());

        RequestParams params = new RequestParams();
        params.put("guid", host_guid);
        params.put("item_textkeys", "traffic_total");

        // Epoch seconds; integer division drops any fraction of a second. For a creation time of
        // 10,800,500 ms, to is 10,800, and the 3-hour scale moves the calendar back to 500 ms,
        // giving a from of 0.
        long to = c.getTimeInMillis() / 1000;
        long from = 0;

        // Any other index leaves the calendar unchanged, so from equals to.
        switch (scaleIndex){
            case 0:
                c.add(Calendar.MINUTE, -30);
                break;
            case 1:
                c.add(Calendar.HOUR_OF_DAY, -3);
                break;
            case 2:
                c.add(Calendar.HOUR_OF_DAY, -24);
                break;
        }
        from = c.getTimeInMillis() / 1000;
        params.put("from_date", from);
        params.put("to_date", to);
        // The handler runs after this method has returned. On failure the chart is left as it was.
        RestApiV2Client.get("/histories/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                ArrayList<String> trafficNames = new ArrayList<String>();
                JSONObject data;
                // The device zone's offset at each timestamp, daylight saving included, is added to
                // it so the axis shows local time.
                long referenceTimestamp = 0L;
                JSONArray trafficItem;

                ArrayList<ILineDataSet> sets = new ArrayList<>();
                List<Entry> e;
                LineDataSet d;

                ArrayList<String> colors = new ArrayList<String>();
                colors.add("#7ad9cc");
                colors.add("#0a689c");
                colors.add("#1ca3a0");
                colors.add("#54457a");

                // The expected shape is HostHistory.traffic_total, which maps each series name to
                // an array of [timestamp, value] pairs.
                data = response.optJSONObject("HostHistory").optJSONObject("traffic_total");
                // Names are collected here and lines are built below in the same order, whatever
                // order the keys come in.
                Iterator keys = data.keys();
                while (keys.hasNext()) {
                    String traffic_name = keys.next().toString();
                    // A series without points draws no line and so gets no name: the marker takes
                    // a line's name from its index here.
                    if (data.optJSONArray(traffic_name) != null && data.optJSONArray(traffic_name).length() > 0) {
                        trafficNames.add(traffic_name);
                    }
                }

                for (int i = 0; i < trafficNames.size(); i++) {
                    trafficItem = data.optJSONArray(trafficNames.get(i));

                    // Empty or missing series are skipped; their names were left out above.
                    if (trafficItem == null || trafficItem.length() <= 0) continue;

                    // The TreeMap sorts points by shifted timestamp, and a repeated timestamp
                    // keeps the value read last.
                    TreeMap<Long, Double> trafficMap = new TreeMap<Long, Double>();

                    for (int j = 0; j < trafficItem.length(); j++) {
                        JSONArray item = trafficItem.optJSONArray(j);
                        // Element 0 of each pair is the raw timestamp and element 1 is the value.
                        trafficMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                    }

                    ServerDetail trafficObject = new ServerDetail();
                    trafficObject.setServerDetailValues(trafficMap);
                    // After the loop, this holds the first key of the last non-empty series, which
                    // the marker receives as its reference.
                    referenceTimestamp = trafficMap.firstKey();

                    // Indices 0 to 3 each get their own color, and every later series reuses
                    // colors.get(3); with five series, the fifth matches the fourth.
                    if(i<=3) {
                        e = conversionResponseData(trafficObject);
                        d = settingTrafficDataSet(e, colors.get(i));
                        sets.add(d);
                    }else{
                        e = conversionResponseData(trafficObject);
                        d = settingTrafficDataSet(e, colors.get(3));
                        sets.add(d);
                    }

                    // Each series installs a new formatter anchored at its own first key, so the
                    // last series' anchor is the one left on the axis.
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(trafficObject.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                    yAxis.setValueFormatter(new LargeValueFormatter());
                }

                // The marker is replaced on every success, even when no series had points.
                trafficMarkerView = new ServerCustomMarkerView(activity.getApplicationContext(), R.layout.server_custom_marker, referenceTimestamp, trafficNames);
                trafficMarkerView.setChartView(lineChartTraffic);
                lineChartTraffic.setMarker(trafficMarkerView);

                // With no lines, the chart shows the not_exist_data string in place of data.
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineData.setValueFormatter(new LargeValueFormatter());
                    lineChartTraffic.setData(lineData);
                    lineChartTraffic.invalidate();

                } else {
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartTraffic.setNoDataText(message);
                    lineChartTraffic.invalidate();

                }
            }
        });
    }
    /**
     * Turns a sorted series into entries whose x is the key's distance from the first key, so x
     * starts at 0. For example, keys 1000, 1060 and 1120 with values 5, 7 and 9 become (0,5),
     * (60,7) and (120,9). Both x and y are stored as floats, which hold about seven significant
     * digits.
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail){
        List<Entry> entries = new ArrayList<>();

        Collection collection = serverDetail.getServerDetailValues().keySet();
        Iterator iterator = collection.iterator();
        long rawKey = 0;
        double value = 0;
        float key = 0;

        Long standard = serverDetail.getServerDetailValues().firstKey();
        while(iterator.hasNext()){
            rawKey = (long)iterator.next();
            // The subtraction is done in long and the result is then widened to float.
            key = rawKey - standard;
            value = serverDetail.getServerDetailValues().get(rawKey);
            entries.add(new Entry(key, (float)value));
        }
        return entries;
    }
}
