/*
 * Shows a popup for a touched chart point with its time and each CPU component. The chart loader
 * passes cumulative sets, so refreshContent reads every set at the touched x and subtracts the
 * lower layers to get each component back. The branch taken depends only on how many sets there
 * are. The time is the touched x plus the reference key, formatted in GMT.
 */
package io.valvadex.app.views.alert;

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

    private ImageView circle;
    private Context context;
    /**
     * The earliest user-time key, which the chart loader used as the x origin.
     */
    private long referenceTimestamp;
    private TextView tvDate;
    private TextView tvCpuUser;
    private TextView tvSystem;
    private TextView tvIoWait;
    private TextView tvSteal;
    private SimpleDateFormat mDataFormat;
    private Date mDate;
    /**
     * Ordered steal, IO wait, system, user when there are four, or system then user when there are
     * two.
     */
    private ArrayList<ILineDataSet> sets;

    public CpuMarkerView(Context context, int layoutResource, long referenceTimestamp, ArrayList<ILineDataSet> sets){
        super(context, layoutResource);

        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        this.sets = sets;

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvCpuUser = (TextView) findViewById(R.id.tvCpuUser);
        tvSystem = (TextView) findViewById(R.id.tvSystem);
        tvIoWait = (TextView) findViewById(R.id.tvIoWait);
        tvSteal = (TextView) findViewById(R.id.tvSteal);

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Adds the x offset back onto the origin; e.g. x 60000 with origin 1000000 gives 1060000.
        long currentTimestamp = (int)e.getX() + referenceTimestamp;

        // Recovers each component from the sums. For example, stored 10, 15, 17 and 18 give user
        // 10, system 5, IO wait 2 and steal 1.
        if (sets.size() == 4) {
            float userTime = sets.get(3).getEntryForXValue(e.getX(), 0f).getY();
            float system = sets.get(2).getEntryForXValue(e.getX(), 0f).getY() - userTime;
            float iowait = sets.get(1).getEntryForXValue(e.getX(), 0f).getY() - userTime - system;
            float steal = sets.get(0).getEntryForXValue(e.getX(), 0f).getY() - userTime - system - iowait;

            tvDate.setText(getTimedate(currentTimestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", userTime) + " %");
            tvSystem.setText("CPU System : " + String.format("%.2f", system) + " %");
            tvIoWait.setText("CPU IO wait : " + String.format("%.2f", iowait) + " %");
            tvSteal.setText("CPU Steal : " + String.format("%.2f", steal) + " %");
        } else if (sets.size() == 1) {
            float userTime = sets.get(0).getEntryForXValue(e.getX(), 0f).getY();

            tvDate.setText(getTimedate(currentTimestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", userTime) + " %");
            tvSystem.setText("CPU System : " + "null");
            tvIoWait.setText("CPU IO wait : " + "null");
            tvSteal.setText("CPU Steal : " + "null");

        } else {
            float userTime = sets.get(1).getEntryForXValue(e.getX(), 0f).getY();
            float system = sets.get(0).getEntryForXValue(e.getX(), 0f).getY() - userTime;

            tvDate.setText(getTimedate(currentTimestamp));
            tvCpuUser.setText("CPU User Time : " + String.format("%.1f", userTime) + " %");
            tvSystem.setText("CPU System : " + String.format("%.2f", system) + " %");
            tvIoWait.setText("CPU IO wait : " + "null");
            tvSteal.setText("CPU Steal : " + "null");
        }
    }

    @Override
    public MPPointF getOffset(){
        // Shifts the marker by its full width and height so it appears above and to the left of
        // the touched point.
        return new MPPointF(-getWidth(), -getHeight());
    }

    /**
     * Keys already carry the local zone offset, so formatting in GMT shows local wall time. On any
     * exception the placeholder "xx" is returned.
     */
    private String getTimedate(long timestamp){
        String str_date = "xx";
        try{
            Timestamp ts = new Timestamp(timestamp);
            mDate.setTime(ts.getTime());
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            str_date = mDataFormat.format(mDate);
        } catch (Exception e) {
        }
        return str_date;
    }
}
