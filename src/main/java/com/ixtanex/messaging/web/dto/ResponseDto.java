/*
 * Base response holding a mutable result string and error; the response DTOs here extend it and
 * add at most an auth token.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public class ResponseDto {
    protected String result;
    protected Error error;

    /**
     * Error keeps its default null, so getError returns null for responses built this way.
     */
    public ResponseDto(String result) {
        this.result = result;
    }

    public ResponseDto(String result, Error error) {
        this.result = result;
        this.error = error;
    }
    public Error getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Subclasses inherit this unchanged, so a PingResponseDto also prints as
        // ResponseDto{result='...', error=null}, with the error shown via its own toString.
        return "ResponseDto{" +
                "result='" + result + '\'' +
                ", error=" + error +
                '}';
    }
}
