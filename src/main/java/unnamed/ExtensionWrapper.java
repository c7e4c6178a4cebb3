package unnamed;

import com.dorrotro.android.client.fidoagentapi.Extension;

import java.util.ArrayList;
import java.util.List;

/** A caller's list of extensions that more can be added to (same id = replaced). */
public class ExtensionWrapper implements ExtensionContainer, OperationListener {
    private final List<Extension> extensions;

    public ExtensionWrapper(List<Extension> extensions) {
        this.extensions = extensions == null ? new ArrayList<>() : new ArrayList<>(extensions);
    }

    @Override
    public void addExtension(String id, String data, boolean failIfUnknown) {
        extensions.removeIf(e -> id.equals(e.id));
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
}
