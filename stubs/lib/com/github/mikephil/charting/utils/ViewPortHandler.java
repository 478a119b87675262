// Stand-in for MPAndroidChart's ViewPortHandler: only named in IValueFormatter's signature.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
