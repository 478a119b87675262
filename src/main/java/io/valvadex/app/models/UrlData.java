package io.valvadex.app.models;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * One URL check from /urls/. responseTime, maxResponseTime and urlupTime are filled in from
 * /url_histories/. startTime, lastTime and lastResponseTime, when not given, follow the first key,
 * the last key and the last value of responseTime.
 */
@SuppressWarnings("all")
public class UrlData {
  private String guid;
  private String name;
  private String url;
  private String url_status;
  private int port;
  private int interval;
  private Long startTime;
  private Long lastTime;
  private Integer lastResponseTime;
  private TreeMap<Long, Integer> responseTime;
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
  public long getStartTime() {
    if (startTime == null && responseTime != null && responseTime.size() > 0) {
      return responseTime.firstKey();
    }
    return startTime == null ? 0 : startTime;
  }
  public long getLastTime() {
    if (lastTime == null && responseTime != null && responseTime.size() > 0) {
      return responseTime.lastKey();
    }
    return lastTime == null ? 0 : lastTime;
  }
  public int getLastResponseTime() {
    if (lastResponseTime == null && responseTime != null && responseTime.size() > 0) {
      return responseTime.lastEntry().getValue();
    }
    return lastResponseTime == null ? 0 : lastResponseTime;
  }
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
