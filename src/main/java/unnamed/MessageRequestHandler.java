package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.Error;
import com.ixtanex.messaging.web.dto.RequestDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

import java.io.IOException;

/**
 * Sends one request to the messaging server; a 2xx answer is a success, any other a failure
 * carrying the HTTP status.
 */
public abstract class MessageRequestHandler {

    public abstract ResponseDto createFailureResponse(Error error);

    public abstract ResponseDto createSuccessResponse();

    public abstract ApiCall execute(MessagingClient client, RequestDto request);

    public ResponseDto send(Context context, RequestDto request) {
        try {
            ApiResponse response = execute(new MessagingClient(context), request).execute();
            return response.isSuccessful() ? createSuccessResponse() : createFailureResponse(new Error(response.code, response.message));
        } catch (IOException e) {
            return createFailureResponse(new Error(-1, String.valueOf(e.getMessage())));
        }
    }
}
