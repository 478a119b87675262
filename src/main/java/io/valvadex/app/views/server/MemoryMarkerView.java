/*
 * Chart marker that shows the date and memory percentage of the touched point. refreshContent adds
 * the reference timestamp from the constructor to the entry's x to get an absolute time. It reads
 * the value from the first data set, and getTimedate formats the time in the Greenwich zone.
 */
package io.valvadex.app.views.server;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import io.valvadex.app.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MemoryMarkerView extends MarkerView {

    private TextView tvDate, tvMemory;
    private Context context;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private long referenceTimestamp;
    private ArrayList<ILineDataSet> sets;

    public MemoryMarkerView(Context context, int layoutResource,long referenceTimestamp, ArrayList<ILineDataSet> sets) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.sets = sets;

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvMemory = (TextView) findViewById(R.id.tvMemory);
        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        //retrieving absolute date(timestamp).
        long currentTimestamp = (int) e.getX() + referenceTimestamp;
        // Finds the series-0 entry closest to the touched x; two decimals are shown, so 43.456
        // reads "Memory Used : 43.46 %".
        float memory_used = sets.get(0).getEntryForXValue(e.getX(), 0f).getY();

        // The time is the entry's x, cast to int so fractions drop, plus the reference;
        // getTimedate reads it as milliseconds.
        tvDate.setText(getTimedate(currentTimestamp));
        tvMemory.setText("Memory Used : " +String.format("%.2f", memory_used)+" %");
    }

    @Override
    public MPPointF getOffset() {
        // Negative width and height put the marker's bottom-right corner at the touched point, so
        // it opens up and to the left.
        return new MPPointF(-(getWidth()), -getHeight());
    }

    private String getTimedate(long timestamp) {
        try{
            //get time(date)
            Timestamp tsTemp = new Timestamp(timestamp);
            mDate.setTime(tsTemp.getTime());
            // Greenwich is used because the loaders already added the local offset; the device
            // zone would add it twice.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            return mDataFormat.format(mDate);
        }catch(Exception ex){
            // Any failure shows "xx" instead of a date.
            return "xx";
        }
    }
}
