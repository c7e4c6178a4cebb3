/*
 * Describes the "getIdentity" request as a bundle holding the entry point and SIM target, and
 * creates an IdentityTask to carry it out. Permission checks need both the base checks and
 * ValidationManager's caller allow-list to pass.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.PersistableBundle;

public class GetIdentityRequest extends BundleRequest {
    public GetIdentityRequest(Context context, BaseBundle bundle) {
        super(context, bundle);
    }

    /**
     * Static, so other code can build the same bundle without an instance; entryPoint is stored by
     * its toString value.
     */
    public static PersistableBundle buildRequestBundle(DeviceInfo.EntryPoint entryPoint, int simTarget) {
        PersistableBundle bundle = Dispatcher2.createBundle("getIdentity");
        bundle.putString("entryPoint", entryPoint.toString());
        bundle.putInt("simTarget", simTarget);
        return bundle;
    }

    @Override
    public boolean checkPermissions() {
        if(! super.checkPermissions()) {
            return false;
        }

        // Runs only after the base check passes, so a caller must clear both checks.
        return ValidationManager.getInstance().isCallerAllowed(context, callingPackage, true);
    }

    @Override
    public String getSubPath() {
        return "";
    }

    @Override
    public String getOperationName() {
        return "getIdentity";
    }

    @Override
    public PersistableBundle getBundle() {
        // Rebuilt from the inherited entryPoint and simTarget on every call, not cached.
        return buildRequestBundle(entryPoint, simTarget);
    }

    @Override
    public RequestTask createTask() {
        return new IdentityTask(context, this, callback, looper);
    }
}
