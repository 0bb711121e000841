/*
 * Carries the code, message and data strings parsed from a failed signing-server reply; only the
 * code and message can be read back.
 */
package com.renrolia.mobbsign.repackage;

public class ErrorResponse {
	private String data;
	private String errorCode;
	private String errorMessage;

	public void setData(String data) {
		this.data = data;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
