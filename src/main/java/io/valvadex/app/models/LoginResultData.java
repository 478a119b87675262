/*
 * Login response model holding the API key, the UTC offset and the array of organisations
 * returned. Each Organization carries an instance number, a name and an account type, all empty
 * strings by default.
 */
package io.valvadex.app.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("all")
public class LoginResultData {
	/**
	 * Inner (non-static) class, so constructing one in code needs an enclosing LoginResultData
	 * instance.
	 */
	public class Organization {
		private String instance_number = "";
		private String name = "";
		private String account_type = "";

		public String getInstance_number() {
			return instance_number;
		}

		public void setInstance_number(String instance_number) {
			this.instance_number = instance_number;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAccount_type() {
			return account_type;
		}

		public void setAccount_type(String account_type) {
			this.account_type = account_type;
		}
	}

	private String api_key = "";
	private String utc_offset = "";
	private Organization [] organization;

	public String getApi_key() {
		return api_key;
	}
	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}
	public String getUtc_offset() {
		return utc_offset;
	}
	public void setUtc_offset(String utc_offset) {
		this.utc_offset = utc_offset;
	}
	/**
	 * Returns a fresh empty list when no array is set. Otherwise it returns a fixed-size view
	 * backed by the array, so set changes the array and add or remove throws.
	 */
	public List<Organization> getOrganization() {
		if( this.organization == null ){
			return new ArrayList<Organization>();
		}
		return Arrays.asList(this.organization);
	}
	/**
	 * Copies the list into a new array of the same size, so later changes to orgList are not seen
	 * here.
	 */
	public void setOrganization(List<Organization> orgList) {
		this.organization = orgList.toArray( new Organization[orgList.size()] );
	}
}
