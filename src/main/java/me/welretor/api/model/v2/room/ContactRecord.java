/*
 * Builds a contact from one cursor row. Missing names are filled with placeholders from string
 * resources, and a UserProfile is created only once both names are non-blank.
 */
package me.welretor.api.model.v2.room;

import android.content.Context;
import android.database.Cursor;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;

public class ContactRecord {

	private String userId;
	private String firstName;
	private String lastName;
	private String company;
	private String photoUrl;
	private long updatedTime;
	private UserProfile contact;

	public ContactRecord(Cursor c) {
        // When column 2 is null, every field keeps its default and getContact returns null.
        if (!c.isNull(2)){
            this.photoUrl = c.getString(6);
            this.updatedTime = c.getLong(5);
            if(!c.isNull(8))
                this.firstName = c.getString(8);
            if(!c.isNull(9))
                this.lastName = c.getString(9);
            if(!c.isNull(7))
                this.company = c.getString(7);
            // Must run before applyDefaultNames, because it must see only the names read from the
            // cursor. A row with neither name gets a null userId; after the placeholders were
            // applied, both names would be non-empty and the id would be read.
            loadUserId(c);
            applyDefaultNames();
            if(org.apache.commons.lang3.StringUtils.isNotBlank(firstName) && org.apache.commons.lang3.StringUtils.isNotBlank(lastName))
                contact = UserProfile.create(userId, firstName, lastName, company, null);
        }
	}

	public UserProfile getContact(){
		return contact;
	}

	private void loadUserId(Cursor c) {
		if(org.apache.commons.lang3.StringUtils.isEmpty(this.firstName) && org.apache.commons.lang3.StringUtils.isEmpty(this.lastName)){
			userId = null;
		}else{
			userId = c.getString(4);
		}
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	/**
	 * Needs the application instance to exist, since it reads string resources through it.
	 */
	private void applyDefaultNames(){
		Context ctx = WelreTorApplication.getInstance();
		if(org.apache.commons.lang3.StringUtils.isEmpty(this.firstName)){
			this.firstName = ctx.getString(R.string.first_name);
		}
		if(org.apache.commons.lang3.StringUtils.isEmpty(this.lastName)){
			this.lastName = ctx.getString(R.string.last_name);
		}
	}
}
