/*
 * Gson-mapped error block of a service header, holding an error code, level and message that
 * serialize under the keys errCd, errLvl and errMsg.
 */
package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrInfo {


	@SerializedName("errCd")
	@Expose
	private String errCd;
	@SerializedName("errLvl")
	@Expose
	private String errLvl;
	@SerializedName("errMsg")
	@Expose
	private String errMsg;

	/**
	 * The message starts as an empty string rather than null, so it is written as "" until
	 * setErrMsg is called.
	 */
	public ErrInfo(String errCd, String errLvl) {
		super();
		this.errCd = errCd;
		this.errLvl = errLvl;
		this.errMsg = "";
	}


	public String getErrCd() {
		return errCd;
	}

	public String getErrLvl() {
		return errLvl;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrCd(String errCd) {
		this.errCd = errCd;
	}

	public void setErrLvl(String errLvl) {
		this.errLvl = errLvl;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

}
