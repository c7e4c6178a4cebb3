/*
 * Static device and environment probes used to decide whether LTE is supported, check installed
 * companion packages and their signatures, read phone-state permissions, report network state and
 * keep a locally generated placeholder MDN. LTE detection flows from resolveLteSupport into the
 * LteChecker inner class, which writes the two shared static flags; resolveLteSupport then reads
 * those flags and may force LTE on for one package name. The flags start false and only change
 * when resolveLteSupport or the setters run, so read them after that call. Most probes log through
 * FileLog and turn exceptions into a default result instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import androidx.core.content.ContextCompat;

public class DeviceUtils
{
    /**
     * Set by checkLteFeatures from feature flags and device checks, before any per-model override
     * changes lteSupported; resolveLteSupport's forced-LTE path never touches it.
     */
    public static boolean hardwareLteSupported;
    /**
     * Result used by resolveLteSupport; shared static state, so the last check to run wins.
     */
    public static boolean lteSupported;

    /**
     * Non-static inner class, so an enclosing DeviceUtils instance is needed to create one, as
     * resolveLteSupport does with new DeviceUtils().new LteChecker().
     */
    public class LteChecker
    {

        public static void runLteCheck(LteChecker lteChecker, Context context)
        {
            lteChecker.checkLteFeatures(context);
        }

        /**
         * Combines package-manager features with model checks and writes both static LTE flags
         * through the DeviceUtils setters.
         */
        public final void checkLteFeatures(Context context)
        {
            boolean flag;
            boolean flag1;
            // Each capability is accepted under either of two feature names; the second is queried
            // only when the first is absent.
            flag = context.getPackageManager().hasSystemFeature("com.pelvatix.hardware.telephony.lte");
            if(!flag)
                flag = context.getPackageManager().hasSystemFeature("com.cybemex.hardware.lte");
            boolean flag2;
            flag2 = context.getPackageManager().hasSystemFeature("com.pelvatix.hardware.telephony.ehrpd");
            if(!flag2)
                flag2 = context.getPackageManager().hasSystemFeature("com.cybemex.hardware.ehrpd");
            FileLog.debug("LteChecker", (new StringBuilder()).append("hasLTE = ").append(flag).append("hasEHRPD = ").append(flag2).toString());
            // lteSupported candidate: true if either feature exists or either hard-coded device
            // model matches.
            boolean flag3 = flag || flag2 || DeviceUtils.isAsusNexus() || DeviceUtils.isGoogleV1V2();
            // This per-model branch replaces all three values with the SIM-presence result,
            // dropping the device-model checks from flag3; a null TelephonyManager counts as no
            // SIM.
            if(android.os.Build.MODEL.toLowerCase().equals("xoom"))
            {
                // XOOM supports LTE only with a SIM card present
                TelephonyManager telephonymanager;
                telephonymanager = (TelephonyManager)context.getSystemService("phone");
                if(telephonymanager != null && telephonymanager.hasIccCard())
                {
                    flag = true;
                } else
                {
                    FileLog.debug("LteChecker", "set XOOM 3G LTE Params as false");
                    flag = false;
                }
                flag2 = flag;
                flag3 = flag2;
            }
            DeviceUtils.setLteSupported(flag3);
            flag1 = false;
            // Recomputed after the override, so for the overridden model the hardware flag
            // reflects SIM presence plus the two device checks, which run and log a second time
            // here.
            if(flag || flag2 || DeviceUtils.isAsusNexus() || DeviceUtils.isGoogleV1V2()){
				flag1 = true;
			}
            
            DeviceUtils.setHardwareLteSupported(flag1);
        }

       }

    /**
     * True only when the package is installed, reports a non-null versionName and has versionCode
     * 16 or higher; e.g. code 15 gives false, code 16 gives true.
     */
    public static boolean isApnServiceAvailable(Context context)
    {
        boolean flag = false;
        PackageManager packagemanager;
        String s;
        packagemanager = context.getPackageManager();
        s = null;
        int i;
        PackageInfo packageinfo;
        try
        {
            packageinfo = packagemanager.getPackageInfo("com.cybemex.apnservice", 0);
            s = packageinfo.versionName;
            i = packageinfo.versionCode;
        }
        catch(Exception exception)
        {
            // A missing package lands here, leaving s null, so the result is false.
            FileLog.error("DeviceUtils", (new StringBuilder()).append("exception finding APN service ").append(exception.toString()).toString());
            i = 0;
        }

	if(s != null){
		
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("APNServiceVersionName ").append(s).append("APNServiceVersionCode ").append(i).toString());
            if(i >= 16)
                flag = true;
                }
                else{
                FileLog.debug("DeviceUtils", (new StringBuilder()).append("APNServiceVersionName or AVServiceVersionName is null").toString());
                }

        FileLog.debug("DeviceUtils", (new StringBuilder()).append("available ").append(flag).toString());
        return flag;
    }

    /**
     * Always returns true after logging the SDK level, so resolveLteSupport always runs the LTE
     * check.
     */
    public static boolean isApiLevelSupported()
    {
        boolean flag = true;
        FileLog.debug("DeviceUtils", (new StringBuilder()).append("SDK value is ").append(android.os.Build.VERSION.SDK_INT).toString());
 return flag;
}

    /**
     * Matches only when HARDWARE, DEVICE and PRODUCT all equal the three fixed names, ignoring
     * case; any exception while reading them yields false.
     */
    public static boolean isAsusNexus()
    {
        boolean flag;
        flag = false;
        try
        {
            String s;
            String s1;
            String s2 = android.os.Build.DEVICE;
            s1 = android.os.Build.PRODUCT;
            FileLog.debug("DeviceUtils", (new StringBuilder()).append(" Build.DEVICE --> ").append(s2).append(" Build.PRODUCT --> ").append(s1).append(" Build.BOARD --> ").append(android.os.Build.BOARD).toString());
            s = android.os.Build.HARDWARE;
            if(s.equalsIgnoreCase("flo") && s2.equalsIgnoreCase("deb") && s1.equalsIgnoreCase("razorg"))
            {
                FileLog.debug("DeviceUtils", (new StringBuilder()).append("Build.HARDWARE --> ").append(s).toString());
                flag = true;
            }
        }
        catch(Exception exception)
        {
            FileLog.error("DeviceUtils", (new StringBuilder()).append("Error identifying asus nexus tablet").append(exception.toString()).toString());
        }

        FileLog.debug("DeviceUtils", (new StringBuilder()).append("isAsusNexus --> ").append(flag).toString());
        return flag;
    }

    /**
     * Requires both a fixed device name and an exact baseband string; getRadioVersion is called
     * twice, once for the log and once for the comparison.
     */
    public static boolean isVerizonKlte()
    {
        String s = android.os.Build.DEVICE;
        FileLog.debug("DeviceUtils", (new StringBuilder()).append("Device name ").append(s).append(" baseband version ").append(getRadioVersion()).toString());
        return s.equalsIgnoreCase("kltevzw") && getRadioVersion().equalsIgnoreCase("G900VVRU2BOK3");
    }

    /**
     * True only when DEVICE and PRODUCT both match their fixed names, ignoring case.
     */
    public static boolean isGoogleV1V2()
    {
        boolean flag = false;
        try
        {
            String s = android.os.Build.DEVICE;
            String s1;
            s1 = android.os.Build.PRODUCT;
            FileLog.debug("DeviceUtils", (new StringBuilder()).append(" Build.DEVICE --> ").append(s).append(" Build.PRODUCT --> ").append(s1).toString());
            if(s.equalsIgnoreCase("marlin") && s1.equalsIgnoreCase("marlinf")){
				flag = true;
				}
        }
        catch(Exception exception)
        {
            FileLog.error("DeviceUtils", (new StringBuilder()).append("Error identifying device").append(exception.toString()).toString());
                 }

        FileLog.debug("DeviceUtils", (new StringBuilder()).append("isGoogleV1V2 --> ").append(flag).toString());
        return flag;
        
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this covers API 22 and below.
     */
    public static boolean isLollipopOrBelow()
    {
        return getSdkVersion() <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    /**
     * Q is API 29.
     */
    public static boolean isQOrAbove()
    {
        return getSdkVersion() >= Build.VERSION_CODES.Q;
    }

    /**
     * On API 22 and below runtime permissions do not exist, so the permission is treated as held;
     * otherwise a checkSelfPermission result other than 0 (PERMISSION_GRANTED) means denied.
     */
    public static boolean isReadPhoneStatePermissionGranted(Context context)
    {
        FileLog.debug("DeviceUtils", "checking isReadPhoneStatePermissionGranted");
        String s;
        if(isLollipopOrBelow())
        {
            s = "Lollipop or below. Returning true...";
        } else
        {
            if(ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0)
            {
                FileLog.debug("DeviceUtils", "permission READ_PHONE_STATE is not granted");
                return false;
            }
            s = "permission READ_PHONE_STATE is granted";
        }
        FileLog.debug("DeviceUtils", s);
        return true;
    }

    /**
     * Three bands: API 22 and below returns true, API 23 to 28 falls back to the READ_PHONE_STATE
     * check, and API 29 and above requires READ_PRIVILEGED_PHONE_STATE.
     */
    public static boolean isReadPrivilegedPhoneStatePermissionGranted(Context context)
    {
        FileLog.debug("DeviceUtils", "checking isReadPrivilegedPhoneStatePermissionGranted");
        String s;
        if(isLollipopOrBelow())
        {
            s = "Lollipop or below. Returning true...";
        } else
        {
            if(!isQOrAbove()){
		return isReadPhoneStatePermissionGranted(context);
		}
            FileLog.debug("DeviceUtils", "SDK is Q or above, checking READ_PRIVILEGED_PHONE_STATE");
            if(ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != 0)
            {
                FileLog.debug("DeviceUtils", "permission READ_PRIVILEGED_PHONE_STATE is not granted");
                return false;
            }
            s = "permission READ_PRIVILEGED_PHONE_STATE is granted";
        }
        FileLog.debug("DeviceUtils", s);
        return true;
    }

    public static void setHardwareLteSupported(boolean flag)
    {
        hardwareLteSupported = flag;
    }

    public static void setLteSupported(boolean flag)
    {
        lteSupported = flag;
    }

    /**
     * Falls back to "NA" when the platform reports no baseband; the value is upper-cased, so
     * callers comparing it should not rely on its original case.
     */
    public static String getRadioVersion()
    {
        String s ="NA";
        if(Build.getRadioVersion() != null)
            s =Build.getRadioVersion();

        return s.toUpperCase();
    }

    public static int getSdkVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns null when the connectivity service is unavailable or when there is no active
     * network.
     */
    public static NetworkInfo getActiveNetwork(Context context)
    {
        ConnectivityManager connectivitymanager;
        connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        if(connectivitymanager == null)
            return null;
     
        return connectivitymanager.getActiveNetworkInfo();
    }

    /**
     * Returns 0 (NETWORK_TYPE_UNKNOWN) when the telephony service is missing or the call throws.
     */
    public static int getNetworkType(Context context)
    {
        int i = 0;
        try
        {
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
            if(telephonymanager != null)
            	i = telephonymanager.getNetworkType();
        }
        catch(Exception exception) { }
        return i;
    }

    /**
     * Reuses the stored value when one exists; "0" is getTempMdn's default and means nothing was
     * saved yet.
     */
    public static String getOrCreateTempMdn(Context context)
    {
        String s;
        String s1;
        s1 = "0012345678";
        try
        {
            s = getTempMdn(context);
            if("0".equals(s))
            {
                // builds a pseudo MDN from the last 8 digits of a time based number
                String s2 = String.valueOf((System.currentTimeMillis() % 100000L) * 1000L + SystemClock.elapsedRealtimeNanos());
                // A result shorter than 8 digits returns the fixed default without saving, so the
                // next call tries again.
                if(s2.length() < 8)
                    return s1;
                s = (new StringBuilder()).append("00").append(s2.substring(s2.length() - 8)).toString();
                saveTempMdn(context, s);
            }
            s1 = s;
        }
        catch(Throwable throwable) { }
        return s1;
          }

    public static String getTempMdn(Context context)
    {
        // Shares the preference file and key with saveTempMdn; "0" is the not-yet-created marker.
        return context.getSharedPreferences("TEMPDEVICEPREFERENCE", 0).getString("TEMPMDN", "0");
    }

    /**
     * Returns "N/A" when the package is not installed or its info cannot be read.
     */
    public static String getVersionName(Context context, String s)
    {
        String s1 = "N/A";
        try
        {
            s1 = context.getPackageManager().getPackageInfo(s, 0).versionName;
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("versionName --> ").append(s1).toString());
        }
        catch(Exception exception)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("exception in getVersionName  ").append(exception.toString()).toString());
        }
        return s1;
    }

    /**
     * True for one hard-coded package name; any exception while reading the package name also
     * yields true.
     */
    public static boolean isForcedLteApp(Context context)
    {
    	
    	try {
    		if(context.getPackageName().equalsIgnoreCase("com.cybemex.hss.myverizontabletlte")){
			return true;
			}
    	
        
        return false;
         }
        catch(Exception exception) {
        return true;
        }
         }

    /**
     * A missing package makes getApplicationInfo throw, which yields false; for one specific
     * package name presence alone is not enough and verifySignature must also pass.
     */
    public static boolean isServiceLibAvailable(Context context, String s)
    {
        boolean flag;
        flag = false;
        try
        {
            ApplicationInfo applicationinfo = context.getPackageManager().getApplicationInfo(s, 0);
            boolean flag1 = true;
            if(applicationinfo == null)
                flag1 = false;
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("library available -->").append(flag1).toString());
            if(s.equalsIgnoreCase("com.pelvatix.mips.services") && flag1){
                boolean flag2 = verifySignature(context, s);
                FileLog.debug("DeviceUtils", (new StringBuilder()).append("library key verified -->").append(verifySignature(context, s)).toString());
                FileLog.debug("DeviceUtils", (new StringBuilder()).append("final available -->").append(flag2).toString());
                flag = flag2;
            } else
            {
                flag = flag1;
            }
        }
        catch(Exception exception) { }
        FileLog.debug("DeviceUtils", (new StringBuilder()).append("isServiceLibAvailable ").append(flag).toString());
        
         return flag;
    }

    /**
     * Requires an active network of type 1 (TYPE_WIFI) that is in the CONNECTED state; connecting
     * or suspended Wi-Fi returns false.
     */
    public static boolean isWifiConnected(Context context)
    {
        boolean flag = false;
        NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        if(networkinfo != null && networkinfo.getType() == 1 && networkinfo.getState() == android.net.NetworkInfo.State.CONNECTED){
			flag = true;
			}

            return flag;
            }

    /**
     * commit writes synchronously, so a following getTempMdn sees the new value.
     */
    public static void saveTempMdn(Context context, String s)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("TEMPDEVICEPREFERENCE", 0).edit();
        editor.putString("TEMPMDN", s);
        editor.commit();
    }

    /**
     * Reads the package's signatures (flag 64 is GET_SIGNATURES) and accepts only when the first
     * signature's hashCode equals a fixed constant; a missing package returns false.
     */
    public static boolean verifySignature(Context context, String s)
    {
        boolean flag;
        flag = false;
        PackageManager packagemanager = context.getPackageManager();
        try
        {
            Signature asignature[] = packagemanager.getPackageInfo(s, 64).signatures;
            // The digest is updated but never read; the decision rests on hashCode alone.
            MessageDigest.getInstance("SHA").update(asignature[0].toByteArray());
            
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("Hash code-->").append(asignature[0].hashCode()).toString());
            FileLog.debug("DeviceUtils", "original code-->855874384");
            if(asignature[0].hashCode() == 855874384){
				flag = true;
				}
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("verify-->").append(flag).toString());
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("phone NameNotFoundException-->").append(namenotfoundexception.toString()).toString());
            namenotfoundexception.printStackTrace();
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("phone NoSuchAlgorithmException-->").append(nosuchalgorithmexception.toString()).toString());
        }
            return flag;
            }

    /**
     * Order matters: the check must fill the static flags first, and the forced-LTE override is
     * applied afterwards so it wins over the detected value.
     */
    public static boolean resolveLteSupport(Context context)
    {
        if(isApiLevelSupported())
        { 
            LteChecker.runLteCheck(new DeviceUtils().new LteChecker(), context);
        	}
        else{
            FileLog.debug("DeviceUtils", "THIS DEVCIE HAS ANDROID API LEVEL 4 OR BELOW");
        	}


        FileLog.debug("DeviceUtils", (new StringBuilder()).append("LTESUPORT:").append(lteSupported).toString());
        FileLog.debug("DeviceUtils", (new StringBuilder()).append("HardWare LTESUPORT:").append(hardwareLteSupported).toString());
        if(isForcedLteApp(context))
        {
            FileLog.debug("DeviceUtils", "LTE MODE IS FORCED ON!!!!!!!!!!!!!");
            // Only lteSupported is forced; hardwareLteSupported keeps the detected value.
            lteSupported = true;
        }
        return lteSupported;
    }

    /**
     * Shared listener that only logs location and provider events; it keeps no state.
     */
    public static LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("Location: ").append(location.getLatitude()).append(" - ").append(location.getLongitude()).toString());
        }

        @Override
        public void onProviderDisabled(String s)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("Provider disabled: ").append(s).toString());
        }

        @Override
        public void onProviderEnabled(String s)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("Provider enabled: ").append(s).toString());
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle)
        {
            FileLog.debug("DeviceUtils", (new StringBuilder()).append("Status changed : Provider: ").append(s).append("status: ").append(i).toString());
        }
    };
	}
