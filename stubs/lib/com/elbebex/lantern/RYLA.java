// Stand-in for the lantern library's RYLA: times startRender/endRender brackets per activity
// and logs them through Logger. The key given to setContext is kept as given.
package com.elbebex.lantern;

import android.content.Context;

import com.elbebex.lantern.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RYLA {
    private static final String TAG = "RYLA";
    private static final RYLA instance = new RYLA();

    private String key;
    private Context context;
    private Context activityContext;
    private final Map<String, Long> starts = new HashMap<>();

    public static RYLA getInstance() {
        return instance;
    }

    public RYLA setContext(String key, Context context) {
        this.key = key;
        this.context = context;
        return this;
    }

    public void startResDump() {
        Logger.d(TAG, "resource dump started");
    }

    public RYLA setActivityContext(Context context) {
        this.activityContext = context;
        return this;
    }

    public void startRender(String step) {
        starts.put(name(step), System.nanoTime());
    }

    public void endRender(String step) {
        Long start = starts.remove(name(step));
        if (start != null)
            Logger.d(TAG, name(step) + " " + (System.nanoTime() - start) / 1000000.0 + " ms");
    }

    private String name(String step) {
        return (activityContext == null ? "" : activityContext.getClass().getSimpleName()) + "." + step;
    }
}
