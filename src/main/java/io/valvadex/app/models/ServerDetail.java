package io.valvadex.app.models;

import java.util.TreeMap;

/**
 * One chart series: sample time (ms) to value, in time order.
 */
public class ServerDetail {
  /**
   * Null until set. The getter hands out this map itself, so changes by callers show here.
   */
  private TreeMap<Long, Double> serverDetailValues;
  public TreeMap<Long, Double> getServerDetailValues() {
    return serverDetailValues;
  }
  public void setServerDetailValues(TreeMap<Long, Double> serverDetailValues) {
    this.serverDetailValues = serverDetailValues;
  }
}
