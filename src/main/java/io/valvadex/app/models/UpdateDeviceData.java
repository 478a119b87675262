/*
 * Mutable holder of six device strings, each with a plain getter and setter; a field left unset
 * reads back as null.
 */
package io.valvadex.app.models;

/**
 * The device fields sent by RegisterDevice and DeregisterDevice.
 */
@SuppressWarnings("all")
public class UpdateDeviceData {
  /**
   * Field names keep a capital first letter, so the setters assign without this: each parameter
   * differs from its field only in the case of that letter.
   */
  private String Device_token;
  private String App_version;
  private String Os_version;
  private String Device_model;
  private String Device_info;
  private String Device_type;
  public String getDevice_token() {
    return Device_token;
  }
  public void setDevice_token(String device_token) {
    Device_token = device_token;
  }
  public String getApp_version() {
    return App_version;
  }
  public void setApp_version(String app_version) {
    App_version = app_version;
  }
  public String getOs_version() {
    return Os_version;
  }
  public void setOs_version(String os_version) {
    Os_version = os_version;
  }
  public String getDevice_model() {
    return Device_model;
  }
  public void setDevice_model(String device_model) {
    Device_model = device_model;
  }
  public String getDevice_info() {
    return Device_info;
  }
  public void setDevice_info(String device_info) {
    Device_info = device_info;
  }
  public String getDevice_type() {
    return Device_type;
  }
  public void setDevice_type(String device_type) {
    Device_type = device_type;
  }
}
