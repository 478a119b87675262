/*
 * Loads CPU usage history for one server and draws it as stacked, filled areas on a line chart.
 * settingCpuChart styles the chart and keeps its axes. loadCpuData then requests four CPU series
 * for a 30-minute, 3-hour or 24-hour window. In the response callback it turns each series into a
 * time-sorted map held in a ServerDetail field, storing system, I/O wait and steal as running
 * totals over the series beneath them. conversionResponseData turns those maps into chart entries,
 * and a CpuMarkerView built on the same data sets splits the totals back apart for a touched
 * point.
 */
package io.valvadex.app.views.server;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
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
import io.valvadex.app.utils.PercentDetailFormatter;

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

public class CpuChartDraw {

    /**
     * The root layout that holds the chart, together with the activity that supplies the account
     * and string resources, and the server id sent as the "guid" request parameter.
     */
    View view;
    Activity activity;
    String guid;
    private CpuMarkerView cpuMarkerView;
    private LineChart lineChartCPU;
    /**
     * Per-series maps that persist across loads. A map is replaced only when a response holds a
     * non-empty array for that series.
     */
    private ServerDetail cpu_user_time = new ServerDetail();
    private ServerDetail cpu_system = new ServerDetail();
    private ServerDetail cpu_steal = new ServerDetail();
    private ServerDetail cpu_io = new ServerDetail();
    /**
     * Kept by settingCpuChart so that the response handler can later install the time formatter on
     * this axis.
     */
    private XAxis xAxis;
    private YAxis yAxis;

    CpuChartDraw(View view, Activity activity, String guid) {
        this.view = view;
        this.activity = activity;
        this.guid = guid;
    }

    /**
     * Styles the chart found in the view and stores its axes in fields. It must run before a
     * loadCpuData response is handled, because that handler writes to xAxis. The local chart
     * shadows the field, which is set only by loadCpuData.
     */
    LineChart settingCpuChart() {
        LineChart lineChartCPU = view.findViewById(R.id.lineChartCPU);
        lineChartCPU.getDescription().setEnabled(false);
        lineChartCPU.getAxisRight().setEnabled(false);
        lineChartCPU.getXAxis().setDrawGridLines(false);
        lineChartCPU.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartCPU.getAxisLeft().setGridLineWidth(0.4f);
        lineChartCPU.getLegend().setEnabled(false);
        lineChartCPU.animateXY(1000, 1000);
        lineChartCPU.setDoubleTapToZoomEnabled(true);
        // Content reaches the left, top and right edges and leaves 60 px at the bottom, where the
        // x-axis labels are placed.
        lineChartCPU.setViewPortOffsets(0, 0, 0, 60);

        xAxis = lineChartCPU.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));
        xAxis.setAxisLineColor(Color.parseColor("#222222"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        yAxis = lineChartCPU.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        // Labels are drawn inside the plot area because the left viewport offset is 0, leaving no
        // margin for them outside.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setValueFormatter(new PercentDetailFormatter());
        return lineChartCPU;
    }

    /**
     * Builds one filled area with no point circles, cubic smoothing and a white highlight line.
     * The colour string goes to Color.parseColor, which throws IllegalArgumentException on a
     * format it cannot read.
     */
    LineDataSet settingCpuDataSet(List<Entry> e, String color) {
        LineDataSet lineDataSet = new LineDataSet(e, "");
        lineDataSet.setLineWidth(0);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        // Fill alpha is 150 out of 255, so lower layers stay partly visible through the areas
        // painted over them.
        lineDataSet.setFillAlpha(150);
        lineDataSet.setValueTextSize(0);
        lineDataSet.setFillColor(Color.parseColor(color));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));

        lineDataSet.setHighlightLineWidth(1.7f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /*
     *   0 : 30 minute
     *   1 : 3 hour
     *   2 : 24 hour
     * */
    void loadCpuData(int scaleIndex, LineChart lineChartCPUParent) {
        // The chart the caller passes is kept in the field, because the asynchronous callback and
        // the marker use it after this method returns.
        lineChartCPU = lineChartCPUParent;

        AccountManager accountManager = ((MainApp) activity.getApplication()).getAccountManager();
        final AccountData accountData = accountManager.getSelectedAccountData();

        // Every request is authorised with the selected account's key, sent as "APIToken <key>" in
        // the Authorization header.
        String apiToken = "APIToken " + accountData.getApiKey();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiToken);

        RequestParams params = new RequestParams();
        params.put("guid", guid);
        // These four keys must match the names read back from HostHistory in the response.
        params.put("item_textkeys", "cpu_user_time,cpu_system,cpu_steal,cpu_iowait");

        Calendar c = Calendar.getInstance();
        // The epoch value does not depend on the zone. UTC only makes the field arithmetic below a
        // fixed span with no daylight-saving shifts. Both bounds are sent in seconds.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        final long to = c.getTimeInMillis() / 1000L;
        long from;

        // An unknown scaleIndex leaves the calendar unchanged, so from equals to and the window is
        // empty.
        switch (scaleIndex) {
            case 0:
                c.add(Calendar.MINUTE, -30);
                break;
            case 1:
                c.add(Calendar.HOUR_OF_DAY, -3);
                break;
            case 2:
                c.add(Calendar.HOUR_OF_DAY, -24);
                break;
            default:
                break;
        }
        // Example: to = 1,700,000,000 and scaleIndex 1 subtract 10,800 s, giving from =
        // 1,699,989,200.
        from = c.getTimeInMillis() / 1000L;

        params.put("from_date", from);
        params.put("to_date", to);

        // The handler runs after this method has returned. It rebuilds the maps, the data sets and
        // the marker, then redraws the chart.
        RestApiV2Client.get("/histories_ex/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("HostHistory");
                //HostHistory 에서 cpu 관련 데이터만 따로 분류하는 부분
                JSONArray cpu_user_array = data.optJSONObject("cpu_user_time").optJSONArray("default");
                // Each element is a two-item array of [timestamp, value]. A missing key or array
                // yields null, and that series is then skipped below.
                JSONArray cpu_system_array = data.optJSONObject("cpu_system").optJSONArray("default");
                JSONArray cpu_steal_array = data.optJSONObject("cpu_steal").optJSONArray("default");
                JSONArray cpu_io_array = data.optJSONObject("cpu_iowait").optJSONArray("default");
                TreeMap<Long, Double> cpuUserMap;
                TreeMap<Long, Double> cpuSystemMap;
                TreeMap<Long, Double> cpuStealMap;
                TreeMap<Long, Double> cpuIoMap;
                TimeZone tz = TimeZone.getDefault();
                // Each key is shifted by the zone's offset at its own time, daylight saving
                // included. The marker formats the shifted keys in GMT, so it shows local wall time.
                if (cpu_user_array != null) {
                    if (cpu_user_array.length() > 0) {
                        cpuUserMap = new TreeMap<>();
                        for (int i = 0; i < cpu_user_array.length(); i++) {
                            JSONArray item = cpu_user_array.optJSONArray(i);
                            // The TreeMap keeps keys in ascending time order. Example: key
                            // 1,700,000,000,000 in a +9 h zone becomes 1,700,032,400,000. Two
                            // points that land on the same shifted key keep the later value.
                            cpuUserMap.put(item.optLong(0) + tz.getOffset(item.optLong(0)), item.optDouble(1));
                        }
                        cpu_user_time.setServerDetailValues(cpuUserMap);
                    }
                }
                if (cpu_system_array != null) {
                    if (cpu_system_array.length() > 0) {
                        cpuSystemMap = new TreeMap<>();
                        for (int i = 0; i < cpu_system_array.length(); i++) {
                            JSONArray item = cpu_system_array.optJSONArray(i);
                            // Series are paired by array index, not by timestamp, so all four
                            // arrays must share order and length. Example: user 20 and system 5
                            // store 25. As below, a point the user series lacks is left out.
                            try {
                                JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                                cpuSystemMap.put(item.optLong(0) + tz.getOffset(item.optLong(0)), item.optDouble(1) + user_time_item.optDouble(1));
                            } catch (NullPointerException ignored) {}
                        }
                        cpu_system.setServerDetailValues(cpuSystemMap);
                    }
                }
                if (cpu_io_array != null) {
                    if (cpu_io_array.length() > 0) {
                        cpuIoMap = new TreeMap<>();
                        for (int i = 0; i < cpu_io_array.length(); i++) {
                            JSONArray item = cpu_io_array.optJSONArray(i);
                            // When a lower series has fewer points or is absent, the exception is
                            // dropped and that point is left out of this series.
                            try {
                                JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                                JSONArray system_item = cpu_system_array.optJSONArray(i);
                                // Example: user 20, system 5 and I/O wait 3 store 28, the top edge
                                // of the I/O layer.
                                cpuIoMap.put(item.optLong(0) + tz.getOffset(item.optLong(0)), item.optDouble(1) + user_time_item.optDouble(1) + system_item.optDouble(1));
                            } catch (NullPointerException ignored) {}
                        }
                        cpu_io.setServerDetailValues(cpuIoMap);
                    }
                }
                if (cpu_steal_array != null) {
                    if (cpu_steal_array.length() > 0) {
                        cpuStealMap = new TreeMap<>();
                        for (int i = 0; i < cpu_steal_array.length(); i++) {
                            JSONArray item = cpu_steal_array.optJSONArray(i);
                            try {
                                JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                                JSONArray system_item = cpu_system_array.optJSONArray(i);
                                JSONArray io_item = cpu_io_array.optJSONArray(i);
                                // Example: continuing with steal 2 stores 30, the top edge of the
                                // whole stack.
                                cpuStealMap.put(item.optLong(0) + tz.getOffset(item.optLong(0)), item.optDouble(1) + user_time_item.optDouble(1) + system_item.optDouble(1) + io_item.optDouble(1));
                            } catch (NullPointerException ignored) {}
                        }
                        cpu_steal.setServerDetailValues(cpuStealMap);
                    }
                }

                LineDataSet d1, d2, d3, d4;
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                // A series is drawn only when this response holds it, and a stack only when every
                // series below it is drawn too.
                boolean hasUser = cpu_user_array != null && cpu_user_array.length() > 0;
                boolean hasSystem = hasUser && cpu_system_array != null && cpu_system_array.length() > 0;

                // Steal and I/O wait are drawn only as a pair, so the set list never holds exactly
                // three series.
                if (hasSystem && cpu_steal_array != null && cpu_steal_array.length() > 0 &&
                        cpu_io_array != null && cpu_io_array.length() > 0) {
                    List<Entry> e3 = conversionResponseData(cpu_io);
                    d3 = settingCpuDataSet(e3, "#368496");

                    List<Entry> e4 = conversionResponseData(cpu_steal);
                    d4 = settingCpuDataSet(e4, "#2c6879");
                    // Sets are added from top layer to bottom, so each smaller area paints over
                    // the larger one before it. CpuMarkerView depends on this order: with four
                    // sets, index 0 is steal and index 3 is user; with two, index 0 is system and
                    // index 1 is user.
                    sets.add(d4);
                    sets.add(d3);
                }
                if (hasSystem) {
                    List<Entry> e2 = conversionResponseData(cpu_system);
                    d2 = settingCpuDataSet(e2, "#509aab");
                    sets.add(d2);
                }
                if (hasUser) {
                    List<Entry> e1 = conversionResponseData(cpu_user_time);
                    d1 = settingCpuDataSet(e1, "#66afbf");
                    sets.add(d1);

                    // The formatter gets the same base key that conversionResponseData subtracts,
                    // so it can turn each x offset back into a time.
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(cpu_user_time.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                }

                if (hasUser) {
                    // The marker gets the same list, so its size tells which series are present.
                    // A load without the user series draws nothing, and the old marker is kept.
                    cpuMarkerView = new CpuMarkerView(activity.getApplicationContext(), R.layout.cpu_marker,
                            cpu_user_time.getServerDetailValues().firstKey(), sets);
                    cpuMarkerView.setChartView(lineChartCPU);
                    lineChartCPU.setMarker(cpuMarkerView);
                }

                Log.e(" data set size : ", String.valueOf(sets.size()));
                // Clearing the data with null is what makes the no-data message appear instead of
                // the chart from the previous load.
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartCPU.setData(lineData);
                    lineChartCPU.invalidate();
                } else {
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartCPU.setData(null);
                    lineChartCPU.setNoDataText(message);
                    lineChartCPU.invalidate();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Turns a series into chart entries whose x is measured from the user series' first key, the
     * base the axis and the marker use, so the stacked areas line up. A float
     * has a 24-bit mantissa, so raw epoch milliseconds near 1.7e12 would round to about 131 s and
     * merge neighbouring points. Small offsets keep them apart. Example: keys 1,700,000,000,000
     * and 1,700,000,005,000 become x 0 and 5000.
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail) {
        List<Entry> entries = new ArrayList<>();
        // Keys come from a TreeMap, so entries are produced in ascending x order.
        Collection set = serverDetail.getServerDetailValues().keySet();
        Iterator iterator = set.iterator();
        // Every series is measured from the user series' first key, so this runs only when the
        // user map holds a point. The handler calls it only when hasUser is true.
        Long standard = cpu_user_time.getServerDetailValues().firstKey();

        while (iterator.hasNext()) {
            long rawKey = (long) iterator.next();
            // A 24-hour window spans 86,400,000 ms, which lies between 2^26 and 2^27, so after the
            // conversion to float, x values are off by at most 8 ms.
            float key = rawKey - standard;
            double value = serverDetail.getServerDetailValues().get(rawKey);
            entries.add(new Entry(key, (float) value));
        }
        return entries;
    }
}
