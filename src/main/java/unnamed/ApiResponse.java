package unnamed;

import java.util.List;
import java.util.Map;

/**
 * The messaging server's HTTP answer: status, headers and body.
 */
public class ApiResponse {
    public final int code;
    public final String message;
    public final Map<String, List<String>> headers;
    public final String body;

    public ApiResponse(int code, String message, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code / 100 == 2;
    }

    /** The first value of the header (names compared without case), or null. */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
