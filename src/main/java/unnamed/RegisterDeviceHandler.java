/*
 * Handles device registration as a RequestStore. createRequest builds the request DTO, execute
 * sends it through a new RegistrationWebClient, and processResponse passes the reply to a new
 * RegisterDeviceResponseHandler. The generic DTOs are cast to the registration types, so passing
 * any other DTO type throws ClassCastException.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.RegisterDeviceRequestDto;
import com.ixtanex.messaging.web.dto.RegisterDeviceResponseDto;
import com.ixtanex.messaging.web.dto.RequestDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

public class RegisterDeviceHandler implements RequestStore {

    @Override
    public ResponseDto execute(Context context, RequestDto requestDto) {
        return this.sendRegistration(context, (RegisterDeviceRequestDto) requestDto);
    }

    @Override
    public boolean processResponse(Context context, long timestamp, ResponseDto responseDto) {
        return this.handleResponse(context, timestamp, (RegisterDeviceResponseDto) responseDto);
    }

    @Override
    public RegisterDeviceRequestDto createRequest(Context context, long timestamp) {
        // Each call builds a new RegisterDeviceRequestBuilder for the given context and stamps the
        // request with timestamp.
        return (RegisterDeviceRequestDto) new RegisterDeviceRequestBuilder(context).build(timestamp);
    }

    public boolean handleResponse(Context context, long timestamp, RegisterDeviceResponseDto registerDeviceResponseDto) {
        // The boolean result comes straight from the response handler.
        return new RegisterDeviceResponseHandler().handle(timestamp, registerDeviceResponseDto, context);
    }

    public RegisterDeviceResponseDto sendRegistration(Context context, RegisterDeviceRequestDto registerDeviceRequestDto) {
        return (RegisterDeviceResponseDto) new RegistrationWebClient().send(context, registerDeviceRequestDto);
    }
}
