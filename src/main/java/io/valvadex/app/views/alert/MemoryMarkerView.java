/*
 * A chart marker for the memory chart. It turns the touched entry's relative x back into a stored
 * time and shows that time together with the first data set's value at the same x.
 */
package io.valvadex.app.views.alert;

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
    private TextView tvDate;
    private TextView tvMemory;
    private Context context;

    private long referenceTimestamp;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private ArrayList<ILineDataSet> sets;

    public MemoryMarkerView(Context context, int layoutResource, long referenceTimestamp, ArrayList<ILineDataSet> sets) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.sets = sets;

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvMemory = (TextView) findViewById(R.id.tvMemory);

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Example: x 60,000 with reference 1,000,000 gives 1,060,000. The int cast drops any
        // fraction of x.
        long currentTimestamp = (int)e.getX() + referenceTimestamp;
        // Reads the y of the entry found at that x in the first data set.
        float memory_used = sets.get(0).getEntryForXValue(e.getX(), 0).getY();

        tvDate.setText(getTimedate(currentTimestamp));
        // Two decimals, so 45.678 is shown as 45.68.
        tvMemory.setText("Memory Used : " + String.format("%.2f", memory_used) + " %");
    }

    @Override
    public MPPointF getOffset() {
        // Negative width and height put the marker's bottom-right corner at the touched point, so
        // it opens up and to the left.
        return new MPPointF(-(getWidth()), -(getHeight()));
    }

    private String getTimedate(long timestamp) {
        String s = "xx";
        try {
            Timestamp time = new Timestamp(timestamp);
            mDate.setTime(time.getTime());
            // Formatting in Greenwich shows the stored key, which already includes the local
            // offset, as local wall time; "xx" is returned if formatting throws.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            return mDataFormat.format(mDate);
        } catch (Exception e) {

        }
        return s;
    }
}
