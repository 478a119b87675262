/*
 * Provides a marker that shows the touched point's time and a drive value as a percent. It
 * restores the time by adding the entry's x offset to referenceTimestamp and labels the value with
 * the name at the highlighted data set's index.
 */
package io.valvadex.app.views.server;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import io.valvadex.app.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ServerCustomMarkerView extends MarkerView {
    private TextView tvDate, tvValue;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private ArrayList<String> names;
    private long referenceTimestamp;
    private Context context;

    public ServerCustomMarkerView(Context context, int layoutResource,long referenceTimestamp, ArrayList<String> names) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.names=names;

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvValue = (TextView) findViewById(R.id.tvValue);

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        long timestamp = (int)e.getX() + referenceTimestamp;

        tvDate.setText(getTimedate(timestamp));
        // names must have an entry for every data set index that can be highlighted.
        tvValue.setText((names.get(highlight.getDataSetIndex())) + " Drive : " + highlight.getY() + " %");
    }

    @Override
    public MPPointF getOffset() {
        // Negative width and height place the marker above and to the left of the touched point.
        return new MPPointF(-(getWidth()), -getHeight());
    }

    private String getTimedate(long time){
        String date = "xx";
        try{
            Timestamp ts = new Timestamp(time);
            mDate.setTime(ts.getTime());
            // GMT keeps the given time key unchanged in the output; on any exception, the
            // placeholder "xx" is returned.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            date = mDataFormat.format(mDate);
        }catch (Exception e){
        }
        return date;
    }

}
