/*
 * Handles message acknowledgement requests. execute narrows the generic request to
 * AckMessageRequestDto and passes it to the client's ackMessage, and the two response factories
 * mark results "success" or "failure", with the failure carrying the error.
 */
package unnamed;

import com.ixtanex.messaging.web.dto.AckMessageRequestDto;
import com.ixtanex.messaging.web.dto.AckMessageResponseDto;
import com.ixtanex.messaging.web.dto.RequestDto;

/**
 * A handler for acknowledging a message.
 */
public class AckMessageHandler extends MessageRequestHandler {

    @Override
    public AckMessageResponseDto createFailureResponse(com.ixtanex.messaging.web.dto.Error e) {
        return new AckMessageResponseDto("failure", e);
    }

    @Override
    public AckMessageResponseDto createSuccessResponse() {
        return new AckMessageResponseDto("success");
    }

    @Override
    public ApiCall execute(MessagingClient context, RequestDto input) {
        // Any other request type throws ClassCastException here.
        return process(context, (AckMessageRequestDto)input);
    }

    public ApiCall process(MessagingClient context, AckMessageRequestDto input) {
        return context.ackMessage(input);
    }
}
