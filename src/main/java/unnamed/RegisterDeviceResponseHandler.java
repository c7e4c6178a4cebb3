package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.RegisterDeviceResponseDto;

/**
 * Takes the server's answer to a registration: on "success" the sent token is the registered one.
 */
public class RegisterDeviceResponseHandler {

    public boolean handle(long timestamp, RegisterDeviceResponseDto response, Context context) {
        if (response != null && "success".equals(response.getResult())) {
            RegistrationManager.setRegisteredToken(context, RegistrationManager.getToken(context));
            FcmLogger.info("RegisterDeviceResponseHandler", "registered");
            return true;
        }
        FcmLogger.warn("RegisterDeviceResponseHandler", "registration failed: " + (response != null ? response.getError() : null));
        return false;
    }
}
