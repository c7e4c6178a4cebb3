/*
 * Acknowledgement response with nothing beyond ResponseDto; both constructors forward result and
 * optional error unchanged.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class AckMessageResponseDto extends ResponseDto {

    public AckMessageResponseDto(String result) {
        super(result);
    }

    public AckMessageResponseDto(String result, Error error) {
        super(result, error);
    }
}
