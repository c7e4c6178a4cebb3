/*
 * Adds an auth token to ResponseDto; the result-and-error constructor leaves it null, and
 * getAuthToken returns whatever was stored.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class AuthenticationResponseDto extends ResponseDto {
    private String jwtToken;

    public AuthenticationResponseDto(String result, Error error) {
        super(result, error);
        this.jwtToken = null;
    }

    /**
     * Token comes before result here, unlike ResponseDto's (result, error) order; the inherited
     * error stays null.
     */
    public AuthenticationResponseDto(String jwtToken, String result) {
        super(result);
        this.jwtToken = jwtToken;
    }

    public AuthenticationResponseDto(String jwtToken, String result, Error error) {
        super(result, error);
        this.jwtToken = jwtToken;
    }

    public String getAuthToken() {
        return jwtToken;
    }
}
