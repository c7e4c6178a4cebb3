/*
 * Turns listener callbacks into OperationResult values and posts them to a ResultSink for
 * observers. Completion, failure and session updates each fill a different set of fields and leave
 * the rest null.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;

import unnamed.ResultSink;

public class OperationResultObserver implements IOperationResultListener {
    public final ResultSink liveData = new ResultSink();

    public ResultSink getLiveData(){ return liveData; }

    @Override public void onComplete(OperationResultListener.ListenerOperationType operationType, IOperationResultListener.OperationData operationData, HashMap<String, String> extras){
        liveData.postValue(new OperationResult(true,operationType,operationData, null, extras,null));
    }

    @Override public void onFailure(OperationResultListener.ListenerOperationType operationType, RuntimeException exception, HashMap<String, String> extras){
        liveData.postValue(new OperationResult(false,operationType, null, exception, extras,null));
    }

    @Override  public void onSessionDataUpdated(SessionData sessionData){
        // Session updates are posted as successes with no operation type. Consumers tell them
        // apart by the non-null sessionData.
        liveData.postValue(new OperationResult(true,null, null, null, null,sessionData));
    }
}
