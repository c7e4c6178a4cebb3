/*
 * Filters the EAP-AKA identity data attached to an authentication result before a calling app
 * receives it, reducing it to what that app may see. filter drops every session entry whose key
 * starts with the vendor prefix. It then rebuilds a single identity entry from the parsed
 * extension data. Status and version are copied whenever the data parses. The phone number, device
 * and subscriber identifiers, token and signature are copied only when the caller's granted
 * Android permissions, an extra-data permission, a test package name or a passthrough authenticate
 * request allow it. The helper methods supply those decisions independently; appContext is their
 * only shared state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.fidoagentapi.internal.AppSdkPlusJson;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.fidoagentapisvc.FidoAgentApiIntentActivity;
import com.pelvatix.data.ClientExtData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EapAkaFilter implements FilterCallback {
    /**
     * Holds the application context rather than the passed one, so keeping it does not pin a
     * shorter-lived context; it serves the package and permission lookups.
     */
    public final Context appContext;

    public EapAkaFilter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override // unnamed.FilterCallback
    public void filter(String packageName, AppSdkPlusJson request, AuthResult result) {
        // With no session data the result is returned untouched, unlike the later paths, which
        // replace sessionData.
        if (result == null || result.sessionData == null || result.sessionData.size() == 0) {
            return;
        }
        String action = request.method;
        String mode = FidoAgentApiIntentActivity.getAuthMode(request);
        String clientDataJson = result.sessionData.get("com.pelvatix.eapaka");
        // Without the EAP-AKA entry the result is also left as is, so in this case every
        // vendor-prefixed key passes through unfiltered.
        if (clientDataJson == null || clientDataJson.isEmpty()) {
            return;
        }
        Logger.v("FidoAgent.VZFilterCallback", "filterCallback - input EAPAKA data length: " + clientDataJson.length());
        // Copy all session entries except the Verizon-specific ones, which are re-added filtered below
        SessionData2 sessionDataFiltered = new SessionData2();
        for (String key : (Set<String>) result.sessionData.getData().keySet()) {
            if (!key.startsWith("com.pelvatix")) {
                sessionDataFiltered.put(key, result.sessionData.get(key));
            }
        }
        Gson gson = new Gson();
        List<String> permissions = getGrantedPermissions(packageName);
        boolean clientHasMdnPermission = hasMdnPermission(permissions);
        boolean clientHasImsiPermission = hasImsiPermission(permissions);
        boolean isTestApp = isTestApp(packageName);
        boolean isPassthrough = isPassthrough(action, mode);
        boolean xdataPermission = hasXdataPermission(packageName);
        Logger.d("FidoAgent.VZFilterCallback", "filterCallback - rights: xdata:" + xdataPermission + ", mdn:" + clientHasMdnPermission + ", imsi/imei:" + clientHasImsiPermission + ", isPassthrough:" + isPassthrough + ", isTest:" + isTestApp);
        // The debug entry exposes the computed rights to the two tutorial packages only.
        if (isTestApp) {
            ClientExtData.EAPAKAClientDebug ccdata = new ClientExtData.EAPAKAClientDebug();
            ccdata.isTest = true;
            ccdata.clientHasImsiPermission = clientHasImsiPermission;
            ccdata.clientHasMdnPermission = clientHasMdnPermission;
            ccdata.clientHasXdataPermission = xdataPermission;
            sessionDataFiltered.put("com.pelvatix.debug", gson.toJson(ccdata));
        }
        // parseClientData yields null on malformed JSON; filteredClientData then keeps its default
        // fields and is still written, so every call reaching this point produces an identity
        // entry.
        ClientExtData.EAPAKAClientData clientData = parseClientData(gson, clientDataJson);
        ClientExtData.EAPAKAClientData filteredClientData = new ClientExtData.EAPAKAClientData();
        Logger.d("FidoAgent.VZFilterCallback", "filterCallback - parsed extdata: " + clientData);
        if (clientData != null) {
            filteredClientData.status = clientData.status;
            filteredClientData.version = clientData.version;
            // For example, a passthrough authenticate call from an app holding only READ_SMS gets
            // status, version, mdn, token and signature, but no imei or imsi. Without any of the
            // three gates, only status and version survive.
            if (xdataPermission || isTestApp || isPassthrough) {
                if (clientHasMdnPermission) {
                    filteredClientData.mdn = clientData.mdn;
                }
                if (clientHasImsiPermission) {
                    filteredClientData.imei = clientData.imei;
                    filteredClientData.imsi = clientData.imsi;
                }
                filteredClientData.token = clientData.token;
                if (isPassthrough) {
                    filteredClientData.signature = clientData.signature;
                }
            }
        }
        String resultData = gson.toJson(filteredClientData);
        sessionDataFiltered.put("com.pelvatix.identity", resultData);
        // Replacing the whole map means the original EAP-AKA entry and every other prefixed key
        // are withheld from the caller.
        result.sessionData = sessionDataFiltered;
        for (String key2 : (Set<String>) sessionDataFiltered.getData().keySet()) {
            Logger.d("FidoAgent.VZFilterCallback", "filterCallback result sessionData key '" + key2 + "'");
        }
    }

    public final List<String> getGrantedPermissions(String packageName) {
        PackageInfo info;
        if (packageName == null || packageName.isEmpty()) {
            return new ArrayList(0);
        }
        PackageManager pm = this.appContext.getPackageManager();
        try {
            // A package that cannot be found is treated like one with no permissions, giving an
            // empty list.
            info = PackageManagerCompat.getPackageInfo(pm, packageName, 4096L);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        if (info == null || info.requestedPermissions == null || info.requestedPermissionsFlags == null) {
            return new ArrayList(0);
        }
        List<String> grantedPermissions = new ArrayList<>(info.requestedPermissions.length);
        // requestedPermissions and requestedPermissionsFlags are read as parallel arrays, where
        // flag i describes permission i.
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // 2 == PackageInfo.REQUESTED_PERMISSION_GRANTED
            if ((info.requestedPermissionsFlags[i] & 2) != 0) {
                grantedPermissions.add(info.requestedPermissions[i]);
            }
        }
        return grantedPermissions;
    }

    public final boolean hasXdataPermission(String packageName) {
        boolean hasXdata;
        try {
            PermissionChecker checker = PermissionChecker.getInstance();
            // A SecurityException here denies the extra fields instead of aborting the filter.
            hasXdata = checker.hasPermission(this.appContext, packageName, "VZWFIDOXDATA");
        } catch (SecurityException e) {
            Logger.w("FidoAgent.VZFilterCallback", "SecurityException checking XDATA AVS permission.  treating as false", e);
            hasXdata = false;
        }
        return hasXdata;
    }

    public final boolean hasImsiPermission(List<String> permissions) {
        // READ_PHONE_STATE and its privileged variant satisfy both this check and
        // hasMdnPermission, while READ_SMS and READ_PHONE_NUMBERS unlock only the MDN.
        return permissions.contains("android.permission.READ_PHONE_STATE") || permissions.contains("android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    public final boolean hasMdnPermission(List<String> permissions) {
        return permissions.contains("android.permission.READ_PHONE_STATE") || permissions.contains("android.permission.READ_SMS") || permissions.contains("android.permission.READ_PHONE_NUMBERS") || permissions.contains("android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    public final boolean isTestApp(String packageName) {
        // Only these two exact package names count; a null name returns false.
        return "com.dorrotro.verizon.tutorial".equals(packageName) || "com.pelvatix.fido.tutorial".equals(packageName);
    }

    public final boolean isPassthrough(String action, String mode) {
        // Both values must match exactly. For example, mode passthrough with any action other than
        // authenticate is not passthrough, and null inputs give false.
        return "authenticate".equals(action) && "passthrough".equals(mode);
    }

    public final ClientExtData.EAPAKAClientData parseClientData(Gson gson, String clientDataJson) {
        ClientExtData.EAPAKAClientData clientData = null;
        if (clientDataJson != null && !clientDataJson.isEmpty()) {
            try {
                // Only JsonSyntaxException is caught; after it is logged, clientData stays null.
                clientData = gson.fromJson(clientDataJson, ClientExtData.EAPAKAClientData.class);
            } catch (JsonSyntaxException e) {
                Logger.w("FidoAgent.VZFilterCallback", "GSON error parsing EAP-AKA extension data", e);
            }
        }
        return clientData;
    }
}
