/*
 * Draws a stacked CPU usage area chart for the host of one alert, over a window that ends at the
 * alert's creation time. settingCpuChart styles the chart and stores its axes. loadCpuData then
 * fetches four CPU series, stores each as a time-keyed ServerDetail of cumulative values, and
 * builds one filled data set per series. conversionResponseData turns keys into x offsets, and the
 * earliest user-time key is given to the axis formatter and to CpuMarkerView so both can rebuild
 * the time. settingCpuChart must run first, because the response handler sets the x-axis formatter
 * through the stored xAxis field.
 */
package io.valvadex.app.views.alert;

import android.app.Activity;
import android.graphics.Color;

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
import io.valvadex.app.models.AlertData;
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
     * Built anew on each successful load; it receives the data-set list so it can read every
     * series at a touched x.
     */
    private CpuMarkerView cpuMarkerView;
    /**
     * Replaced by the chart passed to loadCpuData; the response handler draws into this reference.
     */
    private LineChart lineChartCPU;
    /**
     * These maps carry values from parsing to conversion. A map is replaced only when its series
     * has points, so values from an earlier load stay when a later response lacks that series.
     */
    private ServerDetail cpu_user_time = new ServerDetail();
    private ServerDetail cpu_system = new ServerDetail();
    private ServerDetail cpu_steal = new ServerDetail();
    private ServerDetail cpu_io = new ServerDetail();
    /**
     * Set by settingCpuChart; the x axis is read later by the response handler to install the time
     * formatter.
     */
    private YAxis yAxis;
    private XAxis xAxis;
    Activity activity;
    private AlertData alertData;

    CpuChartDraw(Activity activity, AlertData alertData) {
        this.activity = activity;
        this.alertData = alertData;
    }

    /**
     * Finds the chart view in the activity and styles it: no description, right axis or legend, a
     * bottom x axis, and percent labels drawn inside the left axis. The 60-pixel bottom viewport
     * offset leaves room for the x labels, since the other offsets let the plot fill the view. The
     * chart is returned so the caller can pass it back into loadCpuData.
     */
    LineChart settingCpuChart(){
        LineChart lineChartCPU = (LineChart) activity.findViewById(R.id.lineChartCPU);
        lineChartCPU.getDescription().setEnabled(false);
        lineChartCPU.getAxisRight().setEnabled(false);
        lineChartCPU.getXAxis().setDrawGridLines(false);
        lineChartCPU.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartCPU.getAxisLeft().setGridLineWidth(0.4f);
        lineChartCPU.getLegend().setEnabled(false);
        lineChartCPU.animateXY(1000, 1000);
        lineChartCPU.setDoubleTapToZoomEnabled(true);
        lineChartCPU.setViewPortOffsets(0f, 0f, 0f, 60f);

        xAxis = lineChartCPU.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));
        xAxis.setAxisLineColor(Color.parseColor("#222222"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        yAxis = lineChartCPU.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setValueFormatter(new PercentDetailFormatter());

        return lineChartCPU;
    }

    /**
     * Builds one series as a filled cubic curve in the given hex color, with no stroke, no circles
     * and no value labels (text size 0). A touch shows only the vertical highlight line. A fill
     * alpha of 150 keeps the fills partly transparent where areas overlap.
     */
    LineDataSet settingCpuDataSet(List<Entry> e, String color){
        LineDataSet lineDataSet = new LineDataSet(e, "");
        lineDataSet.setLineWidth(0f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(150);
        lineDataSet.setValueTextSize(0f);
        lineDataSet.setFillColor(Color.parseColor(color));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /**
     * Requests history for the alert's host and fills the chart only when the response arrives;
     * scaleIndex picks the window length.
     */
    void loadCpuData(final int scaleIndex, LineChart lineChartCPUParent){
        lineChartCPU = lineChartCPUParent;
        final AccountManager manager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData data = manager.getSelectedAccountData();
        // Without a selected account onStart asks to log in; the chart loads when its tab is next shown.
        if (data == null) return;
        // The selected account's API key goes into the Authorization header as "APIToken "
        // followed by the key.
        String token = "APIToken " + data.getApiKey();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        String host_guid = alertData.getHostGuid();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(alertData.getCreateTime());
        RequestParams params = new RequestParams();
        params.put("guid", host_guid);
        // All four series are requested in one call, and these keys match the ones read back from
        // HostHistory.
        params.put("item_textkeys", "cpu_user_time,cpu_system,cpu_steal,cpu_iowait");

        // to is the alert creation time in epoch seconds, and the calendar is then moved back by
        // the chosen span. For example, scaleIndex 1 gives from = to - 10800. Any index other than
        // 0, 1 or 2 leaves from equal to to.
        long to = c.getTimeInMillis() / 1000;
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
        }
        long from = c.getTimeInMillis() / 1000;
        params.put("from_date", from);
        params.put("to_date", to);

        // Only onSuccess builds the chart; the handler writes into the shared ServerDetail fields
        // and lineChartCPU.
        RestApiV2Client.get("/histories_ex/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("HostHistory");
                // A series the response omits, e.g. steal on a host without it, reads as one without points.
                JSONArray cpu_user_array = data.isNull("cpu_user_time") ? new JSONArray() : data.optJSONObject("cpu_user_time").optJSONArray("default");
                JSONArray cpu_system_array = data.isNull("cpu_system") ? new JSONArray() : data.optJSONObject("cpu_system").optJSONArray("default");
                JSONArray cpu_steal_array = data.isNull("cpu_steal") ? new JSONArray() : data.optJSONObject("cpu_steal").optJSONArray("default");
                JSONArray cpu_io_array = data.isNull("cpu_iowait") ? new JSONArray() : data.optJSONObject("cpu_iowait").optJSONArray("default");
                // The zone's offset at each key, daylight saving included, is added to it; the
                // marker then formats in GMT and shows local time.

                if (cpu_user_array != null && cpu_user_array.length() > 0) {
                    // A TreeMap keeps points sorted by shifted time, so firstKey is the earliest
                    // and conversion emits entries in x order. A repeated timestamp keeps the last
                    // value.
                    TreeMap<Long, Double> cpuUserMap = new TreeMap<>();
                    for (int i = 0; i < cpu_user_array.length(); i++) {
                        JSONArray item = cpu_user_array.optJSONArray(i);
                        // getOffset takes an instant in milliseconds and returns the default
                        // zone's offset at that instant in milliseconds, e.g. 32400000 for a zone
                        // nine hours ahead.
                        cpuUserMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                    }
                    cpu_user_time.setServerDetailValues(cpuUserMap);
                }

                // Each system value adds the user value at the same index, so the arrays are
                // paired by position, not by timestamp. For example, user 10 and system 5 store
                // 15. A user series without an entry at that index, or none at all, adds 0.
                if (cpu_system_array != null && cpu_system_array.length() > 0) {
                    TreeMap<Long, Double> cpuSystemMap = new TreeMap<>();
                    for (int i = 0; i < cpu_system_array.length(); i++) {
                        JSONArray item = cpu_system_array.optJSONArray(i);
                        JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                        cpuSystemMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1) + (user_time_item != null ? user_time_item.optDouble(1) : 0));
                    }
                    cpu_system.setServerDetailValues(cpuSystemMap);
                }

                if (cpu_io_array != null && cpu_io_array.length() > 0) {
                    TreeMap<Long, Double> cpuIoMap = new TreeMap<>();
                    for (int i = 0; i < cpu_io_array.length(); i++) {
                        JSONArray item = cpu_io_array.optJSONArray(i);
                        JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                        JSONArray system_item = cpu_system_array.optJSONArray(i);
                        // Here and in the steal loop, an index that a lower series lacks throws a
                        // NullPointerException that is caught. That point is left out, so the
                        // series can hold fewer points than it was sent. IO wait stacks on the raw
                        // user and system values, e.g. 10 + 5 + io 2 stores 17.
                        try {
                            cpuIoMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1) + user_time_item.optDouble(1) + system_item.optDouble(1));
                        } catch (NullPointerException e) {
                        }
                    }
                    cpu_io.setServerDetailValues(cpuIoMap);
                }

                // Steal stacks on the raw user, system and IO values at the same index, e.g. 10 +
                // 5 + 2 + steal 1 stores 18.
                if (cpu_steal_array != null && cpu_steal_array.length() > 0) {
                    TreeMap<Long, Double> cpuStealMap = new TreeMap<>();
                    for (int i = 0; i < cpu_steal_array.length(); i++) {
                        JSONArray item = cpu_steal_array.optJSONArray(i);
                        JSONArray user_time_item = cpu_user_array.optJSONArray(i);
                        JSONArray system_item = cpu_system_array.optJSONArray(i);
                        JSONArray io_item = cpu_io_array.optJSONArray(i);
                        try {
                            cpuStealMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1) + user_time_item.optDouble(1) + system_item.optDouble(1) + io_item.optDouble(1));
                        } catch (NullPointerException e) {
                        }
                    }
                    cpu_steal.setServerDetailValues(cpuStealMap);
                }

                // MPAndroidChart draws sets in list order. The tallest cumulative area therefore
                // goes first, and each smaller one is painted over it, leaving user time in front.
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                // Steal and IO wait are only added together, so the list never holds exactly three
                // sets, and only on top of user and system time, which their sums include.
                if (cpu_steal_array.length() > 0 && cpu_io_array.length() > 0 && cpu_user_array.length() > 0 && cpu_system_array.length() > 0) {
                    List<Entry> e3 = conversionResponseData(cpu_io);
                    LineDataSet d3 = settingCpuDataSet(e3, "#368496");
                    List<Entry> e4 = conversionResponseData(cpu_steal);
                    LineDataSet d4 = settingCpuDataSet(e4, "#2c6879");

                    sets.add(d4);
                    sets.add(d3);
                }

                // System and user are each added whenever their own series has points, so lists of
                // one or two sets occur; CpuMarkerView reads the values by these positions.
                if (cpu_system_array.length() > 0) {
                    List<Entry> e2 = conversionResponseData(cpu_system);
                    LineDataSet d2 = settingCpuDataSet(e2, "#509aab");
                    sets.add(d2);
                }

                if (cpu_user_array.length() > 0) {
                    List<Entry> e1 = conversionResponseData(cpu_user_time);
                    LineDataSet d1 = settingCpuDataSet(e1, "#66afbf");
                    sets.add(d1);

                    // The earliest user-time key is the x origin for the axis labels, matching the
                    // subtraction conversionResponseData does for the user series.
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(cpu_user_time.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                }

                // This is non-null once any load has stored user points, possibly an earlier load.
                // The marker gets the same origin and the set list so it can read each series at a
                // touched x.
                if (cpu_user_time.getServerDetailValues() != null) {
                    cpuMarkerView = new CpuMarkerView(activity.getApplicationContext(), R.layout.cpu_marker, cpu_user_time.getServerDetailValues().firstKey(), sets);
                    cpuMarkerView.setChartView(lineChartCPU);
                    lineChartCPU.setMarker(cpuMarkerView);
                }

                // With no sets, the chart shows the not_exist_data string instead of data.
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartCPU.setData(lineData); // set the data and list of lables into chart
                    lineChartCPU.invalidate(); // refresh

                } else {
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartCPU.setNoDataText(message);
                    lineChartCPU.invalidate(); // refresh
                }
            }

            // Failures are ignored, so the chart keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Turns a series into chart entries whose x is the key minus that series' own earliest key.
     * For example, keys 1000000 and 1060000 give x 0 and 60000. Entries line up with the axis and
     * marker only when the series starts at the same key as user time. It expects a non-empty map,
     * since TreeMap.firstKey throws on an empty one.
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail) {
        List<Entry> entries = new ArrayList<Entry>();

        Collection collection = serverDetail.getServerDetailValues().keySet();
        Iterator iterator = collection.iterator();

        Long standard = serverDetail.getServerDetailValues().firstKey();
        long rawKey = 0;
        float key = 0;
        double value = 0;
        while (iterator.hasNext()) {
            rawKey = (Long) iterator.next();
            // Subtracting the origin before narrowing to float keeps x small; a float loses the
            // low digits of a large key.
            key = rawKey - standard;
            value = serverDetail.getServerDetailValues().get(rawKey);
            entries.add(new Entry(key, (float) value));
        }
        return entries;
    }

}
