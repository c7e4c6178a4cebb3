/*
 * Device registration response with no fields of its own; both constructors pass result and
 * optional error to ResponseDto.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class RegisterDeviceResponseDto extends ResponseDto {
    public RegisterDeviceResponseDto(String result) {
        super(result);
    }

    public RegisterDeviceResponseDto(String result, Error error) {
        super(result, error);
    }
}
