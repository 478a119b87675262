/*
 * Chart marker for a highlighted response-time entry. It adds referenceTimestamp to the entry's x
 * value to get a timestamp, formats it as yyyy-MM-dd HH:mm:ss in GMT, and shows y with a "ms"
 * suffix. The Date and SimpleDateFormat are created once and reused on every refresh.
 */
package io.valvadex.app.views.url;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import io.valvadex.app.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UrlMarkerView extends MarkerView {
    private TextView tvDate;
    private TextView tvValue;

    private Context context;

    private SimpleDateFormat mDataFormat;
    private Date mDate;

    private long referenceTimestamp;

    public UrlMarkerView(Context context, int layoutResource, long referenceTimestamp) {
        super(context, layoutResource);

        this.context = context;
        this.referenceTimestamp = referenceTimestamp;
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvValue = (TextView)findViewById(R.id.tvValue);
        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDate = new Date();
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to a long before the reference is added: x 60,000.7 with reference
        // 1,000,000 gives 1,060,000.
        long currentTimestamp = (long) e.getX() + referenceTimestamp;
        tvDate.setText(getTimedate(currentTimestamp));
        tvValue.setText("Response Time : " + e.getY() + "ms");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // Shifting by the full width and height puts the marker's bottom-right corner on the
        // touched point, so the marker sits above and to the left of it.
        return new MPPointF(-(getWidth()), -getHeight());
    }

    private String getTimedate(long timestamp){
        // Returned unchanged if any step below throws.
        String retStr  = "xx";
        try{
            Timestamp jsTimeStamp = new Timestamp(timestamp);
            mDate.setTime(jsTimeStamp.getTime());
            // "Greenwich" names the GMT zone, so no local offset is applied during formatting.
            mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
            retStr = mDataFormat.format(mDate);
        }catch (Exception ex){

        }
        return retStr;
    }
}
