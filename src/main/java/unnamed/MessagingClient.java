/*
 * Builds one ApiCall per messaging-server operation, tagged with an operation label and carrying
 * the request DTO and the context. Nothing is sent until the returned call is executed, as
 * MessageRequestHandler.send does.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.AckMessageRequestDto;
import com.ixtanex.messaging.web.dto.AuthenticationRequestDto;
import com.ixtanex.messaging.web.dto.PingRequestDto;
import com.ixtanex.messaging.web.dto.RegisterDeviceRequestDto;

/**
 * The messaging server's calls.
 */
public class MessagingClient {
    private final Context context;

    public MessagingClient(Context context) {
        this.context = context;
    }

    public ApiCall authenticate(AuthenticationRequestDto request) {
        return new ApiCall(context, "authenticate", request);
    }

    public ApiCall register(RegisterDeviceRequestDto request) {
        return new ApiCall(context, "register", request);
    }

    public ApiCall ackMessage(AckMessageRequestDto request) {
        return new ApiCall(context, "ack", request);
    }

    public ApiCall ping(PingRequestDto request) {
        return new ApiCall(context, "ping", request);
    }
}
