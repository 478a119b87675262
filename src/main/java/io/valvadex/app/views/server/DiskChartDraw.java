/*
 * Fetches disk-usage history for one server and draws it as one line per disk. settingDiskChart
 * styles the chart from the layout and stores its axes in fields. The caller then passes the
 * returned chart to loadDiskData, whose response handler sets the x formatter through the stored
 * xAxis, so settingDiskChart must run first. Each disk's [timestamp, value] pairs become a sorted
 * map, then entries and a data set, and the chart gets a marker plus the data or a no-data
 * message.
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
import com.github.mikephil.charting.formatter.PercentFormatter;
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

public class DiskChartDraw {

    /**
     * Filled by settingDiskChart; xAxis is used again in loadDiskData's response handler to
     * install the time formatter.
     */
    private XAxis xAxis;
    private YAxis yAxis;
    private ServerCustomMarkerView diskMarkerView;
    View view;
    Activity activity;
    String guid;
    /**
     * Set from the chart passed to loadDiskData and used by its asynchronous handler; null until
     * then.
     */
    private LineChart lineChartDisk;

    DiskChartDraw(View view, Activity activity, String guid){
        this.view = view;
        this.activity = activity;
        this.guid = guid;
    }

    /**
     * Applies fixed styling: no description, legend or right axis, viewport offsets of 60 at the
     * bottom only, and y labels inside the chart with a percent formatter. It returns a local
     * reference and does not set lineChartDisk, which is filled only by loadDiskData.
     */
    LineChart settingDiskChart() {
        LineChart lineChartDisk = (LineChart) view.findViewById(R.id.lineChartDisk);
        lineChartDisk.getDescription().setEnabled(false);
        lineChartDisk.getAxisRight().setEnabled(false);
        lineChartDisk.getXAxis().setDrawGridLines(false);
        lineChartDisk.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartDisk.getAxisLeft().setGridLineWidth(0.4f);

        lineChartDisk.getLegend().setEnabled(false);
        lineChartDisk.animateXY(1000, 1000);
        lineChartDisk.setDoubleTapToZoomEnabled(true);
        lineChartDisk.setViewPortOffsets(0, 0, 0, 60);

        xAxis = lineChartDisk.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));//글씨색
        xAxis.setAxisLineColor(Color.parseColor("#222222"));//x축선 색
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        yAxis = lineChartDisk.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));//y축선 색
        yAxis.setValueFormatter(new PercentFormatter());
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        return lineChartDisk;
    }

    /**
     * Builds an unfilled, unlabeled cubic-Bézier line for one disk. color must be a string
     * Color.parseColor accepts, such as "#7ad9cc", or it throws. Text size 0 hides point values,
     * and highlights draw only a vertical line.
     */
    LineDataSet settingDiskDataSet(List<Entry> e, String color) {
        LineDataSet lineDataSet = new LineDataSet(e, "");//dataset이름
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);//원점 안그리기
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFillAlpha(150);

        lineDataSet.setValueTextSize(0f);

        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);//강조 선을 그은 경우.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);//horizontal 선 지우기.
        return lineDataSet;
    }


    /**
     * Sends an asynchronous GET to /histories/ for the disk_pused item of this guid, authorized
     * with the selected account's API key. The window bounds are epoch seconds:
     * getTimeInMillis()/1000 before and after the calendar is moved back.
     */
    void loadDiskData(int scaleIndex, final LineChart lineChartDiskParent){
        lineChartDisk = lineChartDiskParent;
        AccountManager accountManager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData accountData = accountManager.getSelectedAccountData();
        final String apiKey = "APIToken " + accountData.getApiKey();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiKey);
        RequestParams params = new RequestParams();
        params.put("guid", guid);
        params.put("item_textkeys", "disk_pused");

        long to_date, from_date;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Read before the switch moves the calendar, so to_date is now and from_date becomes the
        // window start.
        to_date = cal.getTimeInMillis()/1000;

        // Indexes 0, 1 and 2 give windows of 30 minutes, 3 hours and 24 hours; with to_date = T,
        // index 1 yields from_date = T - 10800. Any other value leaves the calendar unmoved, so
        // from_date equals to_date.
        switch (scaleIndex) {
            case 0:
                cal.add(Calendar.MINUTE, -30);
                break;
            case 1:
                cal.add(Calendar.HOUR_OF_DAY, -3);
                break;
            case 2:
                cal.add(Calendar.HOUR_OF_DAY, -24);
                break;
        }

        from_date = cal.getTimeInMillis()/1000;
        params.put("from_date", from_date);
        params.put("to_date", to_date);

        RestApiV2Client.get("/histories/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<String> disk_names = new ArrayList<>();
                long referenceTimestamp = 0;
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                //convert date and value to entry
                ArrayList<String> colors = new ArrayList<>();
                colors.add("#7ad9cc");
                colors.add("#0a689c");
                colors.add("#1ca3a0");
                colors.add("#54457a");
                colors.add("#54457a");
                colors.add("#54457a");

                // A missing HostHistory or disk_pused object is read as an empty one. An empty
                // disk_pused object gives no series and falls through to the no-data text.
                JSONObject history = response.optJSONObject("HostHistory");
                JSONObject data = history != null && history.optJSONObject("disk_pused") != null ? history.optJSONObject("disk_pused") : new JSONObject();

                // Every disk key is collected, including disks whose array turns out empty; the
                // marker gets this full list.
                Iterator iterator = data.keys();
                while(iterator.hasNext()){
                    String disk_name = iterator.next().toString();
                    disk_names.add(disk_name);
                }

                for (int i=0; i < disk_names.size(); i++){

                    JSONArray diskItem = data.optJSONArray(disk_names.get(i));

                    // A disk with a missing or empty array adds no series.
                    if (diskItem != null && diskItem.length() > 0) {
                        //convert to TreeMap<Long, Double>
                        TreeMap<Long, Double> diskMap = new TreeMap<>();

                        for (int j = 0; j < diskItem.length(); j++) {
                            JSONArray item = diskItem.optJSONArray(j);
                            // Shifting each server timestamp by the device zone's offset at that
                            // time, daylight saving included, lets the marker's Greenwich
                            // formatter print local wall-clock time. Duplicate timestamps keep
                            // the last value.
                            diskMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                        }

                        ServerDetail diskObject = new ServerDetail();
                        diskObject.setServerDetailValues(diskMap);
                        // Overwritten by each disk that has samples, so the marker's reference is
                        // the first timestamp of the last such disk, or 0 if none has samples.
                        referenceTimestamp = diskMap.firstKey();




                        // i counts every disk key, skipped ones included, and indexes above 3
                        // reuse colors.get(3): disks at positions 0 to 5 get colors 0, 1, 2, 3, 3,
                        // 3.
                        if(i<=3) {
                            List<Entry> e = conversionResponseData(diskObject);
                            LineDataSet d = settingDiskDataSet(e, colors.get(i));
                            sets.add(d);
                        }else{
                            List<Entry> e = conversionResponseData(diskObject);
                            LineDataSet d = settingDiskDataSet(e, colors.get(3));
                            sets.add(d);
                        }



                        // Each series' x starts at its own first timestamp, but this formatter is
                        // replaced per disk, so the labels follow the last disk with samples.
                        final IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(diskObject.getServerDetailValues().firstKey());
                        xAxis.setValueFormatter(xAxisFormatter);

                    }
                }

                // Built even when no series was made, then with reference 0.
                diskMarkerView = new ServerCustomMarkerView(activity.getApplicationContext(), R.layout.server_custom_marker, referenceTimestamp, disk_names);
                diskMarkerView.setChartView(lineChartDisk);
                lineChartDisk.setMarker(diskMarkerView);

                // With no series, setData(null) drops the old data so the no-data text is drawn.
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartDisk.setData(lineData);
                    lineChartDisk.invalidate();
                } else {
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartDisk.setData(null);
                    lineChartDisk.setNoDataText(message);
                    lineChartDisk.invalidate();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {


            }
        });
    }

    /**
     * Turns the sorted map into entries in ascending time, with x measured from the first key:
     * keys 1000, 1060 and 1120 give x = 0, 60 and 120. Subtracting before the float cast keeps x
     * far smaller than raw epoch values, so less precision is lost.
     */
    private  List<Entry> conversionResponseData(ServerDetail serverDetail){

        List<Entry> entries = new ArrayList<>();

        Collection collection = serverDetail.getServerDetailValues().keySet();
        Iterator iterator = collection.iterator();
        Long standard = serverDetail.getServerDetailValues().firstKey();

        while (iterator.hasNext()){

            long rawKey = (long) iterator.next();
            Float key = (float) (rawKey  - standard);
            double value = serverDetail.getServerDetailValues().get(rawKey);

            entries.add(new Entry(key, (float)value));

        }
        return entries;
    }

}
