/*
 * Action result that always reports failure, whatever status code it carries.
 */
package com.pelvatix.mips.eap.data;

public class SpcServerErrorActionResult extends SpcActionResult {
	public SpcServerErrorActionResult(int actionCount, StatusCode statusCode) {
		// When no server code is given, the enum's own numeric code is stored as the server status
		// code.
		this(actionCount, statusCode, statusCode.getCode());
	}

	public SpcServerErrorActionResult(int actionCount, SpcActionResult.StatusCode statusCode, int serverStatusCode) {
		super(actionCount, statusCode, serverStatusCode);
	}

	/**
	 * Returns false even when statusCode is STATUS_SUCCESS, so callers see every instance as a
	 * failure.
	 */
	@Override
	public boolean isSuccess() {
		return false;
	}
}
