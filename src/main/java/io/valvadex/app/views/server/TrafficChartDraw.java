/*
 * Builds a line chart of a host's traffic history and fills it from the server. The caller first
 * gets a styled chart from settingTrafficChart, then passes it to loadTrafficData with a
 * time-range index. That method asks /histories/ for the traffic_total item over the chosen window
 * and turns each returned series into a time-sorted map. Each map is shifted to x offsets from its
 * first timestamp and becomes one colored line. settingTrafficChart also stores the axes in xAxis
 * and yAxis, which the response handler later gives formatters, so it has to run before a response
 * with data arrives.
 */
package io.valvadex.app.views.server;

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
    /**
     * Used for view lookup in settingTrafficChart, and for the application, resources and context
     * in the response handler.
     */
    View view;
    Activity activity;

    /**
     * Assigned only in loadTrafficData and read by its asynchronous response handler.
     */
    private LineChart lineChartTraffic;
    private XAxis xAxis;
    private YAxis yAxis;

    private ServerCustomMarkerView trafficMarkerView;

    /**
     * Sent as the guid request parameter to choose whose history is fetched.
     */
    String guid;

    TrafficChartDraw(View view, Activity activity, String guid) {
        this.view = view;
        this.activity = activity;
        this.guid = guid;
    }

    LineChart settingTrafficChart() {
        // This local shadows the field, so the field stays unset until loadTrafficData receives
        // this chart back from the caller.
        LineChart lineChartTraffic = (LineChart) view.findViewById(R.id.lineChartTraffic);
        lineChartTraffic.getDescription().setEnabled(false);
        lineChartTraffic.getAxisRight().setEnabled(false);
        lineChartTraffic.getXAxis().setDrawGridLines(false);
        lineChartTraffic.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartTraffic.getAxisLeft().setGridLineWidth(0.4f);
        lineChartTraffic.getLegend().setEnabled(false);
        lineChartTraffic.animateXY(1000, 1000);
        lineChartTraffic.setDoubleTapToZoomEnabled(true);
        // Left, top and right offsets are zero and the bottom is 60 px, leaving room for the x
        // labels drawn at the bottom.
        lineChartTraffic.setViewPortOffsets(0, 0, 0, 60);

        xAxis = lineChartTraffic.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));
        xAxis.setAxisLineColor(Color.parseColor("#222222"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        // A placeholder: the response handler replaces it with an HourAxisValueFormatter once a
        // series arrives.
        xAxis.setValueFormatter(new LargeValueFormatter());

        yAxis = lineChartTraffic.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        // Drawing y labels inside the plot keeps them visible with the zero left offset set above.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        return lineChartTraffic;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. A value text
     * size of 0 hides the per-point labels, and lines are drawn as cubic curves without circles.
     */
    LineDataSet settingTrafficDataSet(List<Entry> values, String color) {
        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFillAlpha(150);
        lineDataSet.setValueTextSize(0);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }


    /**
     * spinnerIndex picks the window: 0 is 30 minutes, 1 is 3 hours, 2 is 24 hours. Any other index
     * leaves fromDate equal to toDate. Dates are epoch seconds, so if now is T, index 1 sends
     * from_date T−10,800 and to_date T.
     */
    void loadTrafficData(int spinnerIndex, LineChart lineChartTrafficParent) {
        lineChartTraffic = lineChartTrafficParent;

        AccountManager mAccountManager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData mAccountData = mAccountManager.getSelectedAccountData();
        String apiTokenValue = "APIToken " + mAccountData.getApiKey();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiTokenValue);

        RequestParams rp = new RequestParams();
        rp.put("guid", guid);
        rp.put("item_textkeys", "traffic_total");

        Calendar cal = Calendar.getInstance();
        // Epoch time does not depend on the zone, so setting UTC leaves both second values
        // unchanged.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        long toDate = cal.getTimeInMillis() / 1000;
        switch (spinnerIndex) {
            case 0:
                cal.add(Calendar.MINUTE, -30);
                break;
            case 1:
                cal.add(Calendar.HOUR_OF_DAY, -3);
                break;
            case 2:
                cal.add(Calendar.HOUR_OF_DAY, -24);
                break;
            default:
                break;
        }
        long fromDate = cal.getTimeInMillis() / 1000;

        rp.put("from_date", fromDate);
        rp.put("to_date", toDate);

        // The request runs asynchronously; the chart changes only inside onSuccess. A failure
        // leaves the chart as it was.
        RestApiV2Client.get("/histories/", headers, rp, new JsonHttpResponseHandler() {
            @Override
            //성공할경우 서버에서 넘어오는 데이터를 받는곳
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<String> keysNames = new ArrayList<>();
                long referenceTimestamp = 0;
                // The zone's offset at each raw key, daylight saving included, is added to it, in
                // the same unit the server sends: a +9h zone adds 32,400,000 to the timestamp.
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                ArrayList<String> colors = new ArrayList<>();

                colors.add("#7ad9cc");
                colors.add("#0a689c");
                colors.add("#1ca3a0");
                colors.add("#54457a");

                JSONObject allItem = response.optJSONObject("HostHistory");
                // A missing HostHistory or traffic_total object is read as an empty one, which
                // gives no series and so the no-data text.
                JSONObject trafficItems = allItem != null && allItem.optJSONObject("traffic_total") != null ? allItem.optJSONObject("traffic_total") : new JSONObject();
                // The series index i below, and so each series' color, follows this key iteration
                // order.
                Iterator keys = trafficItems.keys();

                //key값
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    keysNames.add(key);
                }

                for (int i = 0; i < keysNames.size(); i++) {
                    JSONArray trafficArray = trafficItems.optJSONArray(keysNames.get(i));

                    // Keys whose value is not a non-empty array get no line but stay in keysNames,
                    // and they still advance i and so the color choice.
                    if (trafficArray != null && trafficArray.length() > 0) {
                        TreeMap<Long, Double> trafficMap = new TreeMap<>();

                        for (int j = 0; j < trafficArray.length(); j++) {
                            JSONArray item = trafficArray.optJSONArray(j);
                            // Each point is read as a [timestamp, value] pair. The TreeMap keeps
                            // points sorted by time, and for a repeated shifted timestamp the
                            // later value wins.
                            trafficMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                        }

                        ServerDetail trafficDetail = new ServerDetail();
                        trafficDetail.setServerDetailValues(trafficMap);
                        // Overwritten for each non-empty series, so the marker receives the first
                        // timestamp of the last one, or 0 if there were none.
                        referenceTimestamp = trafficMap.firstKey();

                        // index 3번까지 일때는
                        if (i <= 3) {
                            List<Entry> trafficEntity = conversionResponseData(trafficDetail);
                            LineDataSet lineDataSet = settingTrafficDataSet(trafficEntity, colors.get(i));
                            dataSets.add(lineDataSet);
                        } else {
                            List<Entry> trafficEntity = conversionResponseData(trafficDetail);
                            LineDataSet lineDataSet = settingTrafficDataSet(trafficEntity, colors.get(3));
                            dataSets.add(lineDataSet);
                        }

                        // Built from the same first key that conversionResponseData subtracts, so
                        // an x offset can be read back as a time. Each series replaces the
                        // formatter, so the last non-empty series sets it.
                        IAxisValueFormatter formatter = new HourAxisValueFormatter(trafficDetail.getServerDetailValues().firstKey());
                        xAxis.setValueFormatter(formatter);
                        yAxis.setValueFormatter(new LargeValueFormatter());

                    }
                }

                // Created even when no series had points, and given every key name, including
                // skipped ones.
                trafficMarkerView = new ServerCustomMarkerView(activity.getApplicationContext(), R.layout.server_custom_marker,
                        referenceTimestamp, keysNames);
                trafficMarkerView.setChartView(lineChartTraffic);
                lineChartTraffic.setMarker(trafficMarkerView);


                //데이터셋 있는 경우
                if (dataSets.size() > 0) {
                    LineData lineData = new LineData(dataSets);
                    lineData.setValueFormatter(new LargeValueFormatter());
                    lineChartTraffic.setData(lineData);
                    lineChartTraffic.invalidate();
                    // 데이터셋 없는 경우
                } else {
                    String noDataText = activity.getResources().getString(R.string.not_exist_data);
                    // Clearing the data is needed for the chart to show the no-data text instead
                    // of the previous lines.
                    lineChartTraffic.setData(null);
                    lineChartTraffic.setNoDataText(noDataText);
                    lineChartTraffic.invalidate();
                }

            }
            //실패할 경우
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }


    /**
     * Walks the TreeMap keys in ascending order and uses each key minus the first key as x, so the
     * first point sits at x 0. For example, keys 1000 and 1060 with values 5 and 7 give entries
     * (0, 5) and (60, 7).
     */
    private List<Entry> conversionResponseData(ServerDetail trafficDetail) {
        List<Entry> newTrafficDetail = new ArrayList<>();
        Collection<Long> collectionKey = trafficDetail.getServerDetailValues().keySet();
        Iterator iterator = collectionKey.iterator();
        Long standard = trafficDetail.getServerDetailValues().firstKey();
        while (iterator.hasNext()) {
            long key = (long) iterator.next();
            float xVal = key - standard;
            double value = trafficDetail.getServerDetailValues().get(key);
            newTrafficDetail.add(new Entry(xVal, (float) value));
        }

        return newTrafficDetail;
    }




}
