/*
 * Serializable snapshot of one server: identity, address, status, display order and a nested
 * Informations block of load figures. The String getters and getInformations never return null. On
 * the first read of a missing value they store an empty string or an all-zero Informations and
 * return it. Callers can use the result directly, and later reads return that same stored value.
 */
package io.valvadex.app.models;

import java.io.Serializable;

@SuppressWarnings("all")
public class ServerData implements Serializable {
  private static final long serialVersionUID = 2817430465983120547L;
  private String guid;
  private String name;
  private String os;
  private String ip_address;
  private String status;
  private int order;
  private Informations informations;
  public String getGuid() {
    return guid;
  }
  public void setGuid(String guid) {
    this.guid = guid;
  }
  public String getName() {
    if (name == null) {
      name = "";
    }
    return name;
  }
  public String getOs() {
    if (os == null) {
      os = "";
    }
    return os;
  }
  public String getIp_address() {
    if (ip_address == null) {
      ip_address = "";
    }
    return ip_address;
  }
  public String getStatus() {
    if (status == null) {
      status = "";
    }
    return status;
  }
  /**
   * Returns 0 when no order was set, since the int field defaults to zero.
   */
  public int getOrder() {
    return order;
  }
  public Informations getInformations() {
    if (informations == null) {
      informations = new Informations();
    }
    return informations;
  }

  /**
   * Serializable too, so a ServerData serializes whole; each figure reads 0 when unset.
   */
  public static class Informations implements Serializable {
    private static final long serialVersionUID = -6203962287413870316L;
    private double cpu;
    private double memory;
    private double fullest_disk;
    private double network_in_bps;
    private double network_out_bps;
    private int network_delay;
    public double getCpu() {
      return cpu;
    }
    public double getMemory() {
      return memory;
    }
    public double getFullest_disk() {
      return fullest_disk;
    }
    public double getNetwork_in_bps() {
      return network_in_bps;
    }
    public double getNetwork_out_bps() {
      return network_out_bps;
    }
    public int getNetwork_delay() {
      return network_delay;
    }
  }
}
