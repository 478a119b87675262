/*
 * Fetches disk-usage history for one alert's host and draws one line per drive on a LineChart.
 * settingDiskChart styles the chart from the activity's layout and stores its axes. loadDiskData
 * then requests the window that ends at the alert's creation time. On success it builds a
 * time-sorted map per drive and turns each map into entries, with x counted from that drive's
 * first point. It then attaches the data, an x-axis formatter and a ServerCustomMarkerView. The
 * drive-name list and the data-set list are filled in the same order, and the marker depends on
 * that to label lines.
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
import com.github.mikephil.charting.formatter.PercentFormatter;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the axes captured by settingDiskChart so that the response handler in loadDiskData can set
 * the x-axis formatter later.
 */
public class DiskChartDraw {
    Activity activity;
    View view;
    private AlertData alertData;
    private LineChart lineChartDisk;
    private XAxis xAxis;
    private YAxis yAxis;
    String guid;
    /**
     * Replaced with a new marker on every successful load.
     */
    private ServerCustomMarkerView diskMarkerView;

    /**
     * The alert supplies the host guid and the creation time that bound every request.
     */
    DiskChartDraw(Activity activity, AlertData alertData) {
        this.activity = activity;
        this.alertData = alertData;
    }

    /**
     * Finds the chart by id in the activity's current layout and styles it. It also stores xAxis
     * and yAxis, which onSuccess in loadDiskData writes to, so this must run before a load's
     * response arrives. The local variable shadows the field, which is set only in loadDiskData.
     */
    LineChart settingDiskChart() {
        LineChart lineChartDisk = (LineChart) activity.findViewById(R.id.lineChartDisk);

        lineChartDisk.getDescription().setEnabled(false);
        lineChartDisk.getAxisRight().setEnabled(false);
        lineChartDisk.getXAxis().setDrawGridLines(false);
        lineChartDisk.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartDisk.getAxisLeft().setGridLineWidth(0.4f);
        lineChartDisk.getLegend().setEnabled(false);
        // Both axes animate over 1000 ms.
        lineChartDisk.animateXY(1000, 1000);
        lineChartDisk.setDoubleTapToZoomEnabled(true);

        // There is no padding on the left, top or right, and 60 px at the bottom for the x labels;
        // the y labels are drawn inside the plot instead.
        lineChartDisk.setViewPortOffsets(0, 0, 0, 60);
        xAxis = lineChartDisk.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255)); // 축 글씨 색상
        xAxis.setAxisLineColor(Color.parseColor("#222222")); // 축 색상
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // x축 라벨 위치 설정
        xAxis.setAvoidFirstLastClipping(true); // Charts 맨 처음과 끝에 있는 x축 값이 잘리는 것을 방지
        yAxis = lineChartDisk.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255)); // 축 글씨 색상
        yAxis.setAxisLineColor(Color.parseColor("#222222")); // 축 색상
        // Y-axis labels are shown as percent values.
        yAxis.setValueFormatter(new PercentFormatter());
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        return lineChartDisk;
    }

    /**
     * Builds a smooth cubic line with no point circles for one drive. The label is empty because
     * the legend is disabled.
     */
    LineDataSet settingDiskDataSet(List<Entry> e, String color) {
        LineDataSet lineDataSet = new LineDataSet(e, "");

        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFillAlpha(150);
        // A text size of 0 hides the number printed at each point.
        lineDataSet.setValueTextSize(0);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        // Only the vertical highlight line is drawn, in semi-transparent white.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /**
     * scaleIndex picks the window length: 0 gives 30 minutes, 1 gives 3 hours, 2 gives 24 hours,
     * and any other value leaves from equal to to. The request is asynchronous, and the chart is
     * filled later in onSuccess.
     */
    void loadDiskData(int scaleIndex, LineChart lineChartDiskParent) {
        // Stored in the field so the response handler can reach the chart.
        lineChartDisk = lineChartDiskParent;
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
        // In UTC, subtracting 24 hours always moves exactly 86,400 seconds, with no
        // daylight-saving jump.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(alertData.getCreateTime());

        RequestParams params = new RequestParams();
        params.put("guid", host_guid);
        params.put("item_textkeys", "disk_pused");

        // Read before the switch moves c back, so to stays the creation time in whole seconds.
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

        // The response's HostHistory.disk_pused maps each drive name to an array of [time,
        // percent] pairs.
        RestApiV2Client.get("/histories/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<String> diskNames = new ArrayList<>();
                // The zone's offset at each key is in milliseconds and includes daylight saving.
                // The markers format in Greenwich, so adding it makes them show local time. For
                // example, UTC+9 adds 32,400,000.
                long referenceTimestamp = 0;
                // Gets a new ServerDetail for each drive.
                ServerDetail diskObject;
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                // There are six colors, but only indices 0 to 3 are ever read.
                ArrayList<String> colors = new ArrayList<>();
                colors.add("#7ad9cc");
                colors.add("#0a689c");
                colors.add("#1ca3a0");
                colors.add("#54457a");
                colors.add("#54457a");
                colors.add("#54457a");

                JSONObject data = response.optJSONObject("HostHistory").optJSONObject("disk_pused");

                //drive이름 담기
                Iterator iterator = data.keys();
                while(iterator.hasNext())
                {
                    // JSONObject key order decides each drive's color and its data-set index.
                    String disk_name = iterator.next().toString();
                    // A drive without points draws no line and so gets no name: the marker takes
                    // a line's name from its index here.
                    if (data.optJSONArray(disk_name) != null && data.optJSONArray(disk_name).length() > 0) {
                        diskNames.add(disk_name);
                    }
                }

                //name별로 데이터 담기
                for (int i = 0; i < diskNames.size(); i++) {
                    JSONArray diskItem = data.optJSONArray(diskNames.get(i));
                    // Drives without points are skipped; their names were left out above.
                    if (diskItem == null || diskItem.length() <= 0) continue;
                    // The TreeMap sorts points by time and keeps the last value for a repeated
                    // timestamp.
                    TreeMap<Long, Double> diskMap = new TreeMap<>();
                    for (int j = 0; j < diskItem.length(); j++) {
                        JSONArray item = diskItem.optJSONArray(j);
                        // optLong gives 0 and optDouble gives NaN when a pair lacks that element.
                        diskMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                    }

                    diskObject = new ServerDetail();
                    diskObject.setServerDetailValues(diskMap);

                    // Overwritten on each pass, so the marker gets the first key of the last drive
                    // that has points.
                    referenceTimestamp = diskMap.firstKey();

                    //setting DataSet
                    // 색상설정: 4번째 이후 드라이브는 모두 같은 색상 사용
                    if (i <= 3) {
                        List<Entry> e = conversionResponseData(diskObject);
                        // The color index is the drive's position in diskNames.
                        LineDataSet d = settingDiskDataSet(e, colors.get(i));
                        sets.add(d);
                    } else {
                        List<Entry> e = conversionResponseData(diskObject);
                        LineDataSet d = settingDiskDataSet(e, colors.get(3));
                        sets.add(d);
                    }

                    // x축 라벨 데이터 설정
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(diskObject.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);

                }
                // x축 마커 설정
                diskMarkerView = new ServerCustomMarkerView(activity.getApplicationContext(),
                        R.layout.server_custom_marker,
                        referenceTimestamp, diskNames);
                // The marker is attached even when no drive had points; in that case
                // referenceTimestamp stays 0.
                diskMarkerView.setChartView(lineChartDisk);
                lineChartDisk.setMarker(diskMarkerView);

                // set data
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartDisk.setData(lineData);
                    lineChartDisk.invalidate();
                } else {
                    // With no data sets, the chart shows the localized no-data text instead.
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartDisk.setNoDataText(message);
                    lineChartDisk.invalidate();
                }
            }

            // A failed request leaves the chart as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) { }
        });
    }

    /**
     * The first key is the zero point: keys 1,000,000 and 1,060,000 become x values 0 and 60,000.
     * The marker adds referenceTimestamp back to recover the time.
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail) {
        List<Entry> entries = new ArrayList<>();
        Iterator iterator = serverDetail.getServerDetailValues().keySet().iterator();
        Long standard = serverDetail.getServerDetailValues().firstKey();

        while(iterator.hasNext()) {
            // TreeMap keys iterate in ascending order, so entries come out ordered by x, as the
            // chart requires.
            long rawKey = (long)iterator.next();
            float key = rawKey - standard;
            double value = serverDetail.getServerDetailValues().get(rawKey);
            entries.add(new Entry(key, (float)value));
        }
        return entries;
    }
}
