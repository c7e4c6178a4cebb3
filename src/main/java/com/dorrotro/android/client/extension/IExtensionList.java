package com.dorrotro.android.client.extension;

import com.dorrotro.android.client.fidoagentapi.Extension;

import java.util.List;

/**
 * The extensions that go with one FIDO message.
 */
public interface IExtensionList {
    Extension getExtension(String id);

    void addExtension(String id, String data, boolean failIfUnknown);

    List<? extends Extension> getExtensions();

    void removeExtension(String id);
}
