/*
 * Holds the request parameters passed to the FIDO agent and converts them to and from JSON with
 * Gson. The four-argument constructor fills the server fields and falls back to the JSON server
 * adapter when none is given, and the ServerConfig constructor feeds that one. deserialize and
 * serialize each build a Gson with an adapter for SessionData2, so session data appears in JSON as
 * a flat object of string pairs rather than the object's own fields.
 */
package com.dorrotro.android.client.fidoagentapi.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.fidoagentapi.Extension;
import com.dorrotro.android.client.fidoagentapi.IAppSDKPlus;
import com.dorrotro.android.client.fidoagentapi.ServerConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.SessionData2;

public class AppSdkPlusJson
{
	@Expose public List<String> sessionKeys;
	@Expose public String transactionID;
	@Expose public String regServerURL;
	@Expose public String authServerURL;
	@Expose public String appIDUrl;
	
	@Expose public SessionData2 sessionData;
	@Expose public List<Extension> extensions;
	
	@Expose public IAppSDKPlus.ServerAdapter serverAdapter;
	@Expose public boolean sendDiscoveryInfo;
	@Expose public String method;
	@Expose public JSONObject jsonRegAuthrInfo;
	@Expose public HashMap<String, String> extras;

	public AppSdkPlusJson( String regServerURL, String authServerURL, IAppSDKPlus.ServerAdapter serverAdapter, boolean sendDiscoveryInfo)
	{
		this.regServerURL = regServerURL;
		this.authServerURL = authServerURL;
		this.serverAdapter = serverAdapter;
		this.sendDiscoveryInfo = sendDiscoveryInfo;
		
		// The fallback only runs on construction, so after this constructor serverAdapter is never
		// null.
		if( serverAdapter == null)
			this.serverAdapter = IAppSDKPlus.ServerAdapter.JSON;
	}
	
	public AppSdkPlusJson( ServerConfig serverConfig)
	{
		this( serverConfig.endpoint, serverConfig.clientId, serverConfig.serverAdapter, serverConfig.sslEnabled);
	}

	// this method replaces deserialization of SessionData2 object by deserialization of its HashMap
	public static AppSdkPlusJson deserialize( String json)
	{
		// SessionData2 would be serialized into object and we need a HashMap.
		JsonDeserializer<SessionData2> rfDeserializer = (json1, typeOfT, context) -> {
			Gson gson = new Gson();
			// The raw HashMap class carries no element types, so a JSON value that is not a string
			// arrives as a Double or nested map despite the declared String type.
			HashMap<String, String> mapData = gson.fromJson(json1, HashMap.class);

			SessionData2 sessionData = new SessionData2();
			sessionData.setData(mapData);
			return sessionData;
		};

		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(SessionData2.class, rfDeserializer);

		// Gson creates the object without running either constructor, so a JSON text lacking
		// serverAdapter leaves it null; every other field is filled by default reflection.
		return builder.create().fromJson(json, AppSdkPlusJson.class);
	}
	
	public String serialize()
	{
		//The following code replaces serialization of SessionData2 object by serialization of its HashMap
		JsonSerializer<SessionData2> rfSerializer = (sessionData, typeOfSrc, context) -> {
			Gson gson1 = new Gson();
			// Writing the data map as a JSON object, for example {"k":"v"}, keeps the output
			// readable by deserialize.
			return gson1.toJsonTree(sessionData.getDataMap(), HashMap.class);
		};
		
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(SessionData2.class, rfSerializer);
		
		return builder.create().toJson( this, AppSdkPlusJson.class);
	}

}
