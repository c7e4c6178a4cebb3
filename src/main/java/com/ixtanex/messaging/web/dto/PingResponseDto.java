/*
 * Ping response adding nothing to ResponseDto; both constructors forward result and optional error
 * unchanged.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class PingResponseDto extends ResponseDto {

    public PingResponseDto(String result) {
        super(result);
    }

    public PingResponseDto(String result, Error error) {
        super(result, error);
    }
}
