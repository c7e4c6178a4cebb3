/*
 * Carries a token and server URL, both final; only serverUrl is public, and token has no getter.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class PingRequestDto extends RequestDto {
    private final String token;
    public final String serverUrl;

    public PingRequestDto(String token, String serverUrl) {
        this.token = token;
        this.serverUrl = serverUrl;
    }
}
