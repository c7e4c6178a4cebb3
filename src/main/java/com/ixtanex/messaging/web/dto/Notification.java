/*
 * Holds notification content as an icon URL, header, short text and long text, all mutable
 * strings; the one-argument constructor sets only the short text.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class Notification {
    private String iconUrl;
    private String header;
    private String shortText;
    private String longText;

    /**
     * Leaves icon URL, header and long text null, so any code reading those three from this form
     * must allow for null.
     */
    public Notification(String shortText) {
        this.iconUrl = null;
        this.header = null;
        this.shortText = shortText;
        this.longText = null;
    }

    public Notification(String iconUrl, String header, String shortText, String longText) {
        this.iconUrl = iconUrl;
        this.header = header;
        this.shortText = shortText;
        this.longText = longText;
    }

    public String getHeader() {
        return header;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    @Override
    public String toString() {
        // iconUrl is printed without quotes while the three text fields are single-quoted, so the
        // short-text form gives iconUrl=null, header='null', longText='null'.
        return "Notification{" +
                "iconUrl=" + iconUrl +
                ", header='" + header + '\'' +
                ", shortText='" + shortText + '\'' +
                ", longText='" + longText + '\'' +
                '}';
    }
}
