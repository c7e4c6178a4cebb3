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
        Task<String> lastTask = FirebaseMessaging.getInstance().getToken();

        // fetchToken returns at once. The callback runs later, when the task completes.
        lastTask.addOnCompleteListener(task -> onTokenComplete(tokenCallback, task));

    }

    public static void onTokenComplete(TokenCallback tokenCallback, Task task) {

        // When o() is true the callback gets k() as the token. Otherwise it gets j() as the error.
        if (task.isSuccessful()) {
            String tokenResult = (String) task.getResult();
            tokenCallback.onSuccess(tokenResult);
        } else {
            tokenCallback.onError(task.getException());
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

    public static String describeMessage(com.google.firebase.messaging.RemoteMessage msg) {
        // Output starts with a space, and j() appears only when non-null. Nothing separates the
        // TTL from data, e.g. " PR=HIGH/NORMAL, TTL=60data=[...]".
        StringBuilder s = new StringBuilder().append(" ");
        if (msg.getMessageId() != null) {
            s.append(msg.getMessageId()).append(", ");
        }
        return s.append("PR=")
                .append(priorityName(msg.getOriginalPriority()))
                .append("/")
                .append(priorityName(msg.getPriority()))
                .append(", ")
                .append("TTL=")
                .append(msg.getTtl())
                .append("data=[")
                .append(DeviceCapabilityChecker.formatData(msg.getData()))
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
