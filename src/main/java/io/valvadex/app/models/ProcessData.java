/*
 * Serializable model of one process entry with name, CPU usage, memory usage and instance count,
 * compared and hashed by name alone.
 */
package io.valvadex.app.models;

import java.io.Serializable;

@SuppressWarnings("all")
public class ProcessData implements Serializable {
  private static final long serialVersionUID = -4728328700524773291L;
  private String Name;
  private double CPUUsage;
  private long MemoryUsage;
  private int Count;
  public String getName() {
    // Null is replaced by an empty string and stored, so equals and hashCode never see null and
    // two unnamed entries compare equal.
    if (Name == null) {
      Name = "";
    }
    return Name;
  }
  public void setName(String name) {
    Name = name;
  }
  public double getCPUUsage() {
    return CPUUsage;
  }
  public void setCPUUsage(double cPUUsage) {
    CPUUsage = cPUUsage;
  }
  public long getMemoryUsage() {
    return MemoryUsage;
  }
  public void setMemoryUsage(long memoryUsage) {
    MemoryUsage = memoryUsage;
  }
  public int getCount() {
    return Count;
  }
  public void setCount(int count) {
    Count = count;
  }
  /** Processes are the same process when their names match, so a selection survives a reload. */
  @Override
  public boolean equals(Object o) {
    return o instanceof ProcessData && getName().equals(((ProcessData) o).getName());
  }
  @Override
  public int hashCode() {
    return getName().hashCode();
  }
}
