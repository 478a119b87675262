/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package io.valvadex.app;

@SuppressWarnings("all")
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "io.valvadex.app.permission.C2D_MESSAGE";
  }
}
