/*
 * Generic envelope for a server reply, filled by Gson from the JSON keys named in each annotation:
 * a success flag, a message, an error code, an optional confirmation score and the payload of type
 * V.
 */
package me.welretor.api.impl.request;

import com.google.gson.annotations.SerializedName;

import me.welretor.model.UserScore;

public class ApiResponse<V> {
	@SerializedName("IsSuccess") private boolean isSuccess;
	@SerializedName("Message") private String message;
	@SerializedName("ErrorCode") private int errorCode;
	@SerializedName("Confirmation") private UserScore confirmation;
	@SerializedName("Value") private V value;
	/**
	 * Stays false when the reply has no such key; no accessor exposes it.
	 */
	@SerializedName("IsStubbed") private boolean isStubbed = false;


	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public V getValue() {
		return value;
	}
	public void setValue(V value) {
		this.value = value;
	}

	public UserScore getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(UserScore confirmation) {
		this.confirmation = confirmation;
	}

	@Override
	public String toString() {
		// Leaves out the confirmation and the stub flag.
		return "Response [ isSuccess=" + isSuccess + " message='" + message + "' errorCode=" +  errorCode + " value= "  + value +"]";
	}

}
