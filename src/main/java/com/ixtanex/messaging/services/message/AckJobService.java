/*
 * Hands StoreJobService a new MessageAckHandler from each getStore call, never a shared instance.
 */
package com.ixtanex.messaging.services.message;

import unnamed.MessageAckHandler;
import unnamed.RequestStore;
import unnamed.StoreJobService;

public class AckJobService extends StoreJobService {

    @Override
    public RequestStore getStore() {
        return new MessageAckHandler();
    }
}
