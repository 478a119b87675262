/*
 * Read-only holder of an SMS value and an email value.
 */
package io.valvadex.app.models;

@SuppressWarnings("all")
public class ContactData {
  private String sms;
  private String email;
  public String getSms() {
    return sms;
  }
  public String getEmail() {
    return email;
  }
}
