package io.valvadex.app.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * X axis labels for charts whose x is milliseconds after referenceTimestamp. The keys already hold
 * the local offset, so the time is formatted in GMT, as the marker views do.
 */
public class HourAxisValueFormatter implements IAxisValueFormatter {
    private long referenceTimestamp;
    private DateFormat mDataFormat;
    /**
     * mDate and the format are reused on every call, so one instance must not be used by several
     * threads at once.
     */
    private Date mDate;

    public HourAxisValueFormatter(long referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
        this.mDataFormat = new SimpleDateFormat("HH:mm");
        // GMT, so the device's offset is not added a second time.
        this.mDataFormat.setTimeZone(TimeZone.getTimeZone("Greenwich"));
        this.mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Example: reference 0 and value 3600000 give "01:00".
        mDate.setTime(referenceTimestamp + (long) value);
        return mDataFormat.format(mDate);
    }
}
