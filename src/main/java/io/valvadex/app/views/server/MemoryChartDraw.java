/*
 * Fetches memory-usage history for one server and draws it as a single filled curve. A marker
 * shows the time and percentage at the touched point. settingMemoryChart styles the chart and
 * stores its axes, and the returned chart is then passed to loadMemoryData. Its response handler
 * sets the x formatter through the stored xAxis, so settingMemoryChart must run first. Parsed
 * samples are kept in the memory field and turned into entries measured from the first timestamp.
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

public class MemoryChartDraw {
    /**
     * Set from the chart passed to loadMemoryData and used by the asynchronous handler; null until
     * then.
     */
    private LineChart lineChartMemory;
    /**
     * Holds the last non-empty series across loads; the marker and the x formatter take their base
     * time from its first key.
     */
    private ServerDetail memory = new ServerDetail();
    private MemoryMarkerView memoryMarkerView;
    private XAxis xAxis;
    private YAxis yAxis;
    View view;
    Activity activity;
    String guid;

    MemoryChartDraw(View view, Activity activity, String guid){
        this.view = view;
        this.activity = activity;
        this.guid = guid;
    }

    /**
     * Styles the chart with a 1300 ms animation, no legend or right axis, and y labels inside the
     * chart through PercentDetailFormatter. It fills xAxis and yAxis but not lineChartMemory.
     */
    LineChart settingMemoryChart() {
        LineChart lineChartMemory = (LineChart) view.findViewById(R.id.lineChartMemory);
        lineChartMemory.getDescription().setEnabled(false);
        lineChartMemory.getAxisRight().setEnabled(false);
        lineChartMemory.getXAxis().setDrawGridLines(false);
        lineChartMemory.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartMemory.getAxisLeft().setGridLineWidth(0.4f);

        lineChartMemory.getLegend().setEnabled(false);
        lineChartMemory.animateXY(1300, 1300);
        lineChartMemory.setDoubleTapToZoomEnabled(true);
        lineChartMemory.setViewPortOffsets(0, 0, 0, 60);

        xAxis = lineChartMemory.getXAxis();
        xAxis.setTextColor(Color.argb(150, 255, 255, 255));//글씨색
        xAxis.setAxisLineColor(Color.parseColor("#222222"));//x축선 색
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        yAxis = lineChartMemory.getAxisLeft();
        yAxis.setTextColor(Color.argb(150, 255, 255, 255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setValueFormatter(new PercentDetailFormatter());
        return lineChartMemory;
    }

    /**
     * Draws the series as a filled area: line width 0, fill in the line color at alpha 220 of 255,
     * no point circles or value text, and only a vertical highlight line. color must parse with
     * Color.parseColor.
     */
    LineDataSet settingMemoryDataSet(List<Entry> e, String color) {
        LineDataSet lineDataSet = new LineDataSet(e, "%");//dataset이름
        lineDataSet.setLineWidth(0f);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setDrawCircles(false);//원점 안그리기
        lineDataSet.setDrawFilled(true);//해당 색으로 채운다.
        lineDataSet.setFillAlpha(220);
        lineDataSet.setValueTextSize(0f);
        lineDataSet.setFillColor(Color.parseColor(color));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);


        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);//강조 선을 그은 경우.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);//horizontal 선 지우기.
        return lineDataSet;
    }

    /**
     * Requests /histories_ex/ for memory_pused over the window chosen by scaleIndex and redraws
     * when the reply arrives. The bounds are epoch seconds, and to_date is read before the
     * calendar moves back.
     */
    void loadMemoryData(int scaleIndex, final LineChart lineChartMemoryParent){
        lineChartMemory = lineChartMemoryParent;
        AccountManager accountManager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData accountData = accountManager.getSelectedAccountData();
        final String apiKey = "APIToken " + accountData.getApiKey();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiKey);

        RequestParams params = new RequestParams();
        params.put("guid", guid);
        params.put("item_textkeys", "memory_pused");

        long to_date, from_date;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        to_date = cal.getTimeInMillis()/1000;


        // Indexes 0, 1 and 2 go back 30 minutes, 3 hours and 24 hours; with to_date = T, index 2
        // gives from_date = T - 86400. Other values leave both bounds equal.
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

        RestApiV2Client.get("/histories_ex/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing HostHistory or memory_pused object is read as an empty one. An absent or
                // empty "default" array leads to the no-data branch.
                JSONObject history = response.optJSONObject("HostHistory");
                JSONObject memoryObject = history != null && history.optJSONObject("memory_pused") != null ? history.optJSONObject("memory_pused") : new JSONObject();
                // Only the "default" array is read; other keys under memory_pused are ignored.
                JSONArray memory_array = memoryObject.optJSONArray("default");

                if (memory_array != null && memory_array.length() > 0) {
                    //convert to TreeMap<Long, Double>
                    TreeMap<Long, Double> memoryMap = new TreeMap<>();

                    // The TreeMap sorts samples by shifted time, whatever order the array has.
                    for (int i = 0; i < memory_array.length(); i++) {
                        JSONArray item = memory_array.optJSONArray(i);
                        // The device zone's offset at the sample's time, daylight saving included,
                        // is added so the Greenwich formatter in MemoryMarkerView shows local
                        // wall-clock time.
                        memoryMap.put(item.optLong(0) + TimeZone.getDefault().getOffset(item.optLong(0)), item.optDouble(1));
                    }



                    // memory is a field, so a later response with no data keeps the previous
                    // series here.
                    memory.setServerDetailValues(memoryMap);
                }

                //convert date and value to entry
                ArrayList<ILineDataSet> sets = new ArrayList<>();
                // Same test as above, so this block always converts the series just stored.
                if (memory_array != null && memory_array.length() > 0) {
                    List<Entry> e1 = conversionResponseData(memory);
                    LineDataSet d1 = settingMemoryDataSet(e1, "#66afbf");
                    sets.add(d1);

                    // The label base is the same first key that conversionResponseData subtracts,
                    // so x plus base gives back the shifted time.
                    final IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(memory.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                }

                // A response with no data keeps the marker of the last load, whose sets it reads.
                if (sets.size() > 0) {
                    // The marker gets the same sets list as the chart and reads series 0's value
                    // at the touched x.
                    memoryMarkerView = new MemoryMarkerView(activity.getApplicationContext(), R.layout.memory_marker, memory.getServerDetailValues().firstKey(), sets);
                    memoryMarkerView.setChartView(lineChartMemory);
                    lineChartMemory.setMarker(memoryMarkerView);
                }


                // With no series, setData(null) drops the old data so the no-data text is drawn.
                if (sets.size() > 0) {
                    LineData lineData = new LineData(sets);
                    lineChartMemory.setData(lineData);
                    lineChartMemory.invalidate();
                } else {
                    String message = activity.getResources().getString(R.string.not_exist_data);
                    lineChartMemory.setData(null);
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
     * Same conversion as the disk chart: keys in ascending order, x = key minus first key, y =
     * value as float. For example, keys 5000 and 5060 give x values 0 and 60.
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
