/*
 * A chart marker for the disk chart. It shows the touched point's time and its percent value,
 * labeled with the drive name found at the highlighted data set's index.
 */
package io.valvadex.app.views.alert;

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
    private TextView tvDate;
    private TextView tvValue;
    private Context context;

    private long referenceTimestamp;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private ArrayList<String> names;

    public ServerCustomMarkerView(Context context, int layoutResource, long referenceTimestamp, ArrayList<String> names) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.names = names;

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvValue = (TextView) findViewById(R.id.tvValue);

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Example: x 60,000 with reference 1,000,000 gives 1,060,000; the int cast drops any
        // fraction of x.
        long currentTimestamp = (int)e.getX() + referenceTimestamp;

        tvDate.setText(getTimedate(currentTimestamp));
        // Data-set index i is used as the position in names, so both lists must hold the drives in
        // the same order. The y value is printed unrounded.
        tvValue.setText(names.get(highlight.getDataSetIndex()) + " Drive : " + highlight.getY() + " %");
    }

    @Override
    public MPPointF getOffset() {
        // Negative width and height place the marker above and to the left of the touched point.
        return new MPPointF(-(getWidth()), -(getHeight()));
    }

    private String getTimedate(long timestamp) {
        String s = "xx";
        try {
            Timestamp time = new Timestamp(timestamp);
            mDate.setTime(time.getTime());
            // Greenwich adds no further offset to keys that already include the local shift. The
            // method falls back to "xx" if formatting throws.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            return mDataFormat.format(mDate);
        } catch (Exception e) {

        }
        return s;
    }

}
