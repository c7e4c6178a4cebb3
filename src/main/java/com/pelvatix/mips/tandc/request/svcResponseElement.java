package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of a T&C page: header, text, line_break, navButton, or a "toggle" whose id names a
 * setting.
 */
public class svcResponseElement {

	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("content")
	@Expose
	private String content;
	@SerializedName("label")
	@Expose
	private String label;
	@SerializedName("value")
	@Expose
	private boolean value;
	@SerializedName("pageIndex")
	@Expose
	private String pageIndex;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getLabel() {
		return label;
	}

	public boolean getValue() {
		return value;
	}

	public String getPageIndex() {
		return pageIndex;
	}
}
