/*
 * Moves incoming push events onto one background thread: each callback wraps its payload as a
 * typed message and enqueues it, and each successful enqueue submits a drain task to an executor
 * shared by all instances. The drain task polls until the queue is empty and dispatches by message
 * type, re-registering with a new token, passing received messages to MessageHandler2, and doing
 * nothing further for deleted-message notices.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FcmMessageHandler {
    public Context context;
    /**
     * Static single-thread executor, so at most one drain task runs at a time across all
     * instances.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();

    public class MessageHandlerRunnable implements Runnable {
        public MessageHandlerRunnable() {
        }

        @Override
        public void run() {
            // Several drain tasks can be submitted for one batch of messages; whichever runs first
            // empties the queue, and the later ones find it empty and exit at once.
            while (FcmMessageHandler.this.messageQueue.size() > 0) {
                try {
                    TypedMessage typedMessage = (TypedMessage) FcmMessageHandler.this.messageQueue.poll(1000L, TimeUnit.MILLISECONDS);
                    if (typedMessage != null) {
                        FcmMessageHandler.this.handleMessage(typedMessage);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop keeps going while messages remain.
                    FcmLogger.errorWithThrowable("FcmMessageHandler", "MessageHandlerRunnable.run: " + e.getMessage(), e);
                }
            }
        }
    }

    public FcmMessageHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public final synchronized void enqueue(TypedMessage typedMessage) {
        // The no-argument LinkedBlockingQueue makes offer fail only when its capacity is reached;
        // the message is then dropped with a log line and no task is submitted.
        if (this.messageQueue.offer(typedMessage)) {
            executor.execute(new MessageHandlerRunnable());
        } else {
            FcmLogger.debugMessage("FcmMessageHandler", "Message queue is full");
        }
    }

    public final void handleMessage(TypedMessage typedMessage) {
        if (typedMessage != null) {
            FcmLogger.debugMessage("FcmMessageHandler", "MessageHandlerRunnable.handleMessage: " + typedMessage.toString());
            switch (typedMessage.type) {
                case NEW_TOKEN:
                    RegistrationManager.reregister(this.context, ((NewTokenMessage) typedMessage).token);
                    break;
                case MESSAGE:
                    MessageHandler2.handleMessage(this.context, ((ReceivedMessage) typedMessage).getMessage());
                    break;
                // Deleted-message notices are only logged above and get no further handling.
                case DELETED_MESSAGES:
                    break;
                default:
                    FcmLogger.debug("Unknown message type: " + typedMessage.type);
                    break;
            }
        }
    }

    public void onDeletedMessages() {
        FcmLogger.debugMessage("FcmMessageHandler", "onDeletedMessages: ");
        enqueue(new DeletedMessagesMessage());
    }

    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage message) {
        enqueue(new ReceivedMessage(message));
    }

    public void onNewToken(String token) {
        enqueue(new NewTokenMessage(token));
    }
}
