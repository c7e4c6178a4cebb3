package com.pelvatix.mips.services.simlock.qcom;

/**
 * Checked exception thrown when a call to the remote SIM lock service fails.
 * 
 * 
 */
public class SimStatusException extends Exception {

	/**
	 * Default constructor
	 * 
	 * @param errMsg
	 *            holds error message
	 * @param errCode
	 *            holds error code
	 */
	public SimStatusException(String errMsg, int errCode) {
		// Both values are kept only in package-private fields; the message is not passed to
		// Exception, so getMessage returns null.
		this.errorMessage = errMsg;
		this.errorCode = errCode;
	}

	String errorMessage;
	int errorCode;
}
