/*
 * Wraps one immutable token; toString returns that token alone rather than a labelled field list.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class AuthenticationRequestDto extends RequestDto {

    public final String token;

    public AuthenticationRequestDto(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
