/*
 * Draws one process metric history (CPU percent, memory bytes or process count, chosen by type 0,
 * 1 or any other value) as a filled line chart. settingProcessChart styles the chart found by
 * layoutID and stores its axes. loadProcessData then fetches the chosen time window from the REST
 * API and, in the response callback, turns the named process's [time, value] pairs into chart
 * entries, x-axis labels and a marker. Because the callback writes to xAxis, settingProcessChart
 * has to run before loadProcessData's response arrives. Entry x values are offsets from the first
 * time key, which the axis formatter and the marker add back.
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
import io.valvadex.app.models.ProcessData;
import io.valvadex.app.models.ServerDetail;
import io.valvadex.app.network.RestApiV2Client;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.ByteFormatter;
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

public class ProcessChartDraw {
    Activity activity;
    String guid;
    View view;
    /**
     * ID of the LineChart inside view that settingProcessChart looks up.
     */
    int layoutID;
    /**
     * Metric selector: 0 is CPU, 1 is memory, and any other value is process count. It picks the y
     * formatter, the request key, the response key and the marker text.
     */
    int type;
    private ServerDetail cpu = new ServerDetail();
    private ServerDetail memory = new ServerDetail();
    private ServerDetail count = new ServerDetail();
    private ServerCustomMarkerView serverCustomMarkerView;

    private ProcessMarkerView processMarkerView;
    private LineChart lineChartProcess;
    private ProcessData processData;
    /**
     * Set by settingProcessChart and read later by the response callback to install the hour
     * formatter.
     */
    private XAxis xAxis;
    private YAxis yAxis;

    ProcessChartDraw(View view, Activity activity, String guid, int type, int layoutID, ProcessData processData){
        this.view = view;
        this.activity = activity;
        this.guid = guid;
        this.type = type;
        this.layoutID = layoutID;
        this.processData = processData;
    }

    /**
     * Styles the chart and returns it without storing it in the lineChartProcess field; the caller
     * hands it back to loadProcessData.
     */
    LineChart settingProcessChart(){
        LineChart lineChartProcess = view.findViewById(layoutID);
        lineChartProcess.getDescription().setEnabled(false);
        lineChartProcess.getAxisRight().setEnabled(false);
        lineChartProcess.getXAxis().setDrawGridLines(false);
        lineChartProcess.getAxisLeft().setGridColor(Color.parseColor("#444444"));
        lineChartProcess.getAxisLeft().setGridLineWidth(0.4f);
        lineChartProcess.getLegend().setEnabled(false);
        lineChartProcess.animateXY(1300,1300);
        lineChartProcess.setDoubleTapToZoomEnabled(false);
        // No left offset is needed because the y labels are drawn inside the chart; the 60 px at
        // the bottom leaves room for the x labels.
        lineChartProcess.setViewPortOffsets(0f,0f,0f, 60f);

        xAxis = lineChartProcess.getXAxis();
        xAxis.setTextColor(Color.argb(150,255,255,255));
        xAxis.setAxisLineColor(Color.parseColor("#222222"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        yAxis = lineChartProcess.getAxisLeft();
        yAxis.setTextColor(Color.argb(150,255,255,255));
        yAxis.setAxisLineColor(Color.parseColor("#222222"));
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Types other than 0 and 1 keep the chart's default y label format.
        if(type == 0) {
            yAxis.setValueFormatter(new PercentDetailFormatter());
        }else if(type == 1) {
            yAxis.setValueFormatter(new ByteFormatter("b"));
        }
        return lineChartProcess;
    }

    /**
     * Gives an area look: zero line width with a fill, no circles and zero-size value text, so
     * only the shaded curve and a vertical highlight line show. The "%" label is never seen
     * because the legend is disabled.
     */
    LineDataSet settingProcessDataSet(List<Entry> e){
        LineDataSet lineDataSet = new LineDataSet(e, "%");
        lineDataSet.setLineWidth(0f);
        lineDataSet.setColor(Color.parseColor("#66afbf"));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(220);
        lineDataSet.setValueTextSize(0);
        lineDataSet.setFillColor(Color.parseColor("#66afbf"));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setHighLightColor(Color.parseColor("#50FFFFFF"));
        lineDataSet.setHighlightLineWidth(1.7f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        return lineDataSet;
    }

    /**
     * Requests the history for the process named by selectedData over a window picked by
     * scaleIndex, then redraws lineChartProcessParent when the response comes back. When
     * selectedData is null, the chart is left unchanged.
     */
    void loadProcessData(int scaleIndex, LineChart lineChartProcessParent, ProcessData selectedData){
        if(selectedData != null) {
            Log.e(" select Data : ", selectedData.getName());
        }
        lineChartProcess = lineChartProcessParent;
        AccountManager accountManager = ((MainApp) activity.getApplication()).getAccountManager();
        AccountData accountData = accountManager.getSelectedAccountData();
        // The header value is the selected account's API key with an "APIToken " prefix.
        final String token = "APIToken " + accountData.getApiKey();
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        RequestParams params = new RequestParams();
        params.put("guid", guid);
        if(type == 0){
            params.put("item_textkeys", "process_cpu");
        }else if(type == 1){
            params.put("item_textkeys", "process_memory");
        }else{
            params.put("item_textkeys", "process_count");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds since the epoch. Setting UTC does not move the instant, so to and from are the
        // same whichever zone is used.
        long to = c.getTimeInMillis() / 1000;

        long from;

        // Window lengths: 0 is 30 minutes, 1 is one hour and 2 is 24 hours. For scaleIndex 1 and
        // to = 1,000,000, from = 996,400. Any other index leaves from equal to to.
        switch (scaleIndex) {
            case 0:
                c.add(Calendar.MINUTE, -30);
                break;
            case 1:
                c.add(Calendar.HOUR_OF_DAY, -1);
                break;
            case 2:
                c.add(Calendar.HOUR_OF_DAY, -24);
                break;
        }
        from = c.getTimeInMillis() / 1000;

        params.put("from_date", from);
        params.put("to_date", to);

        RestApiV2Client.get("/histories/", headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<ProcessData> objectList = new ArrayList<>();
                JSONObject processItems = null;
                JSONArray detailData = null;

                // The zone's offset at each time key, in milliseconds and with daylight saving, is
                // added to it, so the markers, which format in GMT, show local wall-clock time.
                long timeStamp = 0;

                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                if(type == 0){
                    // The response nests HostHistory, then the metric key, then one array per
                    // process name.
                    processItems = response.optJSONObject("HostHistory").optJSONObject("process_cpu");
                }else if(type == 1){
                    processItems = response.optJSONObject("HostHistory").optJSONObject("process_memory");
                }else{
                    processItems = response.optJSONObject("HostHistory").optJSONObject("process_count");
                }
                if(selectedData != null) {
                    detailData = processItems.optJSONArray(selectedData.getName());
                }

                if(detailData != null && detailData.length() > 0) {
                    // The TreeMap keeps points sorted by shifted time, which the entries and
                    // firstKey rely on; a repeated time key keeps the last value.
                    TreeMap<Long, Double> eachServerDetailValues = new TreeMap();

                    for (int j = 0; j < detailData.length(); j++) {
                        JSONArray values = detailData.optJSONArray(j);
                        // Each element is a [time, value] pair.
                        eachServerDetailValues.put(values.optLong(0) + TimeZone.getDefault().getOffset(values.optLong(0)), values.optDouble(1));
                    }
                    ServerDetail newServerDetail = new ServerDetail();
                    newServerDetail.setServerDetailValues(eachServerDetailValues);
                    // The first (smallest) shifted key becomes the marker's reference time,
                    // matching the x origin used in conversionResponseData.
                    timeStamp = eachServerDetailValues.firstKey();

                    List<Entry> entries = conversionResponseData(newServerDetail);
                    LineDataSet lineDataSet = settingProcessDataSet(entries);

                    dataSets.add(lineDataSet);
                    IAxisValueFormatter xAxisFormatter = new HourAxisValueFormatter(newServerDetail.getServerDetailValues().firstKey());
                    xAxis.setValueFormatter(xAxisFormatter);
                }
                ArrayList<String> name_one = new ArrayList<>();

                // When there is no array for the process, the chart is left as it was; the marker
                // and data are replaced only when the array exists.
                if(detailData == null) {
                    name_one.add("");
                }else{
                    name_one.add(selectedData.getName());
                    // name_one holds exactly one name because there is one data set, so the
                    // marker's lookup at data set index 0 finds it.
                    processMarkerView = new ProcessMarkerView(activity.getApplicationContext(), R.layout.server_custom_marker, timeStamp, name_one, type);
                    processMarkerView.setChartView(lineChartProcess);
                    lineChartProcess.setMarker(processMarkerView);

                    if(dataSets.size() > 0) {
                        LineData data = new LineData(dataSets);
                        lineChartProcess.setData(data);
                        lineChartProcess.invalidate();
                    }else{
                        String noData = activity.getResources().getString(R.string.not_exist_data);
                        lineChartProcess.setData(null);
                        lineChartProcess.setNoDataText(noData);
                        lineChartProcess.invalidate();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Turns the sorted map into entries whose x is the key minus the first key and whose y is the
     * value. Keys 1000, 1060 and 1120 with values 5, 7 and 6 give (0,5), (60,7) and (120,6).
     */
    private List<Entry> conversionResponseData(ServerDetail serverDetail){

        List<Entry> entries = new ArrayList<>();
        Collection collection = serverDetail.getServerDetailValues().keySet();
        Iterator iterator = collection.iterator();
        long rawServerTime;
        double value;
        long standard = serverDetail.getServerDetailValues().firstKey();

        while (iterator.hasNext()){
            rawServerTime = (long) iterator.next();
            float xValue = rawServerTime - standard;

            value = serverDetail.getServerDetailValues().get(rawServerTime);
            entries.add(new Entry(xValue, (float) value));
        }
        return entries;
    }
}
