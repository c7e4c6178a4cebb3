package com.ixtanex.messaging.web.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;

import unnamed.FcmLogger;
import unnamed.FcmMessageHandler;
import unnamed.MessageFormatter;

public class FcmClientService extends FirebaseMessagingService {

  public FcmMessageHandler messageHandler;

  @Override
  public void q() {
    FcmLogger.debugMessage("FcmClientService", "onDeletedMessages");
    // Forwarded unchanged; this class keeps no message state of its own.
    messageHandler.onMessagesDeleted();
  }

  @Override
  public void r(d message) {
    FcmLogger.debugMessage("FcmClientService",
      "onMessageReceived: " + MessageFormatter.describe(message));
      messageHandler.onMessage(message);
  }

  @Override
  public void t(String token) {
    // The token itself is a credential and is not written to the log.
    FcmLogger.debugMessage("FcmClientService", "onNewToken");
    messageHandler.onToken(token);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The handler is built only here, after the base setup. Every callback below dereferences it
    // without a null check, so none may run before onCreate.
    this.messageHandler = new FcmMessageHandler(this);
  }
}
