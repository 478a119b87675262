/*
 * Shows a popup for a touched point on the CPU chart: its local time and the share of each CPU
 * series at that point. CpuChartDraw supplies the shared base key and the list of data sets in its
 * top-to-bottom stacking order. refreshContent finds the entry at the touched x in each set and
 * subtracts the lower cumulative values to recover each layer's own value.
 */
package io.valvadex.app.views.server;

import android.content.Context;
import android.widget.ImageView;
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

public class CpuMarkerView extends MarkerView {
    private TextView tvDate, tvCpuUser, tvSystem, tvIoWait, tvSteal;
    private ImageView circle;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    private Context context;
    private long referenceTimestamp; // minimum timestamp in your data set
    private ArrayList<ILineDataSet> sets;

    /**
     * The list is the same object the chart draws from, so its size and order tell which series
     * exist and where each one sits.
     */
    public CpuMarkerView(Context context, int layoutResource, long referenceTimestamp, ArrayList<ILineDataSet> sets) {
        super(context, layoutResource);
        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.sets = sets;
        tvDate = findViewById(R.id.tvDate);
        tvCpuUser = findViewById(R.id.tvCpuUser);
        tvSystem = findViewById(R.id.tvSystem);
        tvIoWait = findViewById(R.id.tvIoWait);
        tvSteal = findViewById(R.id.tvSteal);

        // The pattern carries no zone here. getTimedate sets GMT before each format call.
        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {
        // Rebuilds the shifted key by adding the base back. Example: x 5000 with base
        // 1,700,032,400,000 gives 1,700,032,405,000. The int cast drops any fraction of a
        // millisecond.
        long timestamp = (int) e.getX() + referenceTimestamp;
        if (sets.size() == 4) {
            float cpuUser = sets.get(3).getEntryForXValue(e.getX(), 0).getY();
            float cpuSystem = sets.get(2).getEntryForXValue(e.getX(), 0).getY() - cpuUser;
            // Each layer's own value is its stacked top minus the layers below it. Example: tops
            // of 20, 25, 28 and 30 give user 20, system 5, I/O wait 3 and steal 2.
            float cpuIoWait = sets.get(1).getEntryForXValue(e.getX(), 0).getY() - cpuUser - cpuSystem;
            float cpuSteal = sets.get(0).getEntryForXValue(e.getX(), 0).getY() - cpuUser - cpuSystem - cpuIoWait;

            tvDate.setText(getTimedate(timestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", cpuUser) + " %");
            tvSystem.setText("CPU System : " + String.format("%.2f", cpuSystem) + " %");
            tvIoWait.setText("CPU IO wait : " + String.format("%.2f", cpuIoWait) + " %");
            tvSteal.setText("CPU Steal : " + String.format("%.2f", cpuSteal) + " %");
        } else if (sets.size() == 1) {
            float cpuUser = sets.get(0).getEntryForXValue(e.getX(), 0).getY();

            tvDate.setText(getTimedate(timestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", cpuUser) + " %");
            tvSystem.setText("CPU System : null");
            tvIoWait.setText("CPU IO wait : null");
            tvSteal.setText("CPU Steal : null");
        } else {
            float cpuUser = sets.get(1).getEntryForXValue(e.getX(), 0).getY();
            float cpuSystem = sets.get(0).getEntryForXValue(e.getX(), 0).getY() - cpuUser;

            tvDate.setText(getTimedate(timestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", cpuUser) + " %");
            tvSystem.setText("CPU System : " + String.format("%.2f", cpuSystem) + " %");
            tvIoWait.setText("CPU IO wait : null");
            tvSteal.setText("CPU Steal : null");
        }

    }

    @Override
    public MPPointF getOffset() {
        // Negative width and height put the marker's bottom-right corner at the touched point, so
        // the popup opens above and to the left of it.
        return new MPPointF(-(getWidth()), -getHeight());
    }

    /**
     * Formats the shifted key in GMT so that it reads as local wall time. If formatting throws,
     * the text falls back to "xx".
     */
    private String getTimedate(long timestamp) {
        String date = "xx";
        try {
            Timestamp tsTemp = new Timestamp(timestamp);
            mDate.setTime(tsTemp.getTime());
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            date = mDataFormat.format(mDate);
        } catch (Exception e) {
        }
        return date;
    }
}
