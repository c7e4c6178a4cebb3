/*
 * Adapts the generic RequestStore steps to message acknowledgements. createRequest loads the ack
 * request for a message id from DeliveryStore, execute sends it through AckMessageHandler, and
 * processResponse passes the reply with that id to AckResponseHandler.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.AckMessageRequestDto;
import com.ixtanex.messaging.web.dto.AckMessageResponseDto;
import com.ixtanex.messaging.web.dto.RequestDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

public class MessageAckHandler implements RequestStore {
    @Override
    public ResponseDto execute(Context context, RequestDto requestDto) {
        return executeAck(context, (AckMessageRequestDto) requestDto);
    }

    @Override
    public boolean processResponse(Context context, long messageId, ResponseDto responseDto) {
        return validateAckResponse(context, messageId, (AckMessageResponseDto) responseDto);
    }

    @Override
    public AckMessageRequestDto createRequest(Context context, long messageId) {
        return new DeliveryStore(context).findById(messageId);
    }

    public boolean validateAckResponse(Context context, long messageId, AckMessageResponseDto ackMessageResponseDto) {
        return new AckResponseHandler().handleAckResponse(messageId, ackMessageResponseDto, context);
    }

    public AckMessageResponseDto executeAck(Context context, AckMessageRequestDto ackMessageRequestDto) {
        return (AckMessageResponseDto) new AckMessageHandler().send(context, ackMessageRequestDto);
    }
}
