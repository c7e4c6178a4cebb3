/*
 * Launches a UAF client activity for each protocol message with startActivityForResult; the reply
 * arrives in the activity's onActivityResult. A singleton keeps the context and package name set
 * by init. processUAFMessage targets either an explicit component from the intent's extras or the
 * first activity that resolves for the stored package. startClient then sets the action and type
 * and maps launch failures to Outcome values.
 */
package com.dorrotro.android.uaf.framework.agent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;
import java.util.Random;

/**
 * Usage:<br>
 * {@link #processUAFMessage(Activity, Intent)} should be called for each UAF protocol message.
 * When the operation is finished, {@link Activity#onActivityResult(int, int, Intent)} of 'activity' will be called
 */
public class UafAppSdkIntent
{
    private String packageName = null;
    private Context context = null;

    private static UafAppSdkIntent instance = null;

    public Outcome init(Context context, Handler receiver, String packageName)
    {
	// The context is stored before the null check, so a null call also clears it.
	this.context = context;
	if (context == null) {
	    return Outcome.FAILURE;
	}
	this.packageName = packageName;
	// The receiver is optional and is signalled at once, since there is no binding to wait for.
	if (receiver != null) {
	    receiver.sendEmptyMessage(0);
	}
	return Outcome.SUCCESS;
    }
    
    /**
     * Sets only the context and leaves any stored package name unchanged.
     */
    public void init(Context context) {
    	this.context = context;
    }

    public static UafAppSdkIntent instance()
    {
        if (instance == null) {
                instance = new UafAppSdkIntent();
        }
        return instance;
    }

    private Outcome startClient(Activity activity, Intent intent)
    {
	Outcome result = Outcome.SUCCESS;
	// nextInt(0x7FFF) yields 0 to 32766, so the request code falls between 1 and 32767.
	int requestCode = new Random().nextInt(0x7FFF) + 1;
	Logger.i(UafAppSdkIntent.class.getSimpleName(), "startUAFClientActivity with requestCode " + requestCode);

	intent.setAction("org.braderix.intent.FIDO_OPERATION");
	intent.setType("application/fido.uaf_client+json");
	try {
	    activity.startActivityForResult(intent, requestCode);
	} catch (ActivityNotFoundException e) {
	    Logger.w(UafAppSdkIntent.class.getSimpleName(), "Uaf client activity not found", e);
	    // Clearing the package makes later lookups return NOT_INSTALLED until init sets it again.
	    packageName = null;
	    result = Outcome.NOT_INSTALLED;
	} catch (RuntimeException e) {
	    Logger.w(UafAppSdkIntent.class.getSimpleName(), "Failed to start uaf client activity", e);
	    packageName = null;
	    result = Outcome.NOT_COMPATIBLE;
	}
	return result;
    }

    public Outcome processUAFMessage(Activity activity, Intent intent)
    {
	// A component in this extra skips the package lookup entirely.
	ComponentName explicitComponentName = (ComponentName) intent.getParcelableExtra("ExplicitComponentName");
	if (explicitComponentName != null)
        {
            intent.setComponent(explicitComponentName);
        }
        else
        {
	    // Needs a context from an earlier init call.
	    PackageManager pm = context.getPackageManager();

	    Intent i = new Intent();
		i.setPackage(packageName);
		if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) == null || AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() == null) {
		    i.setType("application/fido.uaf_client+json");
		}

		List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER);
		// The query runs before the null-package check, but either condition yields NOT_INSTALLED.
		if (list.isEmpty() || packageName == null) {
		    return Outcome.NOT_INSTALLED;
		}
		// When several activities match, the first one in the list is used.
		intent.setComponent(new ComponentName(list.get(0).activityInfo.applicationInfo.packageName, list.get(0).activityInfo.name));
        }

	return startClient(activity, intent);
    }
}
