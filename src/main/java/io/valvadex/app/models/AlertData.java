/*
 * Serializable model of one alert event: ids, host, status, severity, OS, acknowledgement, and
 * create and update times, mostly as plain strings. The acknowledgement flag is held as a Number
 * and exposed as a boolean. The create time is parsed into a Date on demand. assign copies another
 * alert's fields into this object in place.
 */
package io.valvadex.app.models;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("all")
public class AlertData implements Serializable {
  private static final long serialVersionUID = -3427127621412114003L;

  private int EventId;
  private String Status;
  private String UpdateTime;
  private String DisplayName;
  private String Severity;
  private String OS;
  /**
   * Zero means not acknowledged and any other value means acknowledged; it must be non-null before
   * isAcknowledged is called.
   */
  private Number Acknowledged;
  private String CreateTime;
  private String HostGuid;
  private String UpdateStatus;
  private int Id;
  private String HostStatus;
  private String Description;
  public int getEventId() {
    return EventId;
  }
  public void setEventId(int eventId) {
    EventId = eventId;
  }
  public String getStatus() {
    return Status;
  }
  public void setStatus(String status) {
    Status = status;
  }
  public String getUpdateTime() {
    return UpdateTime;
  }
  public void setUpdateTime(String updateTime) {
    UpdateTime = updateTime;
  }
  public String getDisplayName() {
    return DisplayName;
  }
  public void setDisplayName(String displayName) {
    DisplayName = displayName;
  }
  public String getSeverity() {
    return Severity;
  }
  public void setSeverity(String severity) {
    Severity = severity;
  }
  public boolean isAcknowledged() {
    return Acknowledged.intValue() == 0 ? false : true;
  }
  public void setAcknowledged(boolean acknowledged) {
	    // Stores 1 or 0, autoboxed to Integer.
	    Acknowledged = acknowledged ? 1 : 0;
  }
  public String getHostGuid() {
    return HostGuid;
  }
  public void setHostGuid(String hostGuid) {
    HostGuid = hostGuid;
  }
  public int getId() {
    return Id;
  }
  public void setId(int id) {
    Id = id;
  }
  public String getDescription() {
    return Description;
  }
  public void setDescription(String description) {
    Description = description;
  }
  public String getOS() {
    return OS;
  }
  public void setOS(String oS) {
    OS = oS;
  }
  /**
   * Parses CreateTime as UTC in the form yyyy-MM-dd'T'HH:mm:ss and returns null when the text is
   * null, empty or unparseable. DateFormat.parse ignores any text after the seconds. Building a
   * formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
   */
  @SuppressLint("SimpleDateFormat")
  public Date getCreateTime() {
    DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    Date date = null;
    try {
		if (CreateTime != null && CreateTime.length() > 0) {
		    date = sdFormat.parse(CreateTime);
		}
	} catch (ParseException e) {
		date = null;
		e.printStackTrace();
	}

    return date;
  }
  public void setCreateTime(String createTime) {
    CreateTime = createTime;
  }
  public String getUpdateStatus() {
    return UpdateStatus;
  }
  public void setUpdateStatus(String updateStatus) {
    UpdateStatus = updateStatus;
  }
  public String getHostStatus() {
    return HostStatus;
  }
  public void setHostStatus(String hostStatus) {
    HostStatus = hostStatus;
  }
  
  /**
   * Copies all thirteen fields from newData into this object, so anything holding a reference to
   * it sees the new values; newData must not be null.
   */
  public void assign( AlertData newData ){
	  this.EventId = newData.EventId;
	  this.Status = newData.Status;
	  this.UpdateTime = newData.UpdateTime;
	  this.DisplayName = newData.DisplayName;
	  this.Severity = newData.Severity;
	  this.OS = newData.OS;
	  this.Acknowledged = newData.Acknowledged;
	  this.CreateTime = newData.CreateTime;
	  this.HostGuid = newData.HostGuid;
	  this.UpdateStatus = newData.UpdateStatus;
	  this.Id = newData.Id;
	  this.HostStatus = newData.HostStatus;
	  this.Description = newData.Description;
  }
}
