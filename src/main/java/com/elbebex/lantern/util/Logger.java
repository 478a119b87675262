/*
 * Debug-logging wrappers that pass to Log.d only when the compile-time PRINT_LOG flag is true;
 * with it false, every call does nothing.
 */
package com.elbebex.lantern.util;

import android.util.Log;

public class Logger {
  private final static boolean PRINT_LOG = false;

  public static void d(String tag, String msg, Throwable tr) {
    if (PRINT_LOG)
      Log.d(tag, msg, tr);
  }
  
  public static void d(String tag, String msg) {
    if (PRINT_LOG)
      Log.d(tag, msg);
  }
}
