/*
 * Fans out operation results to every IOperationResultListener held in one static list. The list
 * is shared by the whole process and guarded by synchronizing on the list itself. The first
 * getInstance call builds the singleton, whose constructor registers UserDataCache, and other
 * listeners join or leave through addInstance and removeInstance. Each callback runs while the
 * lock is held, so a listener must not add or remove listeners from inside a callback: the
 * ArrayList iterator would throw ConcurrentModificationException.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class OperationResultListener implements IOperationResultListener {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    public static volatile OperationResultListener instance;
    public static final ArrayList listeners = new ArrayList();

    public enum ListenerOperationType {
        REG,
        AUTH,
        LIST_REG,
        DELETE_REG,
        RENAME_REG
    }

    /**
     * Each constant's value is the string key used in result maps.
     */
    public enum OperationMapKeys {
        AUTH_METHOD("authMethod"),
        USER_NAME("username"),
        ADDITIONAL_INFO("additionalInfo"),
        REGISTRATIONS("registrations"),
        AUTHENTICATION_DATA("authenticationData"),
        PROTOCOL_TYPE("protocolType");

        public final String value;

        OperationMapKeys(String value) {
            this.value = value;
        }
    }

    /**
     * Every construction registers the UserDataCache again. getInstance constructs only once, so
     * going through it registers the cache once.
     */
    public OperationResultListener(Context context) {
        addInstance(UserDataCache.getInstance(context));
    }

    public static void addInstance(IOperationResultListener instance) {
        synchronized (listeners) {
            listeners.add(instance);
        }
    }

    /**
     * Builds a one-entry map, for example USER_NAME with "x" gives {"username": "x"}.
     */
    public static HashMap<String, Object> createHashMapWithResultData(OperationMapKeys key, Object data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key.value, data);
        return map;
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static OperationResultListener getInstance(Context context) {
        if (instance == null) {
            synchronized (OperationResultListener.class) {
                if (instance == null) {
                    instance = new OperationResultListener(context);
                }
            }
        }

        return instance;
    }

    public static void removeInstance(IOperationResultListener instance) {
        synchronized (listeners) {
            listeners.remove(instance);
        }
    }

    @Override
    public void onComplete(ListenerOperationType operationType, OperationData operationData, HashMap<String, String> extras) {
        synchronized (listeners) {
            // Listeners are called in registration order on the caller's thread. An exception from
            // one listener skips the ones after it.
            for (IOperationResultListener instance : (ArrayList<IOperationResultListener>) listeners) {
                instance.onComplete(operationType, operationData, extras);
            }
        }
    }

    @Override
    public void onFailure(ListenerOperationType operationType, RuntimeException e, HashMap<String, String> extras) {
        synchronized (listeners) {
            for (IOperationResultListener instance : (ArrayList<IOperationResultListener>) listeners) {
                instance.onFailure(operationType, e, extras);
            }
        }
    }

  @Override
  public void onSessionDataUpdated(SessionData sessionData) {
      synchronized (listeners) {
          for(IOperationResultListener instance : (ArrayList<IOperationResultListener>) listeners) {
              instance.onSessionDataUpdated(sessionData);
          }
      }
  }

}
