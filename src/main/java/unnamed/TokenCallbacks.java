package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public abstract class TokenCallbacks {

    /**
     * Requests the current FCM token and reports the outcome to the callback.
     *
     * @param tokenCallback receiver for the FCM token or the retrieval error
     */
    public static void fetchToken(TokenCallback tokenCallback) {
        Task<String> lastTask = FirebaseMessaging.n().q();

        // fetchToken returns at once. The callback runs later, when the task completes.
        lastTask.b(task -> onTokenComplete(tokenCallback, task));

    }

    public static void onTokenComplete(TokenCallback tokenCallback, Task task) {

        // When o() is true the callback gets k() as the token. Otherwise it gets j() as the error.
        if (task.o()) {
            String tokenResult = (String) task.k();
            tokenCallback.onSuccess(tokenResult);
        } else {
            tokenCallback.onError(task.j());
        }

    }

    public static String priorityName(int pri) {
        // 1 maps to HIGH, 2 to NORMAL, and any other value to UNKNOWN.
        switch (pri) {
            case 1:
                return "HIGH";
            case 2:
                return "NORMAL";
            default:
                return "UNKNOWN";
        }
    }

    public static String describeMessage(com.google.firebase.messaging.d msg) {
        // Output starts with a space, and j() appears only when non-null. Nothing separates the
        // TTL from data, e.g. " PR=HIGH/NORMAL, TTL=60data=[...]".
        StringBuilder s = new StringBuilder().append(" ");
        if (msg.j() != null) {
            s.append(msg.j()).append(", ");
        }
        return s.append("PR=")
                .append(priorityName(msg.t()))
                .append("/")
                .append(priorityName(msg.k()))
                .append(", ")
                .append("TTL=")
                .append(msg.u())
                .append("data=[")
                .append(DeviceCapabilityChecker.formatData(msg.d()))
                .append("]")
                .toString();
    }

    /**
     * Receives the result of a token request.
     */
    public interface TokenCallback {
        /** Invoked when Firebase Messaging successfully returns the current FCM token. */
        void onSuccess(String token);

        /** Invoked when Firebase Messaging reports a retrieval failure. */
        void onError(Throwable throwable);
    }
}
