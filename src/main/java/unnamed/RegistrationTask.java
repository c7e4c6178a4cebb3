/*
 * Runs a registration in the background through the SDK and reports the outcome to a callback.
 * doInBackground first builds the extensions map with buildExtensions, which calls
 * buildFilterChainExtension to create the authenticator filter entry, and then passes that map to
 * the SDK register call. A roaming authenticator can lead to a request for a credential name, and
 * any other success is reported as SUCCESS. The activity proxy is finished after every attempt.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.IAppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.R;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.BaseTask;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.util.HashMap;
import java.util.Iterator;

public class RegistrationTask extends BaseTask<ActivityProxy>
{
	public final IAppSDKPlus sdk;
	public final SessionData session;
	public final RegistrationFragmentRequest listener;
	public final RegistrationCallback callback;
	public final RegistrationOptions options;
	public final HashMap extras;

	public RegistrationTask(SessionData session, IAppSDKPlus sdkPlus, RegistrationFragmentRequest listener, final RegistrationCallback callback, RegistrationOptions options, HashMap extras,
							RegistrationExtras registrationExtras)
	{
		this.sdk = sdkPlus;
		this.session = session;
		this.listener = listener;
		this.callback = callback;
		this.options = options;
		// A null extras map becomes an empty one, so later reads of extras never need a null
		// check.
		this.extras = extras == null ? new HashMap() : extras;
	}

	public final JsonObject buildFilterChainExtension()
	{
		JsonArray array = new JsonArray();
		JsonObject jData = new JsonObject();
		JsonObject jExt = new JsonObject();
		// The id set here may be replaced below: with both criteria and an attachment, the id is
		// the webauthn filter id. With neither, no id is set and data is "{}".
		if(null!=options.criteria)
		{
			array.add(options.criteria);
			jData.add("criteria", array);		
			jExt.addProperty("id", "dorrotro.AuthenticatorFilterChain");
		}
		if(options.hasAuthenticatorAttachment())
		{
			array = new JsonArray();
			array.add(options.authenticatorAttachment);
			jData.add("authenticatorAttachment", array);	
			jExt.addProperty("id", "dorrotro.webauthnAuthenticatorFilter");
		}
		// Data is stored as a JSON string rather than a nested object, for example
		// {"criteria":[...]} rendered as text.
		jExt.addProperty("data", jData.toString());
        jExt.addProperty("fail_if_unknown", false);
		return jExt;
	}
	
	// Copies the extras and makes sure the "extensions" entry carries the authenticator filter extension
	public final HashMap buildExtensions()
	{
		boolean filterChainExt = false;
		JsonArray array = new JsonArray();
		HashMap result = new HashMap();
		
		// With no extras, the result holds only an extensions array containing the single filter
		// extension.
		if(this.extras.isEmpty())
		{
			array.add(buildFilterChainExtension());
			result.put("extensions", array.toString());
			return result;
		}

		for (Object obj: this.extras.keySet()) {
			String value = null;
			// Every extras key and value is cast to String, so any other type fails here with a
			// ClassCastException.
			if(((String)obj).equals("extensions"))
			{
				String jsonExt = (String)this.extras.get("extensions");
				if(null!=jsonExt)
				{
					JsonArray jArray = (JsonArray) JsonParser.parseString(jsonExt);
					int size = jArray.size();	
					for(int i=0; i<size; i++)
					{
						String id = jArray.get(i).getAsJsonObject().get("id").getAsString();
						if(null!=id && id.equals("dorrotro.AuthenticatorFilterChain"))
						{
							// Each entry whose id is the filter chain id is replaced by a freshly
							// built extension. Other entries are copied unchanged, and their order
							// is kept.
							jArray.set(i, buildFilterChainExtension());
							filterChainExt = true;
						}
						array.add(jArray.get(i));
					}

					if(!filterChainExt)
					{
						JsonObject jExt = buildFilterChainExtension();
						array.add(jExt);
						filterChainExt = true;
					}
				}
				// If the stored extensions value is null, this puts "[]". The check after the loop
				// then overwrites it with an array holding the new extension.
				value = array.toString();
			}

			else
			{
				value = (String)this.extras.get(obj);
			}
			result.put(obj, value);
		}
		// This covers extras that had no extensions key at all, so the result always carries the
		// filter extension.
		if(!filterChainExt)
		{
			array.add(buildFilterChainExtension());
			result.put("extensions", array.toString());
		}
		return result;
	}

	@Override
	public void handleException(RuntimeException ex, ActivityProxy... params) {
		final ActivityProxy proxy = params[0];
		AppSDKException nnlEx = new AppSDKException(ResultType.FAILURE, ex);
		// Any runtime exception is reported as FAILURE, together with that result type's
		// registration error message.
		callback.onResult(nnlEx.getResultType(), nnlEx.getResultType().getRegErrorMessage(proxy.getApplicationContext()));
	}

	@Override
	public void doInBackground(ActivityProxy... params) {
		final ActivityProxy proxy = params[0];
		try {
			if (params.length == 0 || !proxy.hasActivity()) {
				throw new AppSDKException(ResultType.FAILURE, "Activity does not provided");
			}
			AuthenticationData ads = sdk.register(proxy, session, buildExtensions());
			// The credential name request happens only for a non-platform authenticator, and only
			// when the extras flag is exactly the string "true".
			if(!ads.isPlatformAuthenticator && "true".equals(extras.get("AskSecurityKeyCredentialName")))
			{
				JsonArray authResults = ads.additionalInfo.get("authenticatorsResult").getAsJsonArray();
				Iterator it = authResults.iterator();
				String uvpaaHandle = null;
				String friendlyName = null;
				// Only the first authenticator result is used. If the array is empty, both handle
				// and name are passed as null.
				if(it.hasNext())
				{
					JsonElement innerJe = (JsonElement)it.next();
					uvpaaHandle = innerJe.getAsJsonObject().get("handle").getAsString();
					if(innerJe.getAsJsonObject().has("authenticatorName"))
						friendlyName = innerJe.getAsJsonObject().get("authenticatorName").getAsString();
					else
						friendlyName = UiConfig.getText(proxy.getApplicationContext(), UIConfigTags.LEVELS_FIDO_VIEW, "register_security_key_title", R.string.nnl_register_security_key_title);
				}
				callback.requestCredentialName(uvpaaHandle, friendlyName);
			}
			else
			{
				callback.onResult(ResultType.SUCCESS, null);
			}
		} catch (AppSDKException ex) {
			callback.onResult(ex.getResultType(), ex.getResultType().getRegErrorMessage(proxy.getApplicationContext()));
		} finally {
			// This runs on success and after a caught AppSDKException, so the proxy is finished in
			// both cases.
			proxy.finish();
		}
	}
}
