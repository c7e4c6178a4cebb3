package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.RequestDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

/**
 * One kind of messaging-server request: builds it, sends it and handles the answer.
 */
public interface RequestStore {

    /** The request to send, stamped with the given time; null when there is nothing to send. */
    RequestDto createRequest(Context context, long timestamp);

    ResponseDto execute(Context context, RequestDto requestDto);

    /** True when the answer was taken (nothing left to retry). */
    boolean processResponse(Context context, long timestamp, ResponseDto responseDto);

    /**
     * Runs one request of a store through to its handled answer.
     */
    class Waiter {
        public final RequestStore store;

        public Waiter(RequestStore store) {
            this.store = store;
        }

        public boolean await(Context context, long timestamp) {
            RequestDto request = store.createRequest(context, timestamp);
            if (request == null) {
                FcmLogger.debugMessage("RequestStore", "nothing to send");
                return true;
            }
            return store.processResponse(context, timestamp, store.execute(context, request));
        }
    }
}
