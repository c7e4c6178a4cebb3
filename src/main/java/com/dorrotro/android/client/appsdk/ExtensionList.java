/*
 * Ordered list of Extension entries looked up by id; filling through addExtension keeps at most
 * one entry per id. The list starts empty, is built from a Gson array of objects carrying "id",
 * "data" and "fail_if_unknown", or is the caller's own list held by reference, so changes show on
 * both sides.
 */
package com.dorrotro.android.client.appsdk;

import com.dorrotro.android.client.fidoagentapi.Extension;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.extension.IExtensionList;

import java.util.ArrayList;
import java.util.List;

public class ExtensionList implements IExtensionList {
    public final List<Extension>	extensions;
    public static final String EXTENSION_ID_KEY = "id";
    public static final String EXTENSION_DATA_KEY = "data";
    public static final String EXTENSION_FAIL_IF_UNKNOWN_KEY = "fail_if_unknown";


    public ExtensionList() {
	extensions = new ArrayList<Extension>();
    }
    @Override
    public Extension getExtension(String id) {
	// The list constructor can store null; here that makes the lookup return null, while
	// addExtension has no such check.
	if (extensions != null){
	    for (Extension extension : extensions ) {
		// The first match in list order wins; a null id never matches.
		if (extension.getId().equals(id)) {
		    return extension;
		}
	    }
	}
	return null;
    }

    // Replaces any extension with the same id
    @Override
    public void addExtension(String id, String data, boolean failIfUnknown) {
	// Removing first keeps ids unique, and a re-added id moves to the end of the list.
	removeExtension(id);
	Extension extension = new Extension();
	extension.id = id;
	extension.data = data;
	extension.fail_if_unknown = failIfUnknown;
	extensions.add(extension);
    }

    @Override
    public List<Extension> getExtensions() {
	return extensions;
    }

    // Removes the first extension with the given id
    @Override
    public void removeExtension(String id) {
	if (extensions != null){
	    for (Extension extension : extensions ) {
		if (extension.getId().equals(id)) {
		    // Leaving the loop straight after remove avoids the ConcurrentModificationException
		    // that the for-each iterator would throw on its next step.
		    extensions.remove(extension);
		    break;
		}
	    }
	}
    }

    public ExtensionList(JsonArray array) {
	extensions = new ArrayList<Extension>();

	for (JsonElement element : array) {
	    // Every element must be an object with all three keys, since Gson's get returns null for a
	    // missing key; with duplicate ids the later element wins.
	    addExtension(element.getAsJsonObject().get(EXTENSION_ID_KEY).getAsString(), element.getAsJsonObject().get(EXTENSION_DATA_KEY).getAsString(), element.getAsJsonObject().get(EXTENSION_FAIL_IF_UNKNOWN_KEY).getAsBoolean());
	}

    }

    public ExtensionList(List<Extension> _extensions) {
	extensions = _extensions;
    }

}
