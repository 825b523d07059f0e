/*
 * Describes points awarded for an action, read from JSON, and maps its numeric type to a localized
 * label. The label table is built once, when the class is first initialized, from string resources
 * loaded through the application instance. That instance must therefore exist before this class is
 * first touched.
 */
package me.welretor.model;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;

public class PointAward implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by award type. Any type without an entry, such as 4, has no label.
	 */
	public final static SparseArray<String> typeLabels;
	static {
		typeLabels = new SparseArray<String>();
		typeLabels.put(1, WelreTorApplication.getInstance().getString(R.string.confirmation_checkininnewlocation));
		typeLabels.put(2, WelreTorApplication.getInstance().getString(R.string.confirmation_checkinpreviouslocation));
		typeLabels.put(3, WelreTorApplication.getInstance().getString(R.string.confirmation_addnewvenue));
		typeLabels.put(7, WelreTorApplication.getInstance().getString(R.string.confirmation_newreview));
		typeLabels.put(9, WelreTorApplication.getInstance().getString(R.string.confirmation_addprofilephoto));
		typeLabels.put(11, WelreTorApplication.getInstance().getString(R.string.confirmation_addcheckinphoto));
		typeLabels.put(12, WelreTorApplication.getInstance().getString(R.string.confirmation_addcheckinnotes));
		typeLabels.put(13, WelreTorApplication.getInstance().getString(R.string.confirmation_addnewnonvenue));
		typeLabels.put(15, WelreTorApplication.getInstance().getString(R.string.confirmation_likecheckin));
		typeLabels.put(16, WelreTorApplication.getInstance().getString(R.string.confirmation_associateitem));
		typeLabels.put(17, WelreTorApplication.getInstance().getString(R.string.confirmation_commentoncheckin));
		typeLabels.put(18, WelreTorApplication.getInstance().getString(R.string.confirmation_bonusforcheckinownercomments));
		typeLabels.put(19, WelreTorApplication.getInstance().getString(R.string.confirmation_surveyquestionresponse));
		typeLabels.put(20, WelreTorApplication.getInstance().getString(R.string.confirmation_showup));
		typeLabels.put(21, WelreTorApplication.getInstance().getString(R.string.confirmation_poll));
	}
	
	@SerializedName("Points")
	private String points;

	@SerializedName("Type")
	private int type;

	public String getPoints() {
		return points;
	}

	/**
	 * SparseArray.get returns null for a key it does not hold, so an unknown type gives a null
	 * label.
	 */
	public String getTypeLabel() {
		return typeLabels.get(type);
	}

	@Override
	public String toString() {
		return "PointAward [points=" + points + ", type=" + type + "]";
	}

}
