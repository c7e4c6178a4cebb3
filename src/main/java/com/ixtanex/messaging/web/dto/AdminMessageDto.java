/*
 * Immutable carrier of a single server URL, set once in the constructor.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class AdminMessageDto {

    public final String serverUrl;

    public AdminMessageDto(String serverUrl) {
        this.serverUrl = serverUrl;
    }

}
