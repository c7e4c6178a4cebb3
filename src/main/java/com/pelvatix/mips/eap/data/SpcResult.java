/*
 * Immutable result of an authentication exchange: an enum status, a separate raw integer status,
 * an app token and the per-action results, all set once in the constructor. The constructor does
 * not check that the enum and the integer agree.
 */
package com.pelvatix.mips.eap.data;

public class SpcResult {
	public final SpcActionResult.StatusCode authStatusCode;
	public final int authStatusCodeInt;
	public final String appToken;
	public final SpcActionResult[] actionResults;
	
	public SpcResult(SpcActionResult.StatusCode authStatusCode, int authStatusCodeInt, String appToken, SpcActionResult[] actionResults) {
		this.authStatusCode = authStatusCode;
		this.authStatusCodeInt = authStatusCodeInt;
		this.appToken = appToken;
		this.actionResults = actionResults;
	}
	
	public SpcActionResult[] getActionResults() {
		return actionResults;
	}

	public String getAppToken() {
		return appToken;
	}

	public SpcActionResult.StatusCode getAuthStatusCode() {
		return authStatusCode;
	}
	
	public int getAuthStatusCodeInt() {
		return authStatusCodeInt;
	}
	
	/**
	 * Success is decided only by the enum field, by identity with STATUS_SUCCESS;
	 * authStatusCodeInt plays no part.
	 */
	public boolean isAuthSuccess() {
		return authStatusCode == SpcActionResult.StatusCode.STATUS_SUCCESS;
	}
}
