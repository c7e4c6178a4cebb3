/*
 * Authenticates the device as a RequestStore. createRequest builds the request from the stored FCM
 * token, and execute runs the subclass's call and maps the HTTP outcome to a response.
 * processResponse keeps the returned server token and restarts the scheduled jobs. Subclasses
 * supply the call and the three response builders.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.AuthenticationRequestDto;
import com.ixtanex.messaging.web.dto.AuthenticationResponseDto;
import com.ixtanex.messaging.web.dto.Error;
import com.ixtanex.messaging.web.dto.RequestDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

import java.io.IOException;

/**
 * Authentication with the messaging server: the FCM token is sent, the server answers with the
 * device's server token in X-Auth-Token; it is kept and the jobs waiting for it are resumed.
 */
public abstract class BaseRequestHandler implements RequestStore {

    public abstract ApiCall authenticate(MessagingClient client, RequestDto request);

    public abstract ResponseDto newFailureResponse(Error error);

    public abstract ResponseDto newUnauthorizedResponse();

    public abstract ResponseDto extractAuthResponse(ApiResponse response);

    @Override
    public RequestDto createRequest(Context context, long dataId) {
        String token = RegistrationManager.getToken(context);
        // Without a token yet, no request is built.
        return token == null ? null : new AuthenticationRequestDto(token);
    }

    @Override
    public ResponseDto execute(Context context, RequestDto request) {
        try {
            ApiResponse response = authenticate(new MessagingClient(context), request).execute();
            // The 401 check comes before isSuccessful, so an unauthorized answer gets its own
            // response instead of a generic failure.
            if (response.code == 401) {
                return newUnauthorizedResponse();
            }
            if (!response.isSuccessful()) {
                return newFailureResponse(new Error(response.code, response.message));
            }
            return extractAuthResponse(response);
        } catch (IOException e) {
            // A network failure becomes a failure with code -1; String.valueOf turns a null
            // message into "null".
            return newFailureResponse(new Error(-1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public boolean processResponse(Context context, long dataId, ResponseDto response) {
        if (!"success".equals(response.getResult())) {
            FcmLogger.warn("Authentication", "failed: " + response.getError());
            return false;
        }
        // The cast assumes every "success" response is an AuthenticationResponseDto. The token is
        // saved before restartJobs so that the resumed jobs can use it.
        ServerSettings.setServerToken(context, ((AuthenticationResponseDto) response).getAuthToken());
        JobScheduler2.getInstance(context).restartJobs();
        return true;
    }
}
