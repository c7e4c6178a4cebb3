/*
 * Receives Firebase Cloud Messaging callbacks, logs a short debug line for each, and forwards each
 * callback to an FcmMessageHandler. The handler is created in onCreate, so the forwarding
 * callbacks rely on onCreate having run first.
 */
package com.ixtanex.messaging.web.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.FcmLogger;
import unnamed.FcmMessageHandler;
import unnamed.TokenCallbacks;

public class FcmClientService extends FirebaseMessagingService {

  public FcmMessageHandler messageHandler;

  @Override
  public void onDeletedMessages() {
    FcmLogger.debugMessage("FcmClientService", "onDeletedMessages");
    messageHandler.onDeletedMessages();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    FcmLogger.debugMessage("FcmClientService",
      "onMessageReceived: " + TokenCallbacks.describeMessage(message));
      messageHandler.onMessageReceived(message);
  }

  @Override
  public void onNewToken(String token) {
    // The token itself is a credential and is not written to the log.
    FcmLogger.debugMessage("FcmClientService", "onNewToken");
    messageHandler.onNewToken(token);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Built after super.onCreate() with this service as its argument; until then messageHandler is
    // null.
    this.messageHandler = new FcmMessageHandler(this);
  }
}
