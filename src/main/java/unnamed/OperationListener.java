package unnamed;

import com.dorrotro.android.client.fidoagentapi.Extension;

import java.util.List;

/** Gives the SDK the extensions a caller wants sent with each operation. */
public interface OperationListener {
    List<Extension> getExtensions();
}
