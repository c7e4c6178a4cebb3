/*
 * Hands StoreJobService a new PingHandler as its request store from each getStore call.
 */
package com.ixtanex.messaging.services.ping;

import unnamed.PingHandler;
import unnamed.RequestStore;
import unnamed.StoreJobService;

public class PingJobService extends StoreJobService {

    @Override
    public RequestStore getStore() {
        return new PingHandler();
    }
}
