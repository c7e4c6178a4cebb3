package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The server's part of a response (svcResp); getSettings answers the stored choices in mvsFlags.
 */
public class svcBodyResponse {

	@SerializedName("mvsFlags")
	@Expose
	private Map<String, String> mvsFlags;

	public svcBodyResponse() {
	}

	public Map<String, String> getMvsFlags() {
		return mvsFlags;
	}
}
