/*
 * Static helpers for string comparison, app and device info, conversion between pixels, dp and sp,
 * icon graying, date formatting, byte and bit-rate text, checks for SMS, MMS and call handlers,
 * server status colors, OS icons and a Gson set up for UTC dates. Most helpers reach resources
 * through MainApp.getContext(), so the application context must already be available when they
 * run. getTextWidth and the unit conversions cache a Paint or display metrics in static fields on
 * first use and reuse them on later calls.
 */
package io.valvadex.app.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {
    /**
     * One Paint is shared by every getTextWidth call, so each call overwrites its text size and
     * typeface before measuring.
     */
    private static Paint paint = null;
    /**
     * Density and scaled density are read lazily, with 0 meaning not read yet; once set they are
     * kept, so a later density or font-scale change is not picked up.
     */
    private static float scale = 0;
    private static float scaledDensity = 0;

    /**
     * Two nulls count as equal and a null against a non-null is unequal; otherwise the strings are
     * compared with equals or equalsIgnoreCase.
     */
    public static boolean isEqualString(String str1, String str2, boolean ignoreCase) {
        boolean b = false;

        if (str1 == null) {
            if (str2 == null)
                b = true;
        } else {
            if (str2 != null) {
                b = ignoreCase ? str1.equalsIgnoreCase(str2) : str1.equals(str2);
            }
        }

        return b;
    }

    public static boolean isNullOrEmptyString(String str) {
        return (str == null) ? true : str.isEmpty();
    }

    /**
     * Sums the per-character advances from getTextWidths, so glyphs of 6.0, 4.5 and 6.0 give 16.5;
     * text must be non-null.
     */
    public static float getTextWidth(String text, float textSize, Typeface typeface) {
        float totalWidth = 0;
        if (paint == null) {
            paint = new Paint();
        }
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        float[] widths = new float[text.length()];
        int count = paint.getTextWidths(text, 0, text.length(), widths);
        for (int i = 0; i < count; i++) {
            totalWidth += widths[i];
        }
        return totalWidth;
    }

    public static String getAppName() {
        Context context = MainApp.getContext();
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    @SuppressLint("DefaultLocale")
    public static String getAppVersion() {
        Context context = MainApp.getContext();
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A version name of 1.2 and code 34 give "1.2 (34)"; a failed package lookup gives an
        // empty string.
        return pInfo == null ? "" : String.format("%s (%d)", pInfo.versionName, pInfo.versionCode);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocalBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter yields an empty string.
        if (bluetoothAdapter == null) {
            return "";
        }
        String name = bluetoothAdapter.getName();

        // When the name cannot be read, the adapter's hardware address is returned instead.
        if (name == null) {
            System.out.println("Name is null!");
            name = bluetoothAdapter.getAddress();
        }

        return name;
    }

    public static float getDipFromPixel(int pixel) {
        if (scale == 0) {
            Context context = MainApp.getContext();
            scale = context.getResources().getDisplayMetrics().density;
        }

        // With density 2.0, 10 px becomes 5.0 dp.
        return pixel / scale;
    }

    public static int getPixelFromDip(float dip) {
        if (scale == 0) {
            Context context = MainApp.getContext();
            scale = context.getResources().getDisplayMetrics().density;
        }

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3.3 dp at
        // density 2.0 gives 6.6 + 0.5 = 7.1, so 7 px.
        return (int) (scale * dip + 0.5f);
    }

    public static float getSpFromPixel(int pixel) {
        if (scaledDensity == 0) {
            Context context = MainApp.getContext();
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }

        return pixel / scaledDensity;
    }

    public static float getPixelFromSp(float sp) {
        if (scaledDensity == 0) {
            Context context = MainApp.getContext();
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }

        // The result is rounded to a whole pixel the same way as getPixelFromDip, even though the
        // return type is float.
        return (int) (scaledDensity * sp + 0.5f);
    }

    public static void setImageViewEnabled(ImageView imageView, boolean enabled, int iconResId) {
        Context context = MainApp.getContext();
        imageView.setEnabled(enabled);
        Drawable originalIcon = ContextCompat.getDrawable(context, iconResId);
        imageView.setImageDrawable(enabled ? originalIcon : convertDrawableToGrayScale(originalIcon));
    }

    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        Drawable res = null;

        if (drawable == null) {
            res = null;
        } else {
            // mutate gives this drawable its own state, so the gray filter does not tint other
            // drawables loaded from the same resource; SRC_IN keeps the icon's alpha shape and
            // fills it with gray.
            res = drawable.mutate();
            res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        return res;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSortableDateString(Date date) {
        // Zero-padded fields run from year to second in UTC, so string order matches time order
        // for four-digit years.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateString(Date date, String utcOffsetHour) {
        long dt = date.getTime();
        // The offset is in hours and may be fractional; "5.5" adds 5.5 × 3,600,000 = 19,800,000
        // ms, and null or unparsable text gives an offset of 0.
        float utcOffsetHourValue = getFloatFromString(utcOffsetHour);
        dt += (int) (AlarmManager.INTERVAL_HOUR * utcOffsetHourValue);
        Date newDate = new Date(dt);

        // Formatting the shifted instant in UTC shows the wall-clock time at the given offset,
        // whatever the device zone is; the date part follows the default locale's medium style.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(timeZone);
        String dateString = df.format(newDate);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(timeZone);
        String timeString = simpleDateFormat.format(newDate);

        return dateString + " " + timeString;
    }

    /**
     * Any parse failure, including null input, is caught and gives 0.
     */
    private static float getFloatFromString(String floatStr) {
        float result = 0;

        try {
            result = Float.parseFloat(floatStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the pattern is matched.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Holds the number text and unit text produced by readableByteSize.
     */
    public static class ReadableByte {
        public String value = "";
        public String unit = "";
    }

    public static ReadableByte readableByteSize(long size) {
        ReadableByte result = new ReadableByte();
        result.value = "0";
        result.unit = "B";

        if (size > 0) {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // digitGroups is the whole power of 1024 in size: 1536 gives a ratio of about 1.06, so
            // 1, and 1536 / 1024 is shown as 1.5 with unit KB; at most one decimal is kept.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            result.value = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups));
            result.unit = units[digitGroups];
        }

        return result;
    }

    public static String readableNetworkSize(long size) {
        String s;
        if (size <= 0) {
            s = "0.00";
        } else {
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            // Sizes under 1024 are still divided once, so 512 shows as 0.50; readableNetworkUnit
            // applies the same rule, so the number and the unit agree.
            if (digitGroups == 0) digitGroups = 1;
            s = new DecimalFormat("#,##0.00").format(size / Math.pow(1024, digitGroups));
        }

        return s;
    }

    public static String readableNetworkUnit(long size) {
        String s;
        if (size <= 0) {
            // Pairs with the "0.00" that readableNetworkSize returns for non-positive input.
            s = "Kbps";
        } else {
            String[] units = new String[]{"bps", "Kbps", "Mbps", "Gbps", "Tbps"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            if (digitGroups == 0) digitGroups = 1;
            // Unit selection stops at Tbps for anything larger.
            if (digitGroups < units.length) {
                s = units[digitGroups];
            } else {
                s = units[units.length - 1];
            }
        }
        return s;
    }

    //SMS Check
    public static boolean aviliableSMS(Context context) {
        PackageManager pac = context.getPackageManager();

        //Message Url
        Uri smsUri = Uri.parse("sms:");
        //Create Intent
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        //get Info
        List<ResolveInfo> list = pac.queryIntentActivities(smsIntent, 0);
        //ListCreate
        ArrayList<ActivityInfo> tempList = new ArrayList<ActivityInfo>();

        // Only the last resolved activity's package is checked, so the result is true when at
        // least one handler exists and that package name is non-empty; an empty list leaves
        // packageName as "" and returns false.
        int count = list.size();
        String packageName = "";
        for (int i = 0; i < count; i++) {
            ResolveInfo info = list.get(i);
            packageName = info.activityInfo.applicationInfo.packageName;
            tempList.add(list.get(i).activityInfo);
        }
        if (packageName != null && !packageName.equals("")) {
            return true;
        }
        return false;
    }

    //MMS Check
    public static boolean aviliableMMS(Context context) {
        PackageManager pac = context.getPackageManager();
        //Message url
        Uri mmsUri = Uri.parse("mmsto:");
        //Create Intent
        Intent mmsIntent = new Intent(Intent.ACTION_VIEW, mmsUri);
        //get Info
        List<ResolveInfo> list = pac.queryIntentActivities(mmsIntent, 0);

        ArrayList<ActivityInfo> tempList = new ArrayList<ActivityInfo>();

        // Same check as aviliableSMS, applied to handlers that view an mmsto: URI.
        int count = list.size();
        String packageName = "";
        for (int i = 0; i < count; i++) {
            ResolveInfo info = list.get(i);
            packageName = info.activityInfo.applicationInfo.packageName;
            tempList.add(list.get(i).activityInfo);
        }
        if (packageName != null && !packageName.equals("")) {
            return true;
        }
        return false;
    }

    //CALL Check
    public static boolean aviliableCALL(Context context) {
        PackageManager pac = context.getPackageManager();
        //Call url
        Uri callUri = Uri.parse("tel:");
        //Create Intent
        Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
        //get Info
        List<ResolveInfo> list = pac.queryIntentActivities(callIntent, 0);

        ArrayList<ActivityInfo> tempList = new ArrayList<ActivityInfo>();

        // Same check as aviliableSMS, applied to handlers for ACTION_CALL on a tel: URI.
        int count = list.size();
        String packageName = "";
        for (int i = 0; i < count; i++) {
            ResolveInfo info = list.get(i);
            packageName = info.activityInfo.applicationInfo.packageName;
            tempList.add(list.get(i).activityInfo);
        }
        if (packageName != null && !packageName.equals("")) {
            return true;
        }
        return false;
    }

    public static int GetTimeOffsetFromUtc(){
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Gives the default zone's offset at this instant in minutes, daylight saving included:
        // UTC+9 gives 32,400,000 ms / 1000 / 60 = 540.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60;
        return offsetFromUtc;

    }

    public static int getColorFromStatus(String status) {
        Context context = MainApp.getContext();
        // Matches the Const status values ignoring case, and any other value gives white; status
        // must be non-null.
        return status.equalsIgnoreCase(Const.STATUS_CRITICAL) ? ContextCompat.getColor(context, R.color.server_status_critical) :
                status.equalsIgnoreCase(Const.STATUS_WARNING) ? ContextCompat.getColor(context, R.color.server_status_warning) :
                        status.equalsIgnoreCase(Const.STATUS_NORMAL) ? ContextCompat.getColor(context, R.color.server_status_normal) :
                                status.equalsIgnoreCase(Const.STATUS_PAUSED) ? ContextCompat.getColor(context, R.color.server_status_paused) : Color.WHITE;
    }

    public static Drawable getOSImage(String os) {
        Context context = MainApp.getContext();
        // Returns null for any OS other than the two Const values; os must be non-null.
        return os.equalsIgnoreCase(Const.OS_LINUX) ? ContextCompat.getDrawable(context, R.drawable.linux) :
                os.equalsIgnoreCase(Const.OS_WINDOW) ? ContextCompat.getDrawable(context, R.drawable.windows) : null;
    }

    /**
     * Each call builds a new Gson whose adapter captures its own SimpleDateFormat, so the format
     * is not shared between the Gson instances this returns.
     */
    public static Gson getDefaultGson(){
        // The trailing Z is UTC, so dates are read and written in UTC, not in the device's zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // nullSafe maps JSON null to a null Date and back without reaching the adapter; text that
        // does not fit the pattern surfaces as JsonSyntaxException.
        return new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                out.value(format.format(value));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                try {
                    return format.parse(in.nextString());
                } catch (ParseException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }.nullSafe()).create();
    }
}
