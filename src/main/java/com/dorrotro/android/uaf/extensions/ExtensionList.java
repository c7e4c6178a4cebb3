package com.dorrotro.android.uaf.extensions;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.extension.IExtensionList;

import java.util.List;

/**
 * The extensions of a UAF message (its header's or an ASM's list), as the extension processors
 * see them: changes go to the given list.
 */
public class ExtensionList implements IExtensionList {
    public final List<Extension> extensions;

    public ExtensionList(List<Extension> extensions) {
        this.extensions = extensions;
    }

    @Override
    public Extension getExtension(String id) {
        if (extensions != null) {
            for (Extension extension : extensions) {
                if (id.equals(extension.getId())) {
                    return extension;
                }
            }
        }
        return null;
    }

    @Override
    public void addExtension(String id, String data, boolean failIfUnknown) {
        removeExtension(id);
        extensions.add(new Extension(id, data, failIfUnknown));
    }

    @Override
    public List<Extension> getExtensions() {
        return extensions;
    }

    @Override
    public void removeExtension(String id) {
        if (extensions != null) {
            extensions.removeIf(extension -> extension.getId().equals(id));
        }
    }
}
