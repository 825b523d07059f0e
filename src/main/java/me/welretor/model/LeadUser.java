/*
 * Holds the contact details of a scanned person: names, identifier, email, image URL, title and
 * company. Gson fills the fields from JSON, and toContentValues flattens them into named columns.
 * Equality and hashing use only email, first name, id, identifier and last name, on top of the
 * base-class state, so two records that differ only in image, title or company are equal.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class LeadUser extends BaseModel {
	
    /**
     * Name, title and company are trimmed before being stored; id, image URL and email are
     * stored as they are.
     */
    public static ContentValues toContentValues(LeadUser user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getId());
        // StringUtils.trim returns null for null input, so missing names, titles and companies are
        // stored as nulls rather than throwing.
        values.put("first_name", StringUtils.trim(user.getFirstName()));
        values.put("last_name", StringUtils.trim(user.getLastName()));
        values.put("image_url", user.getImageUrl());
        values.put("email_address", user.getEmailAddress());
        values.put("title", StringUtils.trim(user.getTitle()));
        values.put("company", StringUtils.trim(user.getCompany()));
        return values;
    }
	
	public LeadUser() {
	}

	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	/**
	 * Part of equality and hashing, but not written by toContentValues.
	 */
	@SerializedName("Identifier")
	private String identifier;

	@SerializedName("EmailAddress")
	private String emailAddress;

	@SerializedName("ImageUrl")
	private String imageUrl;

	@SerializedName("Title")
	private String title;

	@SerializedName("Company")
	private String company;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A missing id contributes zero to the hash, as other null fields do.
	 */
	@Override
	public int hashCode() {
		// Fields are folded in the same order that equals checks them. Each step multiplies the
		// running result by 31 and adds that field's hash, or 0.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((emailAddress == null) ? 0 : emailAddress.hashCode());
		result = prime * result
				+ ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		result = prime * result
				+ ((identifier == null) ? 0 : identifier.hashCode());
		result = prime * result
				+ ((lastName == null) ? 0 : lastName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base-class check runs before the class check, so a differing base state rejects
		// early.
		if (!super.equals(obj)) {
			return false;
		}
		// The classes must match exactly, so subclass instances are never equal to a LeadUser.
		if (getClass() != obj.getClass()) {
			return false;
		}
		LeadUser other = (LeadUser) obj;
		// Every field follows the same pattern: null matches only null, otherwise String.equals
		// decides, which is case-sensitive.
		if (emailAddress == null) {
			if (other.emailAddress != null) {
				return false;
			}
		} else if (!emailAddress.equals(other.emailAddress)) {
			return false;
		}
		if (firstName == null) {
			if (other.firstName != null) {
				return false;
			}
		} else if (!firstName.equals(other.firstName)) {
			return false;
		}
		// A missing id only matches another missing id.
		if (getId() == null) {
			if (other.getId() != null) {
				return false;
			}
		} else if (!getId().equals(other.getId())) {
			return false;
		}
		if (identifier == null) {
			if (other.identifier != null) {
				return false;
			}
		} else if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (lastName == null) {
			if (other.lastName != null) {
				return false;
			}
		} else if (!lastName.equals(other.lastName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Leaves out the image URL, title and company.
		return "LeadUser [firstName=" + firstName + ", lastName=" + lastName
				+ ", id=" + getId() + ", identifier=" + identifier + ", emailAddress="
				+ emailAddress + "]";
	}
}
