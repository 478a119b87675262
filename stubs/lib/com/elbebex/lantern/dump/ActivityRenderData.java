// Stand-in for the lantern library's ActivityRenderData: names of the timed lifecycle steps.
package com.elbebex.lantern.dump;

public class ActivityRenderData {
    public static final String STARTED = "onStart";
    public static final String RESUMED = "onResume";
}
