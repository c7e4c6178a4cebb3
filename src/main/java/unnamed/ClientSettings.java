package unnamed;

import android.os.PersistableBundle;

/** The login client's settings task: re-applies its environment settings after a feature change. */
public abstract class ClientSettings {

    public static PersistableBundle load() {
        PersistableBundle bundle = Dispatcher2.newBundle("clientSettings");
        bundle.putString("entryPoint", Config.EntryPoint.ENV_CONFIG.toString());
        return bundle;
    }
}
