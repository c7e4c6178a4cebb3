/*
 * Turns an authentication request into a client call and maps the client's response to an
 * AuthenticationResponseDto, where a present X-Auth-Token header means success and anything else
 * means an unauthorized failure.
 */
package unnamed;

import com.ixtanex.messaging.web.dto.AuthenticationRequestDto;
import com.ixtanex.messaging.web.dto.AuthenticationResponseDto;
import com.ixtanex.messaging.web.dto.RequestDto;

public class AuthenticationHandler extends BaseRequestHandler {

    @Override
    public ApiCall authenticate(MessagingClient client, RequestDto request) {
        // The cast throws ClassCastException if a request of any other DTO type reaches this
        // handler.
        AuthenticationRequestDto authRequest = (AuthenticationRequestDto) request;
        return performAuthentication(client, authRequest);
    }

    @Override
    public AuthenticationResponseDto newFailureResponse(com.ixtanex.messaging.web.dto.Error error) {
        return new AuthenticationResponseDto("failure", error);
    }

    @Override
    public AuthenticationResponseDto newUnauthorizedResponse() {
        com.ixtanex.messaging.web.dto.Error authError = new com.ixtanex.messaging.web.dto.Error(ErrorCode.UNAUTHORIZED);
        return new AuthenticationResponseDto("failure", authError);
    }


    @Override
    public AuthenticationResponseDto extractAuthResponse(final ApiResponse response) {
        // Both a null response and a response without the token header produce the same
        // UNAUTHORIZED failure, so this method never returns null.
        AuthenticationResponseDto authResponse = null;

        if (response != null) {
            String token = response.getHeader("X-Auth-Token");
            if (token != null) {
                // Here the constructor takes the token and a status string, unlike the
                // status-and-error form used for failures.
                authResponse = new AuthenticationResponseDto(token, "success");
            } else {
                com.ixtanex.messaging.web.dto.Error authError = new com.ixtanex.messaging.web.dto.Error(ErrorCode.UNAUTHORIZED);
                authResponse = new AuthenticationResponseDto("failure", authError);
            }
        } else {
            com.ixtanex.messaging.web.dto.Error authError = new com.ixtanex.messaging.web.dto.Error(ErrorCode.UNAUTHORIZED);
            authResponse = new AuthenticationResponseDto("failure", authError);
        }
        return authResponse;
    }

    /**
     * The ApiCall returned by the client passes unchanged back through authenticate.
     */
    public ApiCall performAuthentication(final MessagingClient client, AuthenticationRequestDto authRequest) {
        return client.authenticate(authRequest);
    }
}
