/*
 * Fetches memory-usage history for one alert's host and draws it as a single filled area on a
 * LineChart. settingMemoryChart styles the chart from the activity's layout and stores its axes.
 * loadMemoryData requests the window that ends at the alert's creation time and stores the
 * returned points in the memory field, keyed by local-shifted time. It then converts them to
 * entries counted from the first point and attaches the data, an x-axis formatter and a
 * MemoryMarkerView that reads values from the same data set.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoryChartDraw {
    Activity activity;
    View view;
    private AlertData alertData;
    private LineChart lineChartMemory;
    /**
     * Kept across loads; its map is replaced only when a response contains points.
     */
    private ServerDetail memory = new ServerDetail();
    private XAxis xAxis;
    private YAxis yAxis;
    String guid;
    private MemoryMarkerView memoryMarkerView;

    MemoryChartDraw(Activity activity, AlertData alertData) {
        this.activity = activity;
        this.alertData = alertData;
    }

    /**
     * Stores xAxis and yAxis, which the response handler in loadMemoryData uses, so this must run
     * before a load's response arrives. The returned chart is the one to pass to loadMemoryData.
     */
    LineChart settingMemoryChart() {
        LineChart lineChartMemory = (LineChart) activity.findViewById(R.id.lineChartMemory);

        lineChartMemory.getDescription().setEnabled(false);
        lineChartMemory.getAxisRight().setEnabled(false);
        lineChartMemory.getXAxis().setDrawGridLines(false);
        lineChartMemory.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartMemory.getAxisLeft().setGridLineWidth(0.4f);
        lineChartMemory.getLegend().setEnabled(false);
        // Both axes animate over 1300 ms.
        lineChartMemory.animateXY(1300, 1300);
        lineChartMemory.setDoubleTapToZoomEnabled(true);

        lineChartMemory.setViewPortOffsets(0, 0, 0, 60);
        xAxis = lineChartMemory.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255)); // 축 글씨 색상
        xAxis.setAxisLineColor(Color.parseColor("#222222")); // 축 색상
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // x축 라벨 위치 설정
        xAxis.setAvoidFirstLastClipping(true); // Charts 맨 처음과 끝에 있는 x축 값이 잘리는 것을 방지
        yAxis = lineChartMemory.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255)); // 축 글씨 색상
        yAxis.setAxisLineColor(Color.parseColor("#222222")); // 축 색상
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setValueFormatter(new PercentDetailFormatter());

        return lineChartMemory;
    }

    /**
     * Draws a filled area in the given color at alpha 220 of 255. The line width is 0, so the
     * fill's edge alone shows the curve.
     */
    LineDataSet settingMemoryDataSet(List<Entry> e, String color) {
        LineDataSet lineDataSet = new LineDataSet(e, "%");

        lineDataSet.setLineWidth(0f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(220);
        lineDataSet.setValueTextSize(0);
        lineDataSet.setFillColor(Color.parseColor(color));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /**
     * scaleIndex maps 0, 1 and 2 to 30 minutes, 3 hours and 24 hours before the alert; any other
     * value sends from_date equal to to_date.
     */
    void loadMemoryData(int scaleIndex, LineChart lineChartMemoryParent) {
        lineChartMemory = lineChartMemoryParent;
        MainApp application = (MainApp)activity.getApplication();
        AccountManager manager = application.getAccountManager();
        AccountData data = manager.getSelectedAccountData();
        // Without a selected account onStart asks to log in; the chart loads when its tab is next shown.
        if (data == null) return;
        String token = "APIToken " + data.getApiKey();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);

        String host_guid = alertData.getHostGuid();
        Calendar c = Calendar.getInstance();
        // In UTC, hour arithmetic has no daylight-saving jumps.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(alertData.getCreateTime());

        RequestParams params = new RequestParams();
        params.put("guid", host_guid);
        params.put("item_textkeys", "memory_pused");

        // Taken before the switch moves c back.
        long to = c.getTimeInMillis() / 1000;

        // 조회 시간 범위 선택
        switch (scaleIndex) {
            case 0:
                c.add(Calendar.MINUTE, - 30);
                break;
            case 1:
                c.add(Calendar.HOUR_OF_DAY, - 3);
                break;
            case 2:
                c.add(Calendar.HOUR_OF_DAY, - 24);
                break;
        }

        long from = c.getTimeInMillis() / 1000;
        params.put("from_date", from);
        params.put("to_date", to);

        // Unlike the disk chart, this uses /histories_ex/ and reads a single "default" series
        // under memory_pused.
        RestApiV2Client.get("/histories_ex/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optJSONArray gives null when the series is missing; the checks below treat that
                // like an empty series.
                JSONArray memory_array = response.optJSONObject("HostHistory").optJSONObject("memory_pused").optJSONArray("default");
                // The zone's offset at each key in milliseconds, daylight saving included. Adding it
                // makes the Greenwich-formatted marker show local time. For example, UTC+9 adds
                // 32,400,000.

                if(memory_array != null && memory_array.length() > 0) {
                    TreeMap<Long, Double> memoryMap = new TreeMap<>();

                    for(int i = 0; i < memory_array.length(); i++) {
                        JSONArray item = memory_array.optJSONArray(i);
                        // Each pair holds [time, percent]; the TreeMap sorts by time and keeps the
                        // last value for a repeated timestamp.
                        memoryMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                    }

                    memory.setServerDetailValues(memoryMap);
                }

                ArrayList<ILineDataSet> sets = new ArrayList<>();
                //setting DataSet
                if(memory_array != null && memory_array.length() > 0) {
                    List<Entry> e1 = conversionResponseData(memory);
                    LineDataSet d1 = settingMemoryDataSet(e1, "#66afbf");
                    sets.add(d1);

                    // x축 라벨 데이터 설정
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(memory.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                }


                // x축 마커 설정
                if (memory.getServerDetailValues() != null) {
                    // The marker gets that same first key, so x plus the reference gives back the
                    // stored time. It also gets sets so that it can read y values.
                    memoryMarkerView = new MemoryMarkerView(activity.getApplicationContext(),
                            R.layout.memory_marker,
                            memory.getServerDetailValues().firstKey(), sets);
                    memoryMarkerView.setChartView(lineChartMemory);
                    lineChartMemory.setMarker(memoryMarkerView);
                }

                // set data
                if(sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartMemory.setData(lineData);
                    lineChartMemory.invalidate();
                } else {
                    // With no data set, the chart shows the localized no-data text.
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartMemory.setNoDataText(message);
                    lineChartMemory.invalidate();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Shifts each key by the first key, so the first point has x = 0. For example, keys 5,000 and
     * 65,000 become 0 and 60,000.
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail) {
        List<Entry> entries = new ArrayList<>();
        Iterator iterator = serverDetail.getServerDetailValues().keySet().iterator();
        Long standard = serverDetail.getServerDetailValues().firstKey();

        while(iterator.hasNext()) {
            // TreeMap iteration is ascending, so entries are ordered by x as the chart needs.
            long rawKey = (long)iterator.next();
            float key = rawKey - standard;
            double value = serverDetail.getServerDetailValues().get(rawKey);
            entries.add(new Entry(key, (float)value));
        }
        return entries;
    }
}
