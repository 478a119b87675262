/*
 * Supplies the marker shown on touch in the process chart. It rebuilds the point's time from its x
 * offset and the reference timestamp, then prints the process name with the value as a percent, a
 * byte size or a plain number, according to type.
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

public class ProcessMarkerView extends MarkerView {
    private TextView tvDate, tvValue;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private ArrayList<String> names;
    private long referenceTimestamp;
    private Context context;
    private int type;

    public ProcessMarkerView(Context context, int layoutResource, long referenceTimestamp, ArrayList<String> names, int type) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.names=names;
        this.type = type;
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvValue = (TextView) findViewById(R.id.tvValue);

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is the offset from referenceTimestamp, so adding it back gives the shifted time key,
        // which getTimedate then formats.
        long timestamp = (int)e.getX() + referenceTimestamp;

        tvDate.setText(getTimedate(timestamp));
        if(type == 0){
            tvValue.setText((names.get(highlight.getDataSetIndex())) + " : " + highlight.getY() + " %");
        }else if(type == 1) {
            // Memory values use decimal units; for example, 1,500,000 bytes gives exp 2, prefix
            // "M" and the text "1.5 MB".
            tvValue.setText(names.get(highlight.getDataSetIndex()) + " : " + humanReadableByteCount((long) highlight.getY(), true));
        }else{
            tvValue.setText((names.get(highlight.getDataSetIndex())) + " : " + highlight.getY());
        }
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Below one unit no prefix is needed, so the raw count is returned. With si false, the
        // prefix gets an "i", as in "KiB".
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left and up by its own size, so it sits above and to the left of the
        // touched point.
        return new MPPointF(-(getWidth()), -getHeight());
    }

    private String getTimedate(long time){
        String date = "xx";
        try{
            Timestamp ts = new Timestamp(time);
            mDate.setTime(ts.getTime());
            // Formatting in GMT shows the time key as it is, without adding the device's zone
            // offset again; "xx" is returned if formatting throws.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            date = mDataFormat.format(mDate);
        }catch (Exception e){
        }
        return date;
    }

}
