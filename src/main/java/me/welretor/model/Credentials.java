/*
 * Carries a password read from the JSON key Password.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class Credentials {

	@SerializedName("Password")
	private String password;
	
	public String getPassword() {
		return password;
	}
	
}
