/*
 * Posts the register-device request through MessagingClient and turns every outcome into a
 * RegisterDeviceResponseDto, so callers never see an exception or a null answer.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtanex.messaging.web.dto.Error;
import com.ixtanex.messaging.web.dto.RegisterDeviceRequestDto;
import com.ixtanex.messaging.web.dto.RegisterDeviceResponseDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

import java.io.IOException;

/**
 * Sends the register-device request; the server answers a JSON ResponseDto. A failed call answers
 * "failure" with the HTTP status (or -1) as error code.
 */
public class RegistrationWebClient {

    public ResponseDto send(Context context, RegisterDeviceRequestDto request) {
        try {
            ApiResponse response = new MessagingClient(context).register(request).execute();
            // An unsuccessful answer keeps its HTTP status and message as the error, so a 500
            // becomes failure with code 500.
            if (!response.isSuccessful()) {
                return new RegisterDeviceResponseDto("failure", new Error(response.code, response.message));
            }
            RegisterDeviceResponseDto dto = new Gson().fromJson(response.body, RegisterDeviceResponseDto.class);
            // Gson gives null for an empty body, which is reported as failure with code -1.
            return dto != null ? dto : new RegisterDeviceResponseDto("failure", new Error(-1, "empty answer"));
        } catch (IOException | RuntimeException e) {
            return new RegisterDeviceResponseDto("failure", new Error(-1, String.valueOf(e.getMessage())));
        }
    }
}
