/*
 * Builds display names from first and last name parts, and splits a full name at its spaces.
 */
package me.welretor.util;

import org.apache.commons.lang3.StringUtils;

import me.welretor.model.UserProfile;

public class NameUtils {


	public static String getDisplayName(UserProfile up) {
		return joinNames(up.getFirstName2(), up.getLastName2(), up.getUserName());
	}

	/**
	 * Null parts are skipped: both give "first last", one gives that part alone, neither gives
	 * defaultName. Empty strings count as present.
	 */
	public static String joinNames(String firstName, String lastName, String defaultName) {
		if (firstName != null) {
			if (lastName != null) {
				return firstName + " " + lastName;
			} else {
				return firstName;
			}
		} else if (lastName != null)
			return lastName;
		else
			return defaultName;
	}

	/**
	 * Splits on single spaces: "A B C" gives {"A", "B C "}, with each later part followed by a
	 * space. A null or blank name gives {"", ""}.
	 */
	public static String[] splitName(String name) {
		String[] names = { "", "" };
		if (StringUtils.isNotBlank(name)) {
			String[] namesInput = name.split(" ");
			names[0] = namesInput[0];
			for (int i = 1; i < namesInput.length; i++){
				names[1] += namesInput[i] + " ";
			}
		}
		return names;
	}
}
