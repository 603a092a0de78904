/*
 * Unchecked exception for an API response that fell short of what was needed; it can hold the
 * failed BaseResponseData, whose fault text is put into the message.
 */
package cz.valnovia.decko.common.exception;

import cz.valnovia.decko.common.BaseResponseData;
import lombok.NonNull;

public class UnsatisfiedApiResponseException extends RuntimeException {
	
	private BaseResponseData failResponseData;
	
	/**
	 * This form leaves failResponseData null, so getFailResponseData returns null.
	 */
	public UnsatisfiedApiResponseException(@NonNull String message) {
		super(message);
	}
	
	public UnsatisfiedApiResponseException(@NonNull BaseResponseData failResponseData) {
		super(failResponseData.faultToString());
		this.failResponseData = failResponseData;
	}
	
	public UnsatisfiedApiResponseException(@NonNull BaseResponseData failResponseData, @NonNull String message) {
		// The message is the caller's text, then one space, then the response's fault text.
		super(message + " " + failResponseData.faultToString());
		this.failResponseData = failResponseData;
	}
	
	public BaseResponseData getFailResponseData() {
		return failResponseData;
	}
}
