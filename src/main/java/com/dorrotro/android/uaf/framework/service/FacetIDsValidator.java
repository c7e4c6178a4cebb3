package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.TrustedFacets;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Performs FacetId validation.
 */
public class FacetIDsValidator {
    public final Context context;
    public SharedPreferences preferences;
    public final String appId;

    private static final String preferencesTag = "ids";
    private static final String expirationTag = "expireTime";

    private static final String tag = "FacetIDsValidator";
    // Facet IDs cache update policy
    public enum CacheUpdateStrategy {
        CheckDefaultPeriod, ForceUpdate
    }

    /**
     * Constructs the object.
     *
     * @param appId The application ID.
     * @param context The context.
     */
    public FacetIDsValidator(final String appId, final Context context) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * 1. Checks if the caller is in the Activity Context (primary), or IPC Thread Context (secondary).
     * 2. Checks if the caller is allowed to present its identity at all (we allow only registered browsers)
     * 3. Checks if the caller could cause any security issues to the users (again: for now this is only by checking if the caller is a registered browser)
     * 4. Check if the caller is a fraud, using application ID and the trusted facets list
     */
    public String validateCaller(int pid, int uid, ActivityProxy Activity, String origin, boolean callerKnown, Version usedVersion) {
        PackageManager packageManager;
        String facetID = null;
        boolean checkHosts = false;

        if (origin != null) {  // we got the facetID as input - the Origin field

            if (!this.isHttpsUrl(origin)) {
                throw new UafException(Outcome.APP_NOT_FOUND, "Origin is not HTTPS.");
            }

            // Check if the caller is a valid browser
            if (!callerKnown) {
                // Accept caller only if it's a known Browser
                // It's important also to check who is the caller
                String browserPackageName = Activity.getCallingPackage();
                Boolean authorized_browser = false;
                String uafAppID = AppUtils.computeUafFacetId(this.context, browserPackageName);
                if (uafAppID != null) {
                    JsonElement allowedBrowsersElement = AppSDKConfig.getInstance(this.context).get(AppSDKConfig.Key.allowedBrowsers);
                    if (allowedBrowsersElement != null) {
                        JsonArray allowedBrowsers = allowedBrowsersElement.getAsJsonArray();
                        for (JsonElement allowedBrowser : allowedBrowsers) {
                            String testBrowser = allowedBrowser.getAsString();
                            if (uafAppID.equals(testBrowser)) {
                                authorized_browser = true;
                                break;
                            }
                        }
                    }
                }

                if (!authorized_browser) {
                    // We will only accept requests from approved browsers!
                    throw new UafException(Outcome.FAILURE, "Access denied: " + browserPackageName + " is not allowed.");
                }

                // Unless we got the call directly from Service, we need to be extra cautious
                // Lets see what permissions the caller has requested:
                packageManager = this.context.getPackageManager();
                if (Activity.hasActivity()) {
                    String packageName = Activity.getCallingPackage();
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                        Boolean authorization = false;
                        if (packageInfo.requestedPermissions != null) {
                            for (String permissionID : packageInfo.requestedPermissions) {
                                if (permissionID.matches("org.braderix.uaf.permissions.ACT_AS_WEB_BROWSER")) {
                                    authorization = true;
                                    break;
                                }
                            }
                        }

                        if (!authorization) {
                            throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                        }
                    } catch (PackageManager.NameNotFoundException ex) {
                        Logger.e(tag, "Failed to get requestedPermissions for " + packageName, ex);
                        throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                    }
                } else {
                    // Without an Activity the requested permissions can't be verified
                    throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                }
            } else {
                // If it's a local request, we make sure that it comes directly from the service context
                // We need to make sure that the caller has this permission!
                if (this.context.checkPermission("org.braderix.uaf.permissions.ACT_AS_WEB_BROWSER", pid, uid) != PackageManager.PERMISSION_GRANTED) {
                    throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                }
            }

            // Trim possible path
            try {
                URI uri = new URI(origin);
                String path = uri.getPath();
                if (!path.isEmpty()) {
                    origin = origin.substring(0, origin.indexOf('/', origin.indexOf("//") + 2));
                }

                int port = uri.getPort();
                if (port != -1) {
                    // For https the default port is 443
                    String scheme = uri.getScheme();
                    if (scheme.equalsIgnoreCase("https") && port == 443) {
                        origin = origin.split(":443")[0];
                    }
                }

                if (!origin.endsWith("/")) {
                    origin = origin.concat("/");
                }
            } catch (URISyntaxException e) {
                origin = null;
                Logger.e(tag, "Error while resolving FacetID", e);
            }

            // The facet may be trusted when its host equals the host of the application ID.
            checkHosts = true;
            facetID = origin;
        } else {
            packageManager = this.context.getPackageManager();
            String packageName = null;
            if (callerKnown) {
                // Local request: resolve the package by the caller's uid
                String[] uidPackages = packageManager.getPackagesForUid(uid);
                if (uidPackages != null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(uidPackages[0], 0);
                        packageName = packageInfo.packageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.e(tag, "Failed to get packageName", e);
                    }
                }
            } else {
                packageName = Activity.getCallingPackage();
            }

            if (packageName != null) {
                facetID = AppUtils.computeUafFacetId(this.context, packageName);
            }
        }

        if (facetID == null) {
            Logger.d(tag, "Trying mReferrer for App Links approved browser");
            if (Activity.hasActivity()) {
                String  possibleBrowser = Activity.getRefAppPackage();
                if (possibleBrowser != null) {
                    Logger.d(tag, "Possible browser caller is: " + possibleBrowser);
                    boolean known = false;
                    String uafAppID = AppUtils.computeUafFacetId(this.context, possibleBrowser);
                    if (uafAppID != null) {
                        JsonElement allowedBrowsersElement = AppSDKConfig.getInstance(this.context).get(AppSDKConfig.Key.allowedBrowsers);
                        if (allowedBrowsersElement != null) {
                            JsonArray allowedBrowsers = allowedBrowsersElement.getAsJsonArray();
                            for (JsonElement allowedBrowser : allowedBrowsers) {
                                String testBrowser = allowedBrowser.getAsString();
                                if (uafAppID.equals(testBrowser)) {
                                    known = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (known) {
                        // Retrieve URL from Referrer
                        String facetURL = Activity.getReferrer().toString();
                        if (facetURL != null && facetURL.startsWith("android-app")) {
                            // An android-app referrer carries no web origin; read it from the browser's extra instead
                            Bundle extras = Activity.getIntent().getExtras();
                            facetURL = extras.getString("com.huawei.browser.appfilterctrl");
                        }
                        if (facetURL != null) {
                            Logger.d(tag, "facetURL from getReferrer() is: " + facetURL);
                            try {
                                URL url = new URL(facetURL);
                                facetID = url.getProtocol() + "://" + url.getAuthority();
                                facetID = facetID.toLowerCase();
                                facetID = checkFacetId(facetID, true, callerKnown);
                            } catch (MalformedURLException e) {
                                // Not a URL. Nothing to do
                            }
                        }
                    }
                }
            }

            if (facetID == null) {
                throw new UafException(Outcome.APP_NOT_FOUND, "Failed to retrieve facetID");
            }

            return facetID;
        }

        return checkFacetId(facetID, checkHosts, callerKnown);
    }

    /*
    * Basic URL validation
    */
    public static boolean isHttpsUrl(String id) {
        try {
            URL url = new URL(id);
            return "https".equals(url.getProtocol());
        } catch (MalformedURLException e) {
            Logger.w(tag, id + " Invalid URL.");
        }
        return false;
    }

    /**
     * Gets preferences file name.
     *
     * @return The preferences file name.
     */
    public final String getPreferencesFileName() {
        try {
            // Generate SHA-1
            MessageDigest md = CryptoProviderHelper.getMessageDigestInstance("SHA-1");
            md.update(this.appId.getBytes(Charsets.utf8Charset), 0, this.appId.length());
            byte[] sha1hash = md.digest();

            // Convert bytes to hex string
            StringBuilder sb = new StringBuilder();
            for (byte b : sha1hash) {
                char ch = (char) ((b >>> 4) & 0x0F);
                sb.append((ch >= 0 && ch <= 9) ? (char) (ch + '0') : (char) (ch + 'a' - 10));
                ch = (char) (b & 0x0F);
                sb.append((ch >= 0 && ch <= 9) ? (char) (ch + '0') : (char) (ch + 'a' - 10));
            }

            String preferencesFileName =  sb.toString();
            Logger.i(tag, "Preferences file name:" + preferencesFileName);
            return preferencesFileName;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // Normally, we won't get here
            Logger.w(tag, "Failed to generate preference file name", e);
        }
        return null;
    }

    /**
     * Checks the facet ID.
     *
     * @param facetId The facet ID.
     * @param checkHosts A value indicating whether to check hosts.
     * @param callerKnown A value indicating whether the caller is known.
     * @return The facet ID if trusted.
     * @throws UafException In case the facet ID is not trusted.
     */
    public final String checkFacetId(String facetId, boolean checkHosts, boolean callerKnown) {
        Logger.d(tag, "Checking facet ID: facetID=" + facetId + " AppID=" + this.appId);

        // A blank appID automatically qualifies the facets.
        if ((this.appId == null) || (this.appId.isEmpty())) {
            Logger.d(tag, "Facet ID trusted because App ID is blank");
            return facetId;
        }

        // Here we determine if appID is HTTPS or not:
        if (!this.isHttpsUrl(this.appId)) {
            if (facetId.equals(this.appId)) {
                Logger.d(tag, "Facet ID trusted because it matches the App ID");
                return facetId;
            }
            throw new UafException(Outcome.PROTOCOL_ERROR, "App ID is not HTTPS");
        } else {
            // It's a "valid HTTPS" appID - we need to check the host and Parse FIDS list
            // We omit Host checking if this is a local request on the service context:
            if (callerKnown) {
                Logger.d(tag, "Facet ID trusted because this is a local request");
                return facetId;
            }

            try {
                if (checkHosts) {
                    // Trust the facet if its host equals the host of the appID
                    URL appIDUrl = new URL(this.appId);
                    URL originUrl = new URL(facetId);
                    if (appIDUrl.getHost().compareToIgnoreCase(originUrl.getHost()) == 0) {
                        Logger.d(tag, "Facet ID trusted because the host matches the App ID");
                        return facetId;
                    }
                }
            } catch (MalformedURLException e) {
                throw new UafException(Outcome.APP_NOT_FOUND, "App ID is an invalid URL");
            }

            // Otherwise the facet must be in the trusted IDs list
            // Can't trust if IDs list is not known yet - need to fetch it:
            Context context = Mfac.Instance().getContext() != null ? Mfac.Instance().getContext() : this.context;
            this.preferences = context.getSharedPreferences(this.getPreferencesFileName(), Context.MODE_PRIVATE);
            for (CacheUpdateStrategy strategy : CacheUpdateStrategy.values()) {
                this.updateTrustedFacets(strategy, this.appId, 0);

                // Seek FacetID in FIDS
                // Fast-parse the IDs list
                String ids = this.preferences.getString(preferencesTag, null);

                String facetURL = null;
                try {
                    URL url = new URL(facetId);
                    facetURL = url.getProtocol() + "://" + url.getAuthority();
                    Logger.d(tag, "facetURL scheme+host+port: " + facetURL);
                } catch (MalformedURLException e) {
                    //Ignore this and simply try to match with provided facetId
                }

                if (ids != null && !ids.isEmpty()) {
                    // Search for the requested FacetID entry
                    for (String id : ids.split(",")) {
                        if (facetURL != null) {
                            try {
                                URL t = new URL(id);
                                String trustedFacetURL = t.getProtocol() + "://" + t.getAuthority();
                                if (facetURL.equalsIgnoreCase(trustedFacetURL)) {
                                    Logger.d(tag, "Facet ID trusted because it is in the list");
                                    return facetId;
                                }
                            } catch (MalformedURLException e) {
                                // Ignore this and simply try to match with provided facetId
                            }
                        }
                        if (facetId.equals(id)) {
                            Logger.d(tag, "Facet ID trusted because it is in the list");
                            return facetId;
                        }
                    }
                } else {
                    Logger.i(tag, "IDS list is empty");
                }
            }

            throw new UafException(Outcome.APP_NOT_FOUND, "Facet ID is not trusted");
        }
    }

    /*
   * Updates the trusted facets.
   *
   * @param cacheUpdateStrategy The cache update strategy
   * @param url a HTTPS URI where the JSON file with trusted app IDs can be found
   * @param countRedirects The # of redirects passed
   */
    public final void updateTrustedFacets(CacheUpdateStrategy cacheUpdateStrategy, String url, int countRedirects) {
        if (cacheUpdateStrategy != CacheUpdateStrategy.ForceUpdate
                && (cacheUpdateStrategy != CacheUpdateStrategy.CheckDefaultPeriod
                        || new Date().getTime() <= this.preferences.getLong(expirationTag, 0))) {
            // No need to update
            Logger.i(tag, "TrustedFacets list is up to date.");
            return;
        }
        // If missing or expired, we will force update
        Logger.i(tag, "Need to update TrustedFacets list based on " + cacheUpdateStrategy + " policy");

        // REST call
        HttpClient client = null;
        Boolean redirect = false;
        StringBuilder idsString = new StringBuilder();
        long cacheExpirationTime = 0;
        try {
            client = HttpClient.createInstance(this.context)
                    .setMethod(HttpClient.HttpMethod.GET)
                    .setUrl(url);

            JsonElement allowedSslProtocolsElement = Mfac.Instance().getConfig().get(AppSDKConfig.Key.allowedSslProtocols);
            String[] allowedSslProtocols = allowedSslProtocolsElement != null ? new Gson().fromJson(allowedSslProtocolsElement, String[].class) : null;
            client.setAllowedSSLProtocols(allowedSslProtocols);

            // Be careful not to follow redirects automatically. We need to verify "FIDO-AppID-Redirect-Authorized"
            client.setFollowRedirects(false);
            client.addHeader("Accept", "application/fido.trusted-apps+json");
            client.sendRequest();
            // Check results.
            int statusCode = client.getStatusCode();

            ////////////
            //HTTP Redirected
            ///////////
            if (statusCode >= 300 && statusCode < 400) {
                Logger.i(tag, "HTTP response status:" + statusCode);

                String redirectAuthorized = client.getHeader("FIDO-AppID-Redirect-Authorized", 0);
                if ((redirectAuthorized == null) || !redirectAuthorized.matches("true")) {
                    Logger.e(tag, "Missing or incomplete FIDO-AppID-Redirect-Authorized header");
                    return;
                }

                String newLocation = client.getHeader("Location", 0);
                if ((newLocation == null) || !this.isHttpsUrl(newLocation)) {
                    Logger.e(tag, "Missing or incomplete FIDO-AppID-Redirect-Authorized header");
                    return;
                }

                redirect = true;
                if (countRedirects >= 5) {
                    Logger.e(tag, "Failed to get FacetIDs list - too much redirections!");
                } else {
                    // Try to get the list from the new location - recursive but finite!
                    this.updateTrustedFacets(cacheUpdateStrategy, newLocation, countRedirects + 1);
                }
            /////////////
            // HTTP OK
            ////////////
            } else if (statusCode == 200) {
                // HTTP Header is OK - read the file
                Scanner scanner = new Scanner(client.getResponse()).useDelimiter("\\A");
                String fileValue = scanner.hasNext() ? scanner.next() : null;
                scanner.close();

                if (fileValue == null || fileValue.isEmpty()) {
                    Logger.e(tag, "The response is empty");
                    return;
                }

                Logger.i(tag, "facetID file:" + fileValue);
                // Check if the ID list and trusted hosts are OK:
                Gson gson = StrictTypeAdapter.GsonBuilder().create();
                TrustedApps trustedApps = gson.fromJson(fileValue, TrustedApps.class);
                if (!trustedApps.isValid()) {
                    Logger.e(tag, "Trusted apps structure is invalid");
                    return;
                }

                TrustedFacets[] trustedFacets = trustedApps.trustedFacets;
                Version supportedVersion10 = new Version((short)1, (short)0);
                Version supportedVersion11 = new Version((short)1, (short)1);

                String tld = findPublicSuffix(this.appId);
                if (tld != null && !tld.isEmpty()) {
                    tld = registrableDomain(this.appId, tld);
                }

                for (TrustedFacets t : trustedFacets) {
                    if (t.version.equals(supportedVersion10) ||
                            t.version.equals(supportedVersion11)) {
                        List<String> uriList = t.ids;
                        // Collect data and validate IDs list
                        if (uriList != null) {
                            for (String id : uriList) {
                                if (isTrustedFacet(id, tld)) {
                                    idsString.append(id).append(",");
                                }
                            }
                        }
                        break; // we found a good supported version
                    }
                }

                // Parse the Expires time
                String expiresHeaderValue = client.getHeader("Expires", 0);
                if ((expiresHeaderValue == null) || expiresHeaderValue.equals("0")) {
                    Logger.w(tag, "\"Expires\" header is missing. An update will be enforced for each request");
                } else {
                    cacheExpirationTime = parseExpiresHeader(expiresHeaderValue);
                }
            } else {
                Logger.e(tag, "Unexpected HTTP response status:" + statusCode);
            }
        } catch (IOException e) {
            Logger.e(tag, "Failed to retrieve TrustedFacets list", e);
        } catch (JsonParseException e) {
            Logger.e(tag, "Failed at parsing TrustedFacets JSON", e);
        } catch (CertificateEncodingException e) {
            Logger.e(tag, "Failed to encode HTTPS certificate.", e);
        } finally {
            if (!redirect) {
                // Update preferences and write to disk
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putString(preferencesTag, idsString.toString());
                editor.putLong(expirationTag, cacheExpirationTime);
                editor.apply();
                Logger.i(tag, "Updated Preferences:\n" + this.preferences.getAll());
            }
        }
    }

    public static long parseExpiresHeader(String header) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return dateFormat.parse(header).getTime();
        } catch (ParseException ex) {
            Logger.e(tag, "Error while getting expires", ex);
        }

        // Default expires time
        return new Date().getTime() + 60 * 1000; // in 1 minute
    }

    public static boolean isTrustedFacet(String id, String allowedPublicSuffix) {
        if (id.startsWith("android:apk-key-hash:")) {
            return true;

        } else if (FacetIDsValidator.isHttpsUrl(id)) {
            try {
                if (allowedPublicSuffix == null) return false; // allowedPublicSuffixes are configured to empty string if disabled
                URL url = new URL(id);
                String host = url.getHost().toLowerCase(Locale.US);
                if (allowedPublicSuffix.isEmpty() || host.equals(allowedPublicSuffix) || host.endsWith("." + allowedPublicSuffix)) {
                    return true;
                }
            } catch (MalformedURLException e) {
                Logger.e(tag, "Failed to parse URL", e);

            }
        }

        return false;
    }

    private static String registrableDomain(String id, String suffix) {
        try {
            String host = new URL(id).getHost().toLowerCase(Locale.US);
            String lowerSuffix = suffix.toLowerCase(Locale.US);
            if (host.length() <= lowerSuffix.length()) return null;
            String rest = host.substring(0, host.length() - lowerSuffix.length() - 1);
            return rest.substring(rest.lastIndexOf('.') + 1) + "." + lowerSuffix;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static class TrustedApps {
        TrustedFacets[] trustedFacets;
        public boolean isValid() {
            if (this.trustedFacets == null) {
                return false;
            }

            for (TrustedFacets trustedFacets : this.trustedFacets) {
                if (!trustedFacets.isValid()) {
                    return false;
                }
            }

            return true;
        }
    }

    public static HashSet publicSuffixes = null;
    public final String findPublicSuffix(final String id) {
        String PSLData = null;
        synchronized (FacetIDsValidator.class) {
            if (publicSuffixes == null) {

                publicSuffixes = new HashSet();

                AppSDKConfig config = AppSDKConfig.getInstance(context);
                JsonElement ePSLData = config.get(AppSDKConfig.Key.publicSuffixList);
                PSLData = ePSLData.getAsString();

                if (!PSLData.isEmpty()) {
                    // Fast-parse the public suffixes list
                    String[] suffixes = PSLData.split("\n");
                    publicSuffixes.addAll(Arrays.asList(suffixes));
                }
            }

            if (publicSuffixes.isEmpty()) {
                return ""; //all good - empty TLD is always trusted
            }
        }

        Logger.i(tag, "TLD checking is enabled.");
        try {
            URL url = new URL(id);
            String host = url.getHost();
            for (int start = 0; ; ) {
                host = host.substring(start); //jump forward to after the next dot
                if (publicSuffixes.contains(host)) {
                    return host;
                } else {
                    start = host.indexOf('.') + 1;
                    if (start <= 0) return null;
                }
            }
        } catch (MalformedURLException e) {
            Logger.e(tag, "Failed to parse URL", e);
        }
        return null;
    }
}
