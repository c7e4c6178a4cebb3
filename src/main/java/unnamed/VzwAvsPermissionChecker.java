/*
 * Decides whether the device holds a qualifying carrier SIM, and which packages on a built-in list
 * are genuinely installed, using TelephonyManager, SubscriptionManager and PackageManager.
 * getPhonePermission is the main gate: it checks the phone-state permission, then tests the
 * default SIM on single-slot devices or scans every active subscription on two-slot devices. Each
 * SIM test pairs an MCC/MNC check with a GID1 check through matchesGroupId. The package checks run
 * initHardCodedPackages first, then verifyPackageSignature, which HMACs each signing certificate's
 * SHA-1 fingerprint with the package's metadata alias and looks for a stored match. The
 * telephonyManager and subscriptionManager fields are filled lazily and shared by every check, so
 * methods that read telephonyManager directly need an earlier call that has set it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import androidx.core.content.ContextCompat;

public class VzwAvsPermissionChecker {

    /**
     * Holds the single shared instance built by getInstance. It keeps the Context from the first
     * call, and later calls ignore their argument.
     */
    public static VzwAvsPermissionChecker instance = null;
    /**
     * Used as the expected GID1 by hasDefaultGroupId and hasAvsGroupIdForSub. matchesGroupId also
     * accepts the two prefixes and the fallback id regardless of this value.
     */
    public String groupIdAnyVz = "BAE0000000000000";
    /**
     * matchesGroupId compares only the first four characters of GID1, ignoring case, against this
     * prefix and groupIdPrefixBA00.
     */
    public String groupIdPrefixBA01 = "BA01";
    public String groupIdPrefixBA00 = "BA00";
    public String groupIdPrimary = "BAE1000000000000";
    public String groupIdSecondary = "BAE2000000000000";
    public String groupIdFallback = "BA01270000000000";

    public String operator311270 = "311270";
    public String operator311489 = "311489";
    public String operator311480 = "311480";
    public String operatorCode20404 = "20404";
    public String operatorCodeAlt311480 = "311480";
    public String operator310590 = "310590";
    public String operator310599 = "310599";
    public String operator313450 = "313450";
    public String operator314240 = "314240";
    /**
     * Field initializers run in declaration order, so the operator strings are already set when
     * this fixed-size list is built. Reassigning those fields later does not change the list.
     * isVisibleSim requires the whole SIM operator string to equal one of these five entries.
     */
    public List visibleOperators = Arrays.asList(new String[]{operator311480, operator310590, operator310599, operator313450, operator314240});

    public Context appContext;
    public TelephonyManager telephonyManager;
    public SubscriptionManager subscriptionManager = null;
    public int phonePermission;
    public static long cacheTimeoutMillis = 60 * 1000;
    public static int callCount = 0;
    public final String logTag = "MVS_VZWAVSService";
    /**
     * Stays null until initHardCodedPackages runs. Each value is a String[] of Base64 HMAC strings
     * that computeSignatureHmac results are compared against.
     */
    public static ConcurrentHashMap hardCodedPackages;


    public VzwAvsPermissionChecker(Context context) {
        this.appContext = context;
    }

    /**
     * Lazily creates the instance on first use. The stored context is the one passed on that first
     * call.
     */
    public static VzwAvsPermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new VzwAvsPermissionChecker(context);
        }
        return instance;
    }

    /**
     * Reads the shared telephonyManager field, so a caller must have set it first, as
     * getPhonePermission does. Any exception, such as a null field or a null GID1 reaching
     * equalsIgnoreCase, yields false.
     */
    public final boolean hasVerizonGroupIdOnDefault() {
        try {
           if(matchesGroupId(telephonyManager, groupIdPrimary) || telephonyManager.getGroupIdLevel1().equalsIgnoreCase(groupIdSecondary))
               return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fills the shared field if it is empty, then derives a manager scoped to subId so GID1 is
     * read from that subscription rather than from the default one.
     */
    public final boolean hasVerizonGroupIdForSub(int subId) {

        if (telephonyManager == null) {
        telephonyManager = getTelephonyManager(appContext);
        }
            TelephonyManager subIdtelephonyManager = telephonyManager.createForSubscriptionId(subId);


        try {
          return hasVerizonGroupIdOnManager(subIdtelephonyManager);

        } catch (Exception e) {
            VzwLogger.log("Exception in checking verizon group id!");
        }
        return false;
    }

    /**
     * Returns true as soon as one active subscription has an operator in visibleOperators and
     * passes the primary/secondary GID1 test. A null subscription list throws inside the try and
     * yields false. So does any failure in either check.
     */
    public boolean isVisibleVzSimAvailable(Context context) {
        try {
            VzwLogger.log("is Vz sim available");
            boolean result = false;
            if (getSubscriptionManager(context) != null) {
                for (SubscriptionInfo subInfo : getSubscriptionManager(context).getActiveSubscriptionInfoList()) {
                    if (subInfo.getSubscriptionId() == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        continue;
                    }

                    // The result is overwritten on each pass, so only the break keeps a match. A
                    // later non-matching subscription cannot clear it.
                    result = isVisibleSim(subInfo.getSubscriptionId()) && hasVerizonGroupIdForSub(subInfo.getSubscriptionId());

                    if (result)
                        break;
                    
                }
            }
            return result;
        } catch (Exception e) {

            return false;
        }

    }

    /**
     * Works like isVisibleVzSimAvailable, except that the operator decision goes through
     * CarrierSimHelper and the GID1 is tested against groupIdAnyVz.
     */
    public boolean isVzSimAvailable(Context context) {
        try {
            VzwLogger.log("is Vz sim available");
            boolean result = false;
            if (getSubscriptionManager(context) != null) {
                for (SubscriptionInfo subInfo : getSubscriptionManager(context).getActiveSubscriptionInfoList()) {
                    if (subInfo.getSubscriptionId() == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        continue;
                    }

                    result = isVzSimForSubId(subInfo.getSubscriptionId()) && hasAvsGroupIdForSub(subInfo.getSubscriptionId());

                    if (result)
                        break;
                    
                }
            }
            return result;
        } catch (Exception e) {

            return false;
        }

    }

  /**
   * The phone-state permission must be granted on both paths. isDualSim also reassigns the shared
   * telephonyManager, which the default-SIM checks below rely on.
   */
  public boolean getPhonePermission(Context con) {
        VzwLogger.logWithTag(logTag, "prerequisiteCheck invoked");
        try {
            phonePermission = getPhoneStatePermission(con);
            VzwLogger.logWithTag(logTag, "getPhonePermission " + phonePermission);

            if (telephonyManager == null)
                telephonyManager = getTelephonyManager(con);

            if (!isDualSim(con)) {
                // Because && binds tighter than ||, this passes when permission is granted and
                // either (a SIM is present, the default SIM's operator qualifies and its GID1
                // matches groupIdAnyVz) or the default GID1 matches the primary/secondary test
                // alone.
                if (phonePermission == PackageManager.PERMISSION_GRANTED && (isSimAvailable(con) && isDefaultSimVz() && hasDefaultGroupId() || hasVerizonGroupIdOnDefault())) {
                    VzwLogger.logWithTag(logTag, "multisim getPhonePermission return true");
                    return true;
                } else {
                    VzwLogger.logWithTag(logTag, "multisim getPhonePermission return false");
                    return false;
                }
            } else {
                // The SIM clause and the group id clause each scan all subscriptions separately,
                // so the two can be satisfied by different subscriptions.
                if (phonePermission == PackageManager.PERMISSION_GRANTED && isSimAvailable(con) && (isVzSimAvailable(con) || isVisibleVzSimAvailable(con)) && (hasVerizonGroupIdAvs(con) || hasVerizonGroupId(con))) {
                    VzwLogger.logWithTag(logTag, " getPhonePermission return true");
                    return true;
                } else {
                    VzwLogger.logWithTag(logTag, " getPhonePermission return false");
                    return false;
                }

            }
        } catch (Exception e) {
            VzwLogger.logWithTag(logTag, " getPhonePermission Exception");
            return false;
        }
    }

    /**
     * Requires initHardCodedPackages to have run and packageName to have an entry in
     * hardCodedPackages, which getInstalledHardCodedPackages arranges by iterating that map's
     * keys. Returns true only when some computed HMAC equals one of the stored strings for the
     * package.
     */
    public final boolean verifyPackageSignature(String packageName) {

        if (packageName == null || appContext == null) {
            if ((packageName == null))
                VzwLogger.log("AVS check fails because package name is :" + packageName);
            else
                VzwLogger.log("AVS check fails because app context is :" + appContext);
            return false;
        }
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
            List<String> aliasNamesList = new ArrayList<String>();
            Signature[] signatures = packageInfo.signatures;
            ArrayList<String> signatureHashmacList = new ArrayList<String>();
            VzwLogger.log("<AVS Utils> getting package detailing db" + packageInfo.applicationInfo);

            if(packageInfo.applicationInfo != null) {
                if (packageInfo.applicationInfo.metaData != null) {
                    VzwLogger.log("<AVS Utils> metadata alias= " + packageInfo.applicationInfo.metaData.getString("vzwapi-alias"));
                    if (packageInfo.applicationInfo.metaData.getString("vzwapi-alias") != null) {
                        aliasNamesList.add(packageInfo.applicationInfo.metaData.getString("vzwapi-alias"));
                    }
                    if (packageInfo.applicationInfo.metaData.getString("vzwapi") != null) {
                        aliasNamesList.add(packageInfo.applicationInfo.metaData.getString("vzwapi"));
                    }
                }

                // One HMAC is produced per signature and alias pair. For example, one signature
                // with both metadata keys present yields two strings. With no alias, the list
                // stays empty and no stored value can match.
                if (!aliasNamesList.isEmpty()) {
                    try {
                        for (Signature signature : signatures) {

                            for (String aliasName : aliasNamesList) {

                                String signatureRetrieved = computeSignatureHmac(signature, aliasName);

                                signatureHashmacList.add(signatureRetrieved);

                            }
                        }

                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    }
                }

                // A package with several stored strings passes if any one of them was computed,
                // which covers packages whose accepted values differ, such as two entries for one
                // package.
                String[] carrierPackages = (String[]) hardCodedPackages.get(packageName);
                for (String aCarrierSignature : carrierPackages) {
                    if (signatureHashmacList.contains(aCarrierSignature)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VzwLogger.log("Name not found " + e);
        }
        return false;
    }


    /**
     * Returns true when any active subscription's GID1 passes matchesGroupId against groupIdAnyVz.
     * No operator check is made here.
     */
    public boolean hasVerizonGroupIdAvs(Context context) {
        boolean result = false;
        try {
            if (getSubscriptionManager(context) != null) {
                VzwLogger.log("DSDS>> checking for Verizon Group Id");
                for (SubscriptionInfo subInfo : getSubscriptionManager(context).getActiveSubscriptionInfoList()) {
                    if (subInfo.getSubscriptionId() == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        continue;
                    }

                    result = hasAvsGroupIdForSub(subInfo.getSubscriptionId());
                        if (result)
                            break;

                }
            }
            return result;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true when any active subscription passes the primary/secondary GID1 test. As in the
     * method above, exceptions and a null list give false.
     */
    public boolean hasVerizonGroupId(Context context) {
        boolean result = false;
        try {
            if (getSubscriptionManager(context) != null) {
                VzwLogger.log("DSDS>> checking for Verizon Group Id");
                for (SubscriptionInfo subInfo : getSubscriptionManager(context).getActiveSubscriptionInfoList()) {
                    if (subInfo.getSubscriptionId() == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        continue;
                    }

                    result = hasVerizonGroupIdForSub(subInfo.getSubscriptionId());
                        if (result)
                            break;

                }
            }
            return result;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Counts the device as dual-SIM only when exactly two phone slots are reported. As a side
     * effect it refreshes the shared telephonyManager field.
     */
    public boolean isDualSim(Context context) {
        try {
            telephonyManager = getTelephonyManager(context);
            VzwLogger.log("DSDS>> get phone count:" + telephonyManager.getPhoneCount());
            if (telephonyManager.getPhoneCount() == 2) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stores the default manager in the shared field before scoping a copy to subId. This is how
     * later direct readers of telephonyManager get a non-null value.
     */
    public final boolean isVzSimForSubId(int subId) {
        TelephonyManager subIdtelephonyManager = telephonyManager = getTelephonyManager(appContext);
        subIdtelephonyManager = subIdtelephonyManager.createForSubscriptionId(subId);
        VzwLogger.log("isVzSim tm created");
        return (isVzSim(subIdtelephonyManager));
    }

    public final boolean isVzSim(TelephonyManager tm) {
        try {
            VzwLogger.log("isVzSim tm created");
            // getSimOperator returns the MCC followed by a two- or three-digit MNC, so anything
            // under five characters cannot be a complete operator code and is rejected before the
            // helper is asked.
            if (tm.getSimOperator() == null || tm.getSimOperator().length() < 5) {
                return false;
            } else {
                return isVzOperatorSim(tm);
            }
        } catch (Exception e) {
            VzwLogger.log("isVzSim exception");
            return false;
        }
    }

    /**
     * Unlike isVzSim, this matches the exact operator string against visibleOperators instead of
     * consulting CarrierSimHelper.
     */
    public final boolean isVisibleSim(int subId) {
        try {
            TelephonyManager subIdtelephonyManager = telephonyManager = getTelephonyManager(appContext);
            subIdtelephonyManager = subIdtelephonyManager.createForSubscriptionId(subId);

            VzwLogger.log("isVisibleSim tm created");
            if (subIdtelephonyManager.getSimOperator() == null || subIdtelephonyManager.getSimOperator().length() < 5) {
                return false;
            } else
                return visibleOperators.contains(subIdtelephonyManager.getSimOperator());
        } catch (Exception e) {
            VzwLogger.log("isVzSim exception");
            return false;
        }
    }

    /**
     * Collects the ids of active subscriptions that pass the operator and groupIdAnyVz test. When
     * value is "visible" or "both", ignoring case, it also adds those that pass the
     * visible-operator and primary/secondary test. Any other value enables only the first test. An
     * exception ends the scan and returns the ids gathered so far.
     */
    public List getVerizonSubscriptionIds(Context context, String value) {
        List<Integer> slot_index = new ArrayList<Integer>();
        try {
            if (getSubscriptionManager(context) != null) {
                List<SubscriptionInfo> subscriptionList = getSubscriptionManager(context).getActiveSubscriptionInfoList();
                VzwLogger.log("got active subscriptionlist size" + subscriptionList.size());
                for (SubscriptionInfo subscriptionInfo : subscriptionList) {
                    if (subscriptionInfo.getSubscriptionId() != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        boolean isAvs = isVzSimForSubId(subscriptionInfo.getSubscriptionId()) && hasAvsGroupIdForSub(subscriptionInfo.getSubscriptionId());
                        boolean isVisible = false;
                        if (value.equalsIgnoreCase("visible") || value.equalsIgnoreCase("both")) {
                            isVisible = isVisibleSim(subscriptionInfo.getSubscriptionId()) && hasVerizonGroupIdForSub(subscriptionInfo.getSubscriptionId());
                        }
                        // A subscription is kept if either test passes. For example, with two
                        // subscriptions where only the second passes the visible test under
                        // "both", the list holds just the second id.
                        if ((!isAvs) && (!isVisible)) {
                            continue;
                        }
                        slot_index.add((Integer) subscriptionInfo.getSubscriptionId());
                    }
                }
            }
        } catch (Exception e) {
            VzwLogger.log("getAllVzVisibleSubIds returning exception");
        }
        return slot_index;
    }

    /**
     * Returns a JSON-array-formatted string of service names for a known package, or "" for any
     * other name. A null argument makes the String switch throw NullPointerException.
     */
    public String getVzwServicesForPackage(String packageReq) {
        switch (packageReq) {
            case "com.zaltavo.verizon.third_party_app":
                return "[\"VZWIDEN\",\"VZWEAP\"]";
            case "com.samsung.android.heartplugin":
            case "com.samsung.wearable.watch6plugin":
            case "com.samsung.wearable.watch7plugin":
            case "com.samsung.android.waterplugin":
            case "com.samsung.android.geargplugin":
                return "[\"VZWEPS\"]";
            case "com.pelvatix.ccid.projectverify":
                return "[\"VZWFIDO\",\"VZWIDEN\",\"VZWEAP\"]";
            case "com.pelvatix.fintech.isaac":
                return "[\"VZWEAP\"]";
            case "com.google.android.wearable.app.alias":
            case "com.google.android.wearable.app":
                return "[\"VZWEAP\",\"VZWEPS\",\"VZWIDEN\"]";
            case "com.google.android.apps.wear.companion":
                return "[\"VZWEAP\",\"VZWEPS\"]";
            case "com.samsung.android.gearnplugin":
                return "[\"VZWEPS\"]";
            case "com.samsung.android.gearrplugin":
                return "[\"VZWEPS\",\"VZWEAP\"]";
            case "com.vcast.mediamanager":
                return "[\"VZWEAP\"]";
            case "com.cybemex.hss.myverizon":
                return "[\"VZWFIDOPASS\", \"VZWFIDOXDATA\", \"VZWEAP\", \"VZWAPPSAPN\",\"VZWQUALITYLOGGING\" , \"VZWIDEN\", \"VZWAPPOTT\" , \"VZWSPEEDTEST\", \"VZWFIDOSILENT\", \"VZWFIDO\", \"VZWSETTINGS\"]";
        }
        return "";
    }

    /**
     * Rebuilds the static map on every call, then keeps only the entries whose installed package
     * passes verifyPackageSignature. The returned map therefore pairs each such package name with
     * its String[] of stored values.
     */
    public HashMap getInstalledHardCodedPackages() {
        initHardCodedPackages();
        VzwLogger.log("<AVS Utils> Getting all the installed HardCodedPackages");
        HashMap map = new HashMap();
        if(hardCodedPackages != null) {
            for (Object pkg : hardCodedPackages.keySet()) {
                String pkgName = (String) pkg;
                if (verifyPackageSignature(pkgName)) {
                    map.put(pkgName, hardCodedPackages.get(pkgName));

                }
            }
        }
        return map;
    }

    /**
     * Returns the cached field when it is set. Otherwise it fetches the system service without
     * storing it, so callers that want it cached assign the result themselves.
     */
    public final TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public int getPhoneStatePermission(Context con) {
        // The privileged permission is checked first; READ_PHONE_STATE is the fallback
        int permStatus = ContextCompat.checkSelfPermission(con, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        if (permStatus == PackageManager.PERMISSION_GRANTED) {
            return permStatus;
        }

        return ContextCompat.checkSelfPermission(con, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Relies on the shared telephonyManager being set beforehand. Logging getSimOperator before
     * the null check in isVzSim means a missing field throws here, and getPhonePermission's catch
     * turns that into false.
     */
    public final boolean isDefaultSimVz() {
        VzwLogger.logWithTag(logTag,telephonyManager.getSimOperator());
        return isVzSim(telephonyManager);
    }

    public final boolean isVzOperatorSim(TelephonyManager telephonyManager) {
        return CarrierSimHelper.INSTANCE.isCarrierMccmnc(telephonyManager.getSimOperator());
    }

    /**
     * Caches the first non-null service. A null result is not cached, so it is fetched again on
     * the next call. The context argument matters only until the cache is filled.
     */
    public SubscriptionManager getSubscriptionManager(Context context) {
        try {
            if (subscriptionManager == null) {
                subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            }
            return subscriptionManager;
        }catch (Exception e){
            return null;
        }
    }

    // Matches a GID1 prefix, the fallback group id or the expected group id
    public final boolean matchesGroupId(TelephonyManager tm, String expectedGroupId) {
        // True when the first 4 characters are BA01 or BA00, when GID1 equals the fallback id, or
        // when it equals expectedGroupId. All checks read tm. A null GID1 makes the later
        // equalsIgnoreCase calls throw.
        return ((tm.getGroupIdLevel1() != null && tm.getGroupIdLevel1().length() >= 4  &&
                ((tm.getGroupIdLevel1().substring(0, 4)).equalsIgnoreCase(groupIdPrefixBA01) || (tm.getGroupIdLevel1().substring(0, 4)).equalsIgnoreCase(groupIdPrefixBA00)))
                || matchesFallbackGroupId(tm)
                || (tm.getGroupIdLevel1().equalsIgnoreCase(expectedGroupId)));
    }

    /**
     * Compares the whole GID1 with groupIdFallback, ignoring case. A null GID1 throws, and callers
     * rely on their own try blocks for that.
     */
    public final boolean matchesFallbackGroupId(TelephonyManager tm) {
        return (tm.getGroupIdLevel1().equalsIgnoreCase(groupIdFallback));
    }

    /**
     * The context argument is not used. The subscription list comes from appContext. A subId that
     * is not among the active subscriptions leaves the result false, and an exception returns
     * whatever the result held when it was thrown.
     */
    public boolean isValidVzSubId(Context context, int subId) {
        boolean result = false;
        try {
            VzwLogger.log("DSDS>> is Vz sim available");
            if (getSubscriptionManager(appContext) != null) {
                for (SubscriptionInfo subInfo : getSubscriptionManager(appContext).getActiveSubscriptionInfoList()) {
                    if (subInfo.getSubscriptionId() == subId) {
                        result = isVzSimForSubId(subId) && hasAvsGroupIdForSub(subId);
                        if (result) {
                            VzwLogger.log("DSDS>> validsubid" + subId);
                            break;
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return result;
        }

    }



    /**
     * Any state other than SIM_STATE_ABSENT counts as available, including states such as unknown
     * or PIN required. A failure leaves the result false.
     */
    public boolean isSimAvailable(Context context) {
        boolean isAvailable = false;
        try {
            telephonyManager = getTelephonyManager(context);
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                isAvailable = true;
            }
            VzwLogger.log("IS SIM AVAILABLE " + isAvailable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Tests the default SIM's GID1 through the shared field against groupIdAnyVz. An exception,
     * such as a null GID1 reaching the later comparisons, gives false.
     */
    public final boolean hasDefaultGroupId() {
        try {
            return matchesGroupId(telephonyManager,groupIdAnyVz);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills the shared field if needed, then scopes a copy to subId so matchesGroupId reads that
     * subscription's GID1.
     */
    public final boolean hasAvsGroupIdForSub(int subId) {

        if (telephonyManager == null) {
            telephonyManager = getTelephonyManager(appContext);
        }
            TelephonyManager subIdtelephonyManager = telephonyManager.createForSubscriptionId(subId);

        try {
            return matchesGroupId(subIdtelephonyManager,groupIdAnyVz);
        } catch (Exception e) {
            VzwLogger.log("Exception in checking verizon group id!");
        }
        return false;
    }

    /**
     * Passes when matchesGroupId accepts the primary id, or when GID1 equals groupIdSecondary
     * ignoring case. It does not catch exceptions, so callers handle a null GID1.
     */
    public final boolean hasVerizonGroupIdOnManager (TelephonyManager tm) {
        return matchesGroupId(tm,groupIdPrimary) || tm.getGroupIdLevel1().equalsIgnoreCase(groupIdSecondary);
    }

    /**
     * Parses the signature bytes as an X.509 certificate, takes the SHA-1 digest of its encoding,
     * and renders it as an uppercase colon-separated hex fingerprint. It then uses that text as
     * the HMAC-SHA1 key and aliasName's bytes as the message, and Base64-encodes the 20-byte MAC
     * without line wrapping.
     */
    public final String computeSignatureHmac( Signature signature, String aliasName) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException
    {
          byte[] signatureRetrieved = signature.toByteArray();
          CertificateFactory certFactory = CertificateFactory.getInstance("X509");
          X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatureRetrieved));
          MessageDigest sha1 = MessageDigest.getInstance("SHA1");
          byte[] hashedCertificate = sha1.digest(x509.getEncoded());
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          final PrintStream ps = new PrintStream(baos);
          for (byte b : hashedCertificate) {
              // Formatter turns a negative byte into its unsigned value, so each byte always
              // prints as two hex digits plus a colon. The 20 digest bytes give 60 characters.
              ps.printf("%02x:", b);
          }
          ps.flush();
          byte[] bytes = baos.toByteArray();
          // Dropping the final byte removes the trailing colon, leaving 59 characters such as
          // "AB:01:...:FF". Uppercasing matters because the HMAC key is these exact bytes.
          String sha1Fingerprint = new String(bytes, 0, bytes.length - 1).toUpperCase();
          byte[] sharedSecretKeyBytes = sha1Fingerprint.getBytes();
          Mac mac = Mac.getInstance("HMACSHA1");
          mac.init(new SecretKeySpec(sharedSecretKeyBytes, "HMACSHA1"));
          byte[] signatureBytes = mac.doFinal(aliasName.getBytes());
        // A 20-byte MAC encodes to 28 Base64 characters ending in "=", the same length as the
        // strings stored in hardCodedPackages.
        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
      }

      /**
       * Replaces the static map with a fresh one on every call, so entries added elsewhere are
       * lost. Each key is a package name and each value is the String[] of accepted HMAC strings.
       */
      public void initHardCodedPackages() {
          VzwLogger.log("<AVS Utils> Initializing all the HardCodedPackages");
          hardCodedPackages = new ConcurrentHashMap();

          hardCodedPackages.put("com.samsung.android.geargplugin", new String[]{"ute/CdyjXtRQEOv/u7ioc/oYuNw="});

          hardCodedPackages.put("com.cybemex.hss.myverizon", new String[]{"KBSsQvcnP/xddW4cagMN3vdwj08="});

          hardCodedPackages.put("com.zaltavo.verizon.third_party_app", new String[]{"azYWD3uRBBqm7oU0knnHDFfJG+c="});
          hardCodedPackages.put("com.vcast.mediamanager", new String[]{"p7VPBtgL1/unjMWxzNJvFjrmBgs=","V4zCgLbZSbRuCwfbGZZneatidlg="});

          // com.samsung.android.gearrplugin
          hardCodedPackages.put("com.samsung.android.gearrplugin", new String[]{"PEM8bkZ/MbuRbeE+Vsxy7nAlcxM="});

          // com.google.android.wearable.app
          hardCodedPackages.put("com.google.android.wearable.app", new String[]{"a7qDLWJNlEv1SXQEBrxgxM39OIA="});

          // com.pelvatix.fintech.isaac
          hardCodedPackages.put("com.pelvatix.fintech.isaac", new String[]{"sma5KyKLeYA4al5N5n4g8s8bMpw="});

          // com.pelvatix.ccid.projectverify
          hardCodedPackages.put("com.pelvatix.ccid.projectverify", new String[]{"aJbATPXwi82R9RdX9SwuZ4phUto="});

          // com.samsung.android.gearnplugin
          hardCodedPackages.put("com.samsung.android.gearnplugin", new String[]{"tkQpcYyFRGrvtfgdwwunqnSevXM="});

          // com.samsung.android.waterplugin
          hardCodedPackages.put("com.samsung.android.waterplugin", new String[]{"H093x4qxAE6mo79D7sw29eh+rLs=" ,"EN+fVlW5BRfkBbwEsUROy0k3Cho="});

          // com.google.android.apps.wear.companion
          hardCodedPackages.put("com.google.android.apps.wear.companion", new String[]{"iJAnXwPmtNYkLrtKw01vYhZup94=" ,"YRCQNnljVRaZaIMYDwbu3/2vVmw="});

          // com.samsung.android.heartplugin
          hardCodedPackages.put("com.samsung.android.heartplugin", new String[]{"/cNlHB/sCY8NFKU5Qm9q6NtKu4M=", "orp6wyaCKMpGX6rIEMb1e55QZm4=" , "rMgyGvDbpcdWPbKAvcfIFYdP2UA="});

          //com.samsung.wearable.watch6plugin
          hardCodedPackages.put("com.samsung.wearable.watch6plugin", new String[]{"NeiBGr0EdJNehBzsiN9Fkj8AVXI=","8m8zzQ04ZsnLLEQGstsWq6qN6ss="});

          //com.samsung.wearable.watch7plugin
          hardCodedPackages.put("com.samsung.wearable.watch7plugin", new String[]{"Paq3ZYIQQoP9M+BXdbI94lQmVsI=","8nii6XR3dwGpr95cK2UI0dZlkms="});

          // This last entry is added only when VzwLogger reports a log level of zero or more.
          if (VzwLogger.getLogLevel() >= 0) {
              // com.google.android.wearable.app.alias
              hardCodedPackages.put("com.google.android.wearable.app.alias", new String[]{"bbwZusTtirKO6OYUW/H9rM+lv3k="});
          }
      }

    /**
     * Compares Build.MANUFACTURER with the literal, ignoring case.
     */
    public boolean isGoogleDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Google");
    }

    /**
     * Returns true if any subscription selected by getVerizonSubscriptionIds with "both" is in
     * SIM_STATE_READY. Scanning those ids sets the shared telephonyManager through isVzSimForSubId
     * whenever at least one active subscription exists. An empty id list returns false.
     */
    public boolean isAnySimReady(Context context) {
        try {
            List<Integer> verizonSubscriptionIds = getVerizonSubscriptionIds(context,"both");
            VzwLogger.log("isSimstateready " + verizonSubscriptionIds.toString());
            for (int subId : verizonSubscriptionIds) {
                    if (telephonyManager.createForSubscriptionId(subId).getSimState() == TelephonyManager.SIM_STATE_READY) {
                        return true;
                    }
            }
        } catch (Exception e) {
            VzwLogger.log("exception " + e.getMessage());
            // On an exception, the answer falls back to the state of the default SIM from the
            // shared manager.
            return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }
}
