/*
 * Routes ASM requests to one of several communication clients keyed by destination type: LOCAL,
 * INTENT or SERVICE. The constructor reads the remote-ASM flag, then forces it off when the client
 * order has a REMOTE entry and any intent or AIDL UAF client modules are found.
 * getServiceModuleList builds "TYPE/name" endpoint ids and fills servicesByName. sendRequest uses
 * that map to redirect most SERVICE requests to the matching INTENT module, so the list must be
 * built before those requests are sent.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.garletra.android.framework.service.Mfac;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.commlib.UafAidlCommClient;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClient;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ASMCommunicationClientProxy implements ICommunicationClient
{
        /**
         * Keyed by ASMDestinationType values; sendRequest picks a client by the part of the
         * endpoint id before "/".
         */
        private final Map clients;
	/**
	 * Maps the first comma-separated field of a module name to the full INTENT module name; it is
	 * cleared and rebuilt on each getServiceModuleList call.
	 */
	private final HashMap servicesByName = new HashMap();
	private boolean useRemoteAsm;

	public interface ASMDestinationType
	{
		public static final String ASM_SERVICE = "SERVICE";
		public static final String ASM_INTENT = "INTENT";
		public static final String ASM_LOCAL = "LOCAL";
	}

	public ASMCommunicationClientProxy(Map<String, ICommunicationClient> clientsMap)
	{
            useRemoteAsm = Mfac.Instance().getConfig().get(AppSDKConfig.Key.useRemoteASM).getAsBoolean();
	    clients = clientsMap;
            JsonArray order = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();
            // Only the first REMOTE entry is checked; the loop breaks after it whatever the
            // outcome.
            for (JsonElement order1 : order) {
                if (order1.getAsString().equalsIgnoreCase("REMOTE")) {
                    UafIntentCommClient iclient = new UafIntentCommClient(Mfac.Instance().getContext(), null);
                    String[] intentServices = iclient.getServiceModuleList(null);
                    UafAidlCommClient aclient = new UafAidlCommClient(Mfac.Instance().getContext());
                    String[] aidlServices = aclient.getServiceModuleList(null);
                    if (intentServices.length > 0 || aidlServices.length > 0) {
                        useRemoteAsm = false;
                    }
                    break;
                }
            }
	}

	@Override
	public String[] getServiceModuleList(String authenticatorType)
	{
		Set s = clients.entrySet();
		Iterator it = s.iterator();
		ArrayList<String> list = new ArrayList();
		String[] intentModules = null, serviceModules = null;

		servicesByName.clear();

		while (it.hasNext())
		{
			Map.Entry m = (Map.Entry) it.next();
			String id = (String)m.getKey();
			ICommunicationClient client = (ICommunicationClient)m.getValue();

			// The LOCAL client is always queried; INTENT and SERVICE clients are queried only when
			// useRemoteAsm is true.
			if (id.equals(ASMDestinationType.ASM_LOCAL) || useRemoteAsm) {
				String[] modules = client.getServiceModuleList("ASM");
				if (modules != null && modules.length != 0)
				{
					switch (id) {
					case ASMDestinationType.ASM_SERVICE:
						serviceModules = modules;
						break;
					case ASMDestinationType.ASM_INTENT:
						intentModules = modules;
						// falls through: intent modules are listed like local ones
					case ASMDestinationType.ASM_LOCAL:
						for (String mname : modules) {
							list.add(id + "/" +  mname);
						}
						break;
					}
				}
			}
		}

		// SERVICE entries need modules from both the INTENT and the SERVICE client; without both,
		// only LOCAL and INTENT entries are returned.
		if (intentModules == null || serviceModules == null)
		{
			// We don't have some of the modules needed for remote ASM
			// Don't return SERVICE entries
			return list.toArray(new String[0]);
		}

		for (String intentServiceName : intentModules)
		{
			// For example, intent module "abc,1" and service module "abc,2" both key on "abc".
			// servicesByName then gets "abc" -> "abc,1", and "SERVICE/abc,2" is listed.
			String s1 = intentServiceName.split(",")[0];

			for (String serviceName : serviceModules)
			{
				String s2 = serviceName.split(",")[0];
				if (s1.equals(s2))
				{
					servicesByName.put(s2, intentServiceName);
					list.add(ASMDestinationType.ASM_SERVICE + "/" +  serviceName);
				}
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public long sendRequest(String endpointId, String apiId, Object options, ICommunicationClientResponse responseReceiver)
	{
		// Expects a "DEST/name" id as built by getServiceModuleList.
		String[] res = endpointId.split("/");
		String dest = res[0];
		String name = res[1];
		ICommunicationClient client = null;
		// SERVICE requests other than "GetInfo" and "Dereg" are redirected to the
		// INTENT client.
		if (res[0].equals(ASMDestinationType.ASM_SERVICE) && (!apiId.contains("GetInfo") && !apiId.contains("Dereg")))
		{
			dest = ASMDestinationType.ASM_INTENT;
			// If this module was never paired in servicesByName, the name passed on becomes null.
			name = (String) servicesByName.get(name.split(",")[0]);
		}

		client = (ICommunicationClient)clients.get(dest);

		return client.sendRequest(name, apiId, options, responseReceiver);
	}

	@Override
	public void removeRequest(long requestId)
	{
	}

	@Override
	public void postRequest(String areaId, String interfaceId, Object options)
	{
	}

	@Override
	public void waitForResponse(long requestId)
	{
	}
}
