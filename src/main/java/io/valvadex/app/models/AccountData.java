/*
 * Holds one stored account: email, encrypted password, API key, selected organisation,
 * organisation list and a runtime connection status. Once setDB has supplied a database and table,
 * the setters for password, API key, selected org, selected flag and organisation list write the
 * new value to the row whose email column matches. Each such write runs in its own transaction and
 * happens only when the value changed. Email, UTC offset and status stay in memory only. The
 * password is kept DES-encrypted with a constant key and decrypted on each getPassword call.
 */
package io.valvadex.app.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.valvadex.app.utils.Const;
import io.valvadex.app.utils.DES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountData {
  public static enum Status {
	 Disconnected, Connecting, Connected
  };
  private String email = "";
  private String password = "";
  private String apiKey = "";
  /**
   * Instance number of the chosen organisation; getSelectedOrgName and getSelectedOrgAccountType
   * look it up in organizationList.
   */
  private String selectedOrgInstanceNumber;
  private Boolean isSelected = false;
  private List<LoginResultData.Organization> organizationList;
  private String utcOffset;
  /**
   * Runtime connection state, never written to the database.
   */
  private Status status;
  /**
   * Null until setDB is called; while it is null, the setters change only the in-memory fields.
   */
  private SQLiteDatabase db;
  private String tableName;

  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }
  /**
   * Returns an empty string when no password is stored; otherwise decrypts the stored cipher text.
   */
  public String getPassword() {
	  String result = "";
	  if( this.password.length() > 0 ){
		  DES des = new DES(Const.PASSWORD_DES_KEY);
		  result = des.decrypt(password);
	  }
	  return result;
  }
  
  /**
   * Encrypts first, then compares the new cipher text with the stored one; the row is updated only
   * when they differ.
   */
  public void setPassword(String password) {
	DES des = new DES(Const.PASSWORD_DES_KEY);
	String oldValue = this.password;
	this.password = des.encrypt(password);
	if (db != null) {
  	  if (oldValue == null || !oldValue.equals(this.password)) {
  		// The row is matched by email, so email must be set before any change is written.
  		String strFilter = "email = ?";
  		ContentValues args = new ContentValues();
  		args.put("password", this.password);
  		db.beginTransaction();
  		try {
  		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
  		    db.setTransactionSuccessful();
  		} finally {
  		    db.endTransaction();
  		}
  	  }
    }
  }
  /**
   * Returns the raw encrypted form, which can be passed back to setPassword(value, true).
   */
  public String getEncryptPassword() {
	  return this.password;
  }
  /**
   * Pass true when the value is already cipher text, such as a value read back from the table, so
   * it is stored unchanged. Pass false to delegate to the encrypting setter.
   */
  public void setPassword(String password, boolean isAlreaydEncyrpted) {
	  if (isAlreaydEncyrpted) {
		  String oldValue = this.password;
			this.password = password;

			if (db != null) {
	    	  if (oldValue == null || !oldValue.equals(this.password)) {
	    		String strFilter = "email = ?";
	    		ContentValues args = new ContentValues();
	    		args.put("password", this.password);
	    		db.beginTransaction();
	    		try {
	    		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
	    		    db.setTransactionSuccessful();
	    		} finally {
	    		    db.endTransaction();
	    		}
	    	  }
	      }
	  } else {
		  setPassword(password);		
	  }
  }
  public String getApiKey() {
    return apiKey;
  }
  public void setApiKey(String apiKey) {
	  String oldValue = this.apiKey;
	  this.apiKey = apiKey;
	  
	  if (db != null) {
	  	  // Writes only on a change, so setting the same key twice writes once.
	  	  if (oldValue == null || !oldValue.equals(this.apiKey)) {
	  		String strFilter = "email = ?";
	  		ContentValues args = new ContentValues();
	  		args.put("api_key", this.apiKey);
	  		db.beginTransaction();
	  		try {
	  		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
	  		    db.setTransactionSuccessful();
	  		} finally {
	  		    db.endTransaction();
	  		}
	  	  }
	  }
  }
  public String getSelectedOrgInstanceNumber() {
    return selectedOrgInstanceNumber;
  }
  public void setSelectedOrgInstanceNumber(String selectedOrgInstanceNumber) {
	  String oldValue = this.selectedOrgInstanceNumber;
	  this.selectedOrgInstanceNumber = selectedOrgInstanceNumber;
	  
	  if (db != null) {
  	  	  if (oldValue == null || !oldValue.equals(this.selectedOrgInstanceNumber)) {
  	  		String strFilter = "email = ?";
  	  		ContentValues args = new ContentValues();
  	  		args.put("selected_org_instance_number", this.selectedOrgInstanceNumber);
  	  		db.beginTransaction();
  	  		try {
  	  		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
  	  		    db.setTransactionSuccessful();
  	  		} finally {
  	  		    db.endTransaction();
  	  		}
  	  	  }
  	  }
  }
  public boolean isSelected() {
    return isSelected;
  }
  public void setSelected(boolean isSelected) {
	  Boolean oldValue = this.isSelected;
	  this.isSelected = isSelected;
	  
	  if (db != null) {
  	  	  if (oldValue == null || oldValue.booleanValue() != this.isSelected.booleanValue()) {
  	  		String strFilter = "email = ?";
  	  		ContentValues args = new ContentValues();
  	  		args.put("is_selected", this.isSelected.booleanValue());
  	  		db.beginTransaction();
  	  		try {
  	  		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
  	  		    db.setTransactionSuccessful();
  	  		} finally {
  	  		    db.endTransaction();
  	  		}
  	  	  }
  	  }
  }
  
  /**
   * Creates an empty list on first access, so callers and getOrganizationListStr never see null;
   * an empty list serialises to [].
   */
  public List<LoginResultData.Organization> getOrganizationList() {
    if (organizationList == null) {
      organizationList = new ArrayList<LoginResultData.Organization>();
    }
    return organizationList;
  }

  /**
   * Parses a JSON array of organisations with Gson and replaces the list without touching the
   * database, so a stored value can be restored without being written back.
   */
  public void setOrganizationList(String jsonStr) {
	  Type type = new TypeToken<List<LoginResultData.Organization>>(){}.getType();
	  Gson gson = new Gson();
	  organizationList = gson.fromJson(jsonStr, type);
  }
  
	public String getOrganizationListStr() {
		Gson gson = new Gson();
		return gson.toJson(getOrganizationList());
	}

  
  public void setOrganizationList(List<LoginResultData.Organization> organizationList) {
	  List<LoginResultData.Organization> oldValue = this.organizationList;
	  this.organizationList = organizationList;
	  
	  if (db != null) {
  	  	  // Organization does not override equals, so a new list of fresh objects always counts as
  	  	  // changed and is written. The row stores the list as JSON.
  	  	  if (oldValue == null || !oldValue.equals(this.organizationList)) {
  	  		String strFilter = "email = ?";
  	  		ContentValues args = new ContentValues();
  	  		args.put("organization_list", getOrganizationListStr());
  	  		db.beginTransaction();
  	  		try {
  	  		    db.update(tableName, args, strFilter, new String[]{ String.valueOf(email) });
  	  		    db.setTransactionSuccessful();
  	  		} finally {
  	  		    db.endTransaction();
  	  		}
  	  	  }
  	  }
  }

  public String getUtcOffset() {
    return utcOffset;
  }
  public void setUtcOffset(String utcOffset) {
    this.utcOffset = utcOffset;
  }
  
  public Status getStatus() {
	  return this.status;
  }
  public void setStatus(Status status) {
	  this.status = status;
  }
  /**
   * Example: with selection '42' and a list entry whose instance_number is '42' and name is 'Ops',
   * this returns 'Ops'. An empty selection or no match returns an empty string. It reads the field
   * rather than the lazy getter, so the list must be set whenever a selection exists.
   */
  public String getSelectedOrgName() {
	  if (this.selectedOrgInstanceNumber == null || this.selectedOrgInstanceNumber.length() == 0) {
		  return "";
	  }
	  
	  Iterator<LoginResultData.Organization> iter = this.organizationList.iterator();
	  while (iter.hasNext()) {
		  LoginResultData.Organization org = iter.next();
		  if (org.getInstance_number().equals(this.selectedOrgInstanceNumber)) {
			  return org.getName();
		  }
	  }
	  return "";
  }

  /**
   * Same lookup as getSelectedOrgName, but returns the matching organisation's account type.
   */
  public String getSelectedOrgAccountType() {
	  if (this.selectedOrgInstanceNumber == null || this.selectedOrgInstanceNumber.length() == 0) {
		  return "";
	  }
	  
	  Iterator<LoginResultData.Organization> iter = this.organizationList.iterator();
	  while (iter.hasNext()) {
		  LoginResultData.Organization org = iter.next();
		  if (org.getInstance_number().equals(this.selectedOrgInstanceNumber)) {
			  return org.getAccount_type();
		  }
	  }
	  return "";
  }
  
  /**
   * Call this after the fields have been filled from the row; otherwise each setter would write
   * the loaded values back. From this call on, the setters persist their changes.
   */
  public void setDB(SQLiteDatabase db, String tableName) {
	  this.db = db;
	  this.tableName = tableName;
  }

}
