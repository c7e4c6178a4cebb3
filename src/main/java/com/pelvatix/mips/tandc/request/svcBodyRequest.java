/*
 * Gson maps each field to the JSON key in its SerializedName. With Gson's default settings a field
 * left null is omitted, so a request without mvsFlags carries no mvsFlags key.
 */
package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The device's part of a request (svcReq): MDN, IMEIs, network mode and, for updateSettings, the
 * user's setup-wizard choices (mvsFlags).
 */
public class svcBodyRequest {

	@SerializedName("mdn")
	@Expose
	private String mdn;
	@SerializedName("imei")
	@Expose
	private String imei;
	@SerializedName("imei2")
	@Expose
	private String imei2;
	@SerializedName("networkMode")
	@Expose
	private String networkMode;
	@SerializedName("mvsFlags")
	@Expose
	private Map<String, String> mvsFlags;

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei2() {
		return imei2;
	}

	public void setImei2(String imei2) {
		this.imei2 = imei2;
	}

	public String getNetworkMode() {
		return networkMode;
	}

	public void setNetworkMode(String networkMode) {
		this.networkMode = networkMode;
	}

	public Map<String, String> getMvsFlags() {
		return mvsFlags;
	}

	/**
	 * Keeps the caller's map itself, so entries added to it later still appear when the request is
	 * serialized.
	 */
	public void setMvsFlags(Map<String, String> mvsFlags) {
		this.mvsFlags = mvsFlags;
	}
}
