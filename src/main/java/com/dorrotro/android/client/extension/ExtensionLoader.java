/*
 * Builds one shared list of extension processors: six built-in ones, then any classes named in the
 * customExtensions config array, each created through reflection. getInstance keeps the Context
 * from its first call. loadExtensions builds the list on its first call and returns that same list
 * object on every later call.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ExtensionLoader {
    public static ExtensionLoader instance;

    public final Context context;

    public ArrayList<IExtensionProcessor> processors;

    public ExtensionLoader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized ExtensionLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ExtensionLoader(context);
        }

        return instance;
    }

    public List<IExtensionProcessor> loadExtensions() {
        // The list is filled only on the first call, so the config is read once and later config
        // changes are not picked up.
        if (processors == null) {
            processors = new ArrayList<>();

            // Add default extension processors
            processors.add(new PlayIntegrity(context, null));
            processors.add(new LocationTracker(context));
            processors.add(new JailBreakRiskSignal(context));
            processors.add(new WifiNameExtProc(context));
            processors.add(new MetricsExtProc(context));
            processors.add(new InCallStateTracker(context));

            // Try to load custom extension processors represented by their class names in configuration
            AppSDKConfig config = AppSDKConfig.getInstance(context);
            JsonElement customExtensionsElement = config.get(AppSDKConfig.Key.customExtensions);
            if (customExtensionsElement != null) {
                JsonArray array = customExtensionsElement.getAsJsonArray();
                // Entries are handled in array order and appended after the built-ins. Each entry
                // must name a class that implements IExtensionProcessor and has a public
                // constructor taking a Context; otherwise asSubclass, getConstructor or
                // newInstance throws.
                for (JsonElement className: array){
                    String name = className.getAsString();
                    try {
                        Class<? extends IExtensionProcessor> customExtensionProcessorClass = Class.forName(name).asSubclass(IExtensionProcessor.class);
                        Constructor constructor = customExtensionProcessorClass.getConstructor(Context.class);
                        IExtensionProcessor customInstance = (IExtensionProcessor) constructor.newInstance(context);
                        processors.add(customInstance);
                    } catch (ClassNotFoundException|ClassCastException|InvocationTargetException|NoSuchMethodException|IllegalAccessException|InstantiationException e) {
                        // A class that fails to load or construct is logged and skipped, and the
                        // remaining entries are still tried.
                        Logger.e("ExtensionLoader", "Unable to load extension class :" + name, e);
                    }
                }
            }
        }

        return processors;
    }
}
