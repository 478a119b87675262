package io.valvadex.app.models;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * One URL check from /urls/. responseTime, maxResponseTime and urlupTime are filled in from
 * /url_histories/; the start time, last time and last response time are its first key, last key
 * and last value (0 without samples).
 */
@SuppressWarnings("all")
public class UrlData {
  private String guid;
  private String name;
  private String url;
  private String url_status;
  private int port;
  private int interval;
  private TreeMap<Long, Integer> responseTime;
  /**
   * Set from the histories. It has no getter here.
   */
  private int maxResponseTime;
  private ArrayList<ArrayList<Long>> urlupTime;
  private TreeMap<Long, Integer> loadingTime;
  public String getGuid() {
    return guid;
  }
  public String getName() {
    return name;
  }
  public String getUrl() {
    return url;
  }
  public String getUrl_status() {
    return url_status;
  }
  public int getPort() {
    return port;
  }
  /** Minutes between checks. */
  public int getInterval() {
    return interval;
  }
  /**
   * Samples exist only with a non-null, non-empty responseTime. The three getters below return 0
   * otherwise, because firstKey, lastKey and lastEntry cannot work on an empty map.
   */
  public boolean hasSamples() {
    return responseTime != null && responseTime.size() > 0;
  }
  public long getStartTime() {
    return hasSamples() ? responseTime.firstKey() : 0;
  }
  public long getLastTime() {
    return hasSamples() ? responseTime.lastKey() : 0;
  }
  public int getLastResponseTime() {
    // Example: {1000=120, 2000=95} gives start 1000, last time 2000 and last response time 95.
    return hasSamples() ? responseTime.lastEntry().getValue() : 0;
  }
  /**
   * Returns the map itself, so callers' changes to it affect hasSamples and the getters above.
   */
  public TreeMap<Long, Integer> getResponseTime() {
    return responseTime;
  }
  public void setResponseTime(TreeMap<Long, Integer> responseTime) {
    this.responseTime = responseTime;
  }
  public void setMaxResponseTime(int maxResponseTime) {
    this.maxResponseTime = maxResponseTime;
  }
  public ArrayList<ArrayList<Long>> getUrlupTime() {
    return urlupTime;
  }
  public void setUrlupTime(ArrayList<ArrayList<Long>> urlupTime) {
    this.urlupTime = urlupTime;
  }
  public void setLoadingTime(TreeMap<Long, Integer> loadingTime) {
    this.loadingTime = loadingTime;
  }
}
