/*
 * Keeps the device's table of API permissions for installed apps in step with a remote service.
 * handleIntent must run first: it sets the shared fields (preferences, package manager, a fresh
 * fingerprint map, the marker file and the retry intent) and then routes on the "action" extra to
 * a full refresh or to a per-package add or remove handler. Those handlers fill
 * packageFingerprints with keyed HMAC digests of each app's signing certificates via
 * computeCertDigests. buildRequestJson turns the map into a JSON request, and postToUrl sends it
 * over a routed network with an RSA-encrypted digest header and checks the reply's digest.
 * updateDatabase writes the returned per-id API lists into the content provider, and network
 * failures or "503" replies schedule a retry broadcast through AlarmManager.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Network;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.pelvatix.vzwavs.AVSContentProvider;
import com.pelvatix.vzwavs.receiver.AVSRetryReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleIntent overwrites every per-request field on each call, so two intents handled at the same
 * time on one instance would share the same action, fingerprint map and retry intent.
 */
public class AvsSync {

    /**
     * Action of the retry broadcast built in handleIntent; it equals retryActionAlt, which
     * handleIntent routes to a full refresh.
     */
    public final String retryAction = "com.pelvatix.avs.ACTION_RETRY";
    /**
     * Padding mode used by encryptDigest for the outgoing request digest; verifyDigest decrypts
     * with no padding and trims the result instead.
     */
    public final String cipherTransform = "RSA/NONE/PKCS1Padding";

    public Intent retryIntent;
    public String action;
    public TelephonyManager telephonyManager;
    public SharedPreferences preferences;

    public Context mContext;

    /**
     * Result of the checker's phone-state check; sendRequest treats 0, the value of
     * PackageManager.PERMISSION_GRANTED, as granted on dual-SIM devices.
     */
    public int phonePermission;

    public PackageManager packageManager;
    // Request id to signature digests
    public HashMap packageFingerprints;
    /**
     * Points at the marker file avsempty.txt in the app files directory, not at the database
     * itself; once it exists, the package handlers update single packages instead of rebuilding
     * the whole table.
     */
    public File dbFile;
    /**
     * Raw "package" extra of the current intent, which may still carry a "package:" prefix.
     */
    public String packageName;
    public String logTag;
    
    /**
     * The actions below are compared against the "action" extra in handleIntent, and each one
     * leads to handleRefresh, the SIM-state action only while the SIM reports ready.
     */
    public String simStateAction = "android.intent.action.SIM_STATE_CHANGED";
    public String retryActionAlt = "com.pelvatix.avs.ACTION_RETRY";
    public String refreshAction = "com.pelvatix.avs.ACTION_REFRESH";
    public String bootAction = Intent.ACTION_BOOT_COMPLETED;
    public String getDataAction = "com.pelvatix.avs.GET_AVS_DATA";
    public Notification notification = null;
    
    public int clientVersion =  1003102;

    /**
     * Writes through this editor use commit(), so the bootComplete flag is stored synchronously
     * before any network request starts.
     */
    public SharedPreferences.Editor preferencesEditor;
    public SubscriptionManager subscriptionManager = null;
    public VzwAvsPermissionChecker helper = null;
    public AvsSync(Context context, String tag) {
        mContext = context;
        logTag = tag;
    }
    
    /**
     * updateDatabase uses this check to skip the 503 retry alarm on feature phones.
     */
    public static boolean isFeaturePhone(Context context) {
        return ConnectivityUtils.isFeaturePhone(context);
    }
    
    /**
     * Needs helper.initHardCodedPackages() and a non-null packageFingerprints, both set up by
     * handleIntent. Entries copied here are overwritten later if collectPackageFingerprints or
     * updateIfTracked computes digests for the same id.
     */
    public final void mergeCachedPackages(){
        // Add the hard coded packages to the fingerprints that are sent
        ConcurrentHashMap cachedPackages = VzwAvsPermissionChecker.hardCodedPackages;
        if(cachedPackages != null){
            Set<Map.Entry<String, String[]>> entries =  cachedPackages.entrySet();
            for (Map.Entry<String,String[]> items : entries)
                packageFingerprints.put(items.getKey(), items.getValue());
        }
    }

    /**
     * Returns a map from request id to Base64 HMAC strings, with one entry per signature, per
     * metadata entry and per mode step. The ids and HMAC inputs come from the app's own manifest
     * metadata, and the HMAC keys come from its signing certificates. Returns null when pkg is
     * null or when a certificate, algorithm or key step fails.
     */
    public final Map computeCertDigests(PackageInfo pkg){
        if(null==pkg)
            return null;

        VzwLogger.debug("----------------");
        VzwLogger.debug("pkgName: " + pkg.packageName);
        Signature[] signatures = pkg.signatures;
        Map<String, String> metadata = new HashMap<String, String>();
        Map<String, List<String>> digests = new HashMap<String, List<String>>();
        // Stays 0 when vzwapi-mode is -1, so the mode loop below does not run and the package
        // contributes no digests.
        int sigMode = 0;
        if(null!= pkg.applicationInfo && null!= pkg.applicationInfo.metaData){
            if (pkg.applicationInfo.metaData.getString("vzwapi-alias")!=null) {
                // The part before the package name is the value, the rest is the id
                String actualMeta = pkg.applicationInfo.metaData.getString("vzwapi-alias");
                // Example: alias "abc123com.ex.app.x" for package "com.ex.app" splits at index 6
                // into the value "abc123" and the id "com.ex.app.x". If the package name comes
                // first, the value is empty.
                int indexValue = actualMeta.indexOf(pkg.packageName);
                // The second test holds whenever the name is found, so in effect only a missing
                // package name skips the alias.
                if (indexValue!=-1 && indexValue<actualMeta.length()) {
                    String actualValues = actualMeta.substring(0, indexValue);
                    String addedValues = actualMeta.substring(indexValue, actualMeta.length());
                     VzwLogger.debug("Added values are: "+ addedValues +" Actual meta : "+actualValues);
                    metadata.put(addedValues,actualValues);
                }
            }
            // The plain vzwapi value is keyed by the package name itself, so a package with both
            // entries yields two ids.
            if (pkg.applicationInfo.metaData.getString("vzwapi")!=null)
                metadata.put(pkg.packageName, pkg.applicationInfo.metaData.getString("vzwapi"));
            // Bundle.getInt returns 0 for a missing key, so an app without vzwapi-mode ends up in
            // mode 1 below.
            if (pkg.applicationInfo.metaData.getInt("vzwapi-mode")!= -1){
                sigMode=pkg.applicationInfo.metaData.getInt("vzwapi-mode");
                // A mode of 0 is treated as 1
                if (sigMode ==0)
                    sigMode = 1;
            }
        }
        VzwLogger.debug("metadata = " + metadata.toString());
        try {

            // Every signer is processed, so an app with two signing certificates adds two digests
            // per id and per mode step.
            for (Signature s : signatures){
                Set<Map.Entry<String, String>> entries =  metadata.entrySet();
                for(Map.Entry<String, String> item : entries) {
                    VzwLogger.debug("sigMode "+sigMode);
                    String signedValue =null;
                    // Mode 2 signs with SHA256, every other mode with SHA1
                        for (int mode = 1; mode <= sigMode; mode++) {
                            // Steps run cumulatively from 1 to sigMode. Mode 2 adds a SHA1 HMAC
                            // and then a SHA256 HMAC for each signature, and mode 3 adds a second
                            // SHA1 HMAC after those.
                            if (mode==1) {
                                String itemValue = item.getValue();
                                    signedValue = hmacSha1Signature(s, itemValue);
                                }
                            else if(mode==2)
                                signedValue = hmacSha256Signature(s, item.getValue());
                            else{
                                String itemValue = item.getValue();
                                    signedValue = hmacSha1Signature(s, itemValue);
                                }
                            if (signedValue != null) {
                                // Digests for one id build up in a single list across all
                                // signatures and mode steps.
                                if (!digests.containsKey(item.getKey()))
                                    digests.put(item.getKey(), new ArrayList<String>());

                                List<String> pkgDigests = digests.get(item.getKey());
                                if(null==pkgDigests)
                                    pkgDigests = new ArrayList<String>();

                                pkgDigests.add(signedValue);
                                digests.put(item.getKey(), pkgDigests);
                                VzwLogger.debug("SHA added successfully");
                            }
                        }
                    }
                }

        } catch(CertificateException | NoSuchAlgorithmException | InvalidKeyException e){
            // Any failure drops the whole package, discarding digests already computed for other
            // signatures.
            e.printStackTrace();
            return null;
        }
        return digests;
    }

    /**
     * Checks the server's Digest header against a SHA1 of the reply text. It returns true when
     * there is no key, when the match succeeds, or when a provider or certificate setup step
     * fails. It returns false when the header is missing, when the digests differ, or when Base64
     * decoding or the RSA block is bad.
     */
    public final boolean verifyDigest(String encryptedData, String originalData, byte[] publicKey) {
        if (publicKey == null) {
            // Nothing to check against, the response is accepted
            return true;
        }
        if (encryptedData == null) {
            VzwLogger.log(logTag, "Response digest missing");
            return false;
        }
        VzwLogger.debug("Check digest");
        // A failure to set up the certificate or cipher does not reject the response
        try {
            MessageDigest plainDigest = MessageDigest.getInstance("SHA1");
            // Decrypt the digest
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            Certificate cert = cf.generateCertificate(new ByteArrayInputStream(publicKey));
            RSAPublicKey pKey = (RSAPublicKey) cert.getPublicKey();
            // Raw RSA with no padding applies the public key to the header value, which recovers
            // the whole padded block. Only the block's tail is compared.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, pKey);
            byte[] decryptData = cipher.doFinal(Base64.decode(encryptedData,Base64.NO_WRAP | Base64.NO_PADDING));
            byte[] digest = plainDigest.digest(originalData.getBytes());
            if (decryptData.length > digest.length) {
                // Keep only the trailing bytes that hold the digest
                VzwLogger.debug("checkDigest - trimming start of decrypt data from " + decryptData.length + " to " + digest.length);
                // Example: with a 2048-bit key the block is 256 bytes, and the last 20 bytes (the
                // SHA1 length) are kept.
                decryptData = Arrays.copyOfRange(decryptData, decryptData.length - digest.length, decryptData.length);
            }
            VzwLogger.debug(new String (decryptData, 0, decryptData.length));
            VzwLogger.debug(new String (digest, 0, digest.length));
            VzwLogger.log(logTag, "Successful provider: "+cipher.getProvider().getName());
            VzwLogger.log(logTag, "Response digest Hash match : " + Arrays.equals(decryptData, digest));
            // A decrypted block shorter than 20 bytes is not trimmed and fails the comparison.
            return Arrays.equals(decryptData, digest);
        }catch(NoSuchAlgorithmException e){
            // A missing algorithm provider accepts the reply, while malformed Base64, padding or
            // block size in the next catch rejects it.
            return true;
        }catch(BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }catch(CertificateException | NoSuchPaddingException | IllegalStateException| InvalidKeyException e){
            e.printStackTrace();
        }
        return true;
    }

    public final void clearDatabase(){
    	// Null selection and arguments ask the provider to delete every API row.
    	mContext.getContentResolver().delete(AVSContentProvider.apisUri, null, null);
    }
    // Update the content provider
    public final void deleteRecord(String key){
    	// The package name is passed as the selection string; AVSContentProvider decides how it
    	// matches rows.
    	mContext.getContentResolver().delete(AVSContentProvider.apisUri, key, null);
    }

    /**
     * Full refresh: collects digests for the hard-coded packages and for every installed package,
     * then sends them all and replaces the table with the reply.
     */
    public final void handleRefresh() {
        /*
         * Get the fingerprints of the installed packages and send them to
         * the server
         */
    	VzwLogger.debug(action);
    	ArrayList<PackageInfo> installedPackages = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
    	VzwLogger.debug("Does AVS db exist"+dbFile.exists());
        try {
            // Creates the marker file that dbFile points to, so later package events take the
            // incremental path; a failure here is only logged.
            mContext.openFileOutput("avsempty.txt", Context.MODE_PRIVATE).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hard-coded entries go in first, so computed digests for installed packages overwrite any
        // entry with the same id.
        mergeCachedPackages();
		for (PackageInfo app : installedPackages) {
			collectPackageFingerprints(packageManager, app.packageName,
					packageFingerprints);
		}
    	VzwLogger.debug("the new apps > "+packageFingerprints);

    	// For SIM-ready broadcasts the request is sent only while bootComplete is true (the
    	// default when unset). Passing false stores false, so the next SIM-ready broadcast does
    	// nothing until a package event or another refresh action sets the flag back to true.
    	if(action.equalsIgnoreCase(simStateAction)){

    		if(preferences!= null && telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY){
    			boolean bootComplete = preferences.getBoolean("bootComplete", true);
    			if(bootComplete){
    				updateFromServer(false);
    			}
    		}
    	}else{
    		// Any other routed action sends the request and records bootComplete as true.
    		updateFromServer(true); 
    	}
    }

	public final void handlePackageRemoved(Intent intent) {
		VzwLogger.debug("Extra replacing: "+intent.getBooleanExtra(Intent.EXTRA_REPLACING, true));
		VzwLogger.debug("Extra data removed: "+intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false));
		// The extra may carry a "package:" prefix, which is stripped before deleting.
		String packageName = intent.getStringExtra("package");
		VzwLogger.debug("Package Removed - Does AVS db exist"+dbFile.exists());
		// Without the marker no full refresh has run yet, so a removal rebuilds the whole table
		// instead of deleting one row.
		if (!dbFile.exists()) {
            try {
                mContext.openFileOutput("avsempty.txt",
                        Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<PackageInfo> installedPackages = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
			// Unlike handleRefresh, this path does not merge the hard-coded packages, so only
			// installed apps that produce digests are sent.
			for (PackageInfo app : installedPackages) {
				collectPackageFingerprints(packageManager, app.packageName,
						packageFingerprints);
			}
    		try {
    			String strRaw = null;
    			strRaw = buildRequestJson(packageFingerprints);
                // The table is cleared only when a reply arrived and it is not a 503 error. An
                // empty reply or a 503 keeps the existing rows, and for a 503 updateDatabase then
                // schedules the retry.
                if(!strRaw.isEmpty() && !strRaw.contains("\"503\"")) {
                    // clear the database
                    clearDatabase();
                }

				updateDatabase(strRaw);
			} catch (JSONException e) {
				 e.printStackTrace();
			}
		} else{
			// With the marker present, only the removed package's row is deleted and no request is
			// sent.
			if(null!=packageName){
				packageName = packageName.replace("package:","");
				VzwLogger.debug(packageName);
				deleteRecord(packageName);
			}
		}
	}

	/**
	 * Handles an added or replaced package in one of three ways. Without the marker it rebuilds
	 * everything. With no package name it uses the packages of the given uid. Otherwise it sends
	 * only the named package and updates the rows that come back.
	 */
	public final void handlePackageAdded(Intent intent) {
		String packageName = intent.getStringExtra("package");
		// Setting bootComplete back to true re-enables the update on the next SIM-ready broadcast,
		// which handleRefresh skips while the flag is false.
		preferencesEditor.putBoolean("bootComplete", true).commit();
		/*
		 * Listen to packageAddedorReplace
		 * Make an JSON Array
		 */

		int uid = intent.getIntExtra("uid", -1);
		VzwLogger.debug("Package added - Does AVS db exist"+dbFile.exists());
		if (!dbFile.exists()) {
            try {
                mContext.openFileOutput("avsempty.txt",
                        Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<PackageInfo> installedPackages = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
			for (PackageInfo app : installedPackages) {
				collectPackageFingerprints(packageManager, app.packageName,
						packageFingerprints);
			}
    		try {
    			String strRaw = null;
    			strRaw = buildRequestJson(packageFingerprints);
                if(!strRaw.isEmpty() && !strRaw.contains("\"503\"")){
                   // clear the database
                    clearDatabase();
                }
				updateDatabase(strRaw);
			} catch (JSONException e) {
				 e.printStackTrace();
			}
		} else if(packageName == null){
			// -1 is the default when the uid extra is absent, and in that case nothing is done.
			if(uid != -1){
				String packages[] = packageManager.getPackagesForUid(uid);
				String strRaw =null;
				if( packages != null){
					for(String pkg:packages){
						collectPackageFingerprints(packageManager, pkg,
								packageFingerprints);
						// The request is rebuilt and sent after each package, each time with the
						// whole accumulated map, and only the last reply is stored. With no
						// packages, strRaw stays null and updateDatabase returns at once.
						try {
		    				 strRaw = buildRequestJson(packageFingerprints);
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
					}
				}
    			updateDatabase(strRaw);
			}
		}else {
    			/*
    			 * The database exists. We need to update only with this
    			 * application.
    			 */
			packageName = packageName.replace("package:","");
			VzwLogger.debug(packageName);
			collectPackageFingerprints(packageManager, packageName,
					packageFingerprints);
    		try {
    			String strRaw = null;
    			strRaw = buildRequestJson(packageFingerprints);
				updateDatabase(strRaw);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Used when the added package's name contains com.pelvatix.mips.services. Besides sending that
     * package, it merges the hard-coded packages and recomputes digests for installed packages
     * whose names are already keys, so their rows are refreshed in the same request.
     */
    public final void handleMvsPackageAdded(Intent intent) {
        String packageName = intent.getStringExtra("package");
        preferencesEditor.putBoolean("bootComplete", true).commit();
        /*
         * Listen to packageAddedorReplace
         * Make an JSON Array
         */

        int uid = intent.getIntExtra("uid", -1);
        VzwLogger.debug("Package added - Does AVS db exist"+dbFile.exists());
        if (!dbFile.exists()) {
            try {
                mContext.openFileOutput("avsempty.txt",
                        Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<PackageInfo> installedPackages = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
            // Merged before updateIfTracked, because that method only touches packages that are
            // already keys in the map.
            mergeCachedPackages();
            for (PackageInfo app : installedPackages) {
                updateIfTracked(packageManager, app.packageName,
                        packageFingerprints);
            }
            // The named package is collected directly, because updateIfTracked skips it unless it
            // is already a key.
            collectPackageFingerprints(packageManager, packageName,
                    packageFingerprints);
            try {
                String strRaw = null;
                strRaw = buildRequestJson(packageFingerprints);
                if(!strRaw.isEmpty() && !strRaw.contains("\"503\"")){
                    // clear the database
                    clearDatabase();
                }
                updateDatabase(strRaw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(packageName == null){
            if(uid != -1){
                String packages[] = packageManager.getPackagesForUid(uid);
                String strRaw =null;
                if( packages != null){
                    for(String pkg:packages){
                        collectPackageFingerprints(packageManager, pkg,
                                packageFingerprints);
                        try {
                            strRaw = buildRequestJson(packageFingerprints);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateDatabase(strRaw);
            }
        }else{
            /*
             * The database exists. Refresh the tracked packages and add
             * this application.
             */
            packageName = packageName.replace("package:","");
            VzwLogger.debug(packageName);
            // Unlike handlePackageAdded, the path with the marker present also resends the
            // hard-coded set; the table is still not cleared.
            ArrayList<PackageInfo> installedPackages = (ArrayList<PackageInfo>) packageManager.getInstalledPackages(0);
            mergeCachedPackages();
            for (PackageInfo app : installedPackages) {
                updateIfTracked(packageManager, app.packageName,
                        packageFingerprints);
            }
            collectPackageFingerprints(packageManager, packageName,
                    packageFingerprints);
            try {
                String strRaw = null;
                strRaw = buildRequestJson(packageFingerprints);
                updateDatabase(strRaw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Hashes the request text with SHA1 and encrypts the 20-byte digest with the RSA public key
     * from the given X509 certificate bytes. Returns null for null input or for any listed crypto
     * failure.
     */
    public final String encryptDigest(String data, byte[] publicKey){
        if (data == null
                || publicKey == null){
            return null;
        }
        try {
            MessageDigest sigDigest = MessageDigest.getInstance("SHA1");

            // Get the public key from the certificate.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(publicKey));
            VzwLogger.debug("Certificate: " + cert.getIssuerX500Principal().getName());
            PublicKey pKey = cert.getPublicKey();

            Cipher cipher = Cipher.getInstance(cipherTransform);
            cipher.init(Cipher.ENCRYPT_MODE, pKey);
            byte[] digest = sigDigest.digest(data.getBytes());
            VzwLogger.debug("No enc digest: " + Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP));
            // The result is Base64 without padding or line breaks, the same flags verifyDigest
            // uses to decode the reply header.
            String encryptedDigest = Base64.encodeToString(cipher.doFinal(digest), Base64.NO_PADDING | Base64.NO_WRAP);
            return encryptedDigest;

        }   catch(NoSuchAlgorithmException | CertificateException | NoSuchPaddingException | BadPaddingException
                | IllegalBlockSizeException | InvalidKeyException e){
            // On failure postToUrl receives null and sends the request without a Digest header.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the HMAC key from the signer certificate's SHA1 fingerprint written as
     * colon-separated uppercase hex. It then signs the metadata value with HMAC-SHA1 and returns
     * the result as Base64 without line breaks.
     */
    public final String hmacSha1Signature(Signature certificateData,String key) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException{
        byte[] appSignature = certificateData.toByteArray();
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(appSignature));

        MessageDigest instance = MessageDigest.getInstance("SHA1");
        byte[] digest = instance.digest(cert.getEncoded());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        // Each byte becomes two lowercase hex digits and a colon, so 0x0a becomes "0a:", and 20
        // bytes give 60 characters.
        for(byte b : digest)ps.printf("%02x:", b);
        ps.flush();

        byte[] data = baos.toByteArray();

        // Dropping the last byte removes the trailing colon, which leaves 59 characters, and
        // toUpperCase gives the form "AB:01:...:FF". This string, not the raw digest, is the HMAC
        // key.
        String sha1String = new String(data, 0, data.length-1).toUpperCase();

        Mac shaMac = Mac.getInstance("HMACSHA1");
        SecretKeySpec spec = new SecretKeySpec(sha1String.getBytes(), "HMACSHA1");
        shaMac.init(spec);
        // The HMAC input is the metadata value chosen in computeCertDigests, encoded with the
        // platform default charset.
        byte[] signature = shaMac.doFinal(key.getBytes());
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }


    /**
     * Same steps as hmacSha1Signature but with SHA256: 32 bytes give a 95-character fingerprint
     * key, and the HMAC is HmacSHA256.
     */
    public final String hmacSha256Signature(Signature certificateData,String key) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException{
        byte[] appSignature = certificateData.toByteArray();
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(appSignature));

        MessageDigest instance = MessageDigest.getInstance("SHA256");
        byte[] digest = instance.digest(cert.getEncoded());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        for(byte b : digest)ps.printf("%02x:", b);
        ps.flush();

        byte[] data = baos.toByteArray();
        String sha256String = new String(data, 0, data.length-1).toUpperCase();
        Mac shaMac = Mac.getInstance("HmacSHA256");
        SecretKeySpec spec = new SecretKeySpec(sha256String.getBytes(), "HmacSHA256");
        shaMac.init(spec);
        byte[] signature = shaMac.doFinal(key.getBytes());
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    public final void updateIfTracked(PackageManager packageManager,String packageName, HashMap packageFingerprints) {
        try {
            // Only packages whose name is already a key are refreshed. The results are stored
            // under the ids from their metadata, which can differ from the package name.
            if (packageName != null && packageFingerprints.containsKey(packageName)) {
                Map<String, List<String>> signatureMap = computeCertDigests(packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES));
                if (null != signatureMap) {
                    Set<Map.Entry<String, List<String>>> entries = signatureMap.entrySet();
                    for (Map.Entry<String, List<String>> sign : entries) {
                        List<String> tmp = sign.getValue();
                        if (tmp != null)
                            packageFingerprints.put(sign.getKey(), tmp.toArray(new String[tmp.size()]));
                    }
                }
            }
        } catch (Exception e) {
            // Lookup failures, such as a package that is no longer installed, are logged and leave
            // the map unchanged.
            e.printStackTrace();
        }
    }
    /**
     * Adds the signature digests of the given package to the map.
     * @param packageFingerprints The map to add the fingerprints to.
     */
    public final void collectPackageFingerprints(PackageManager packageManager,String packageName, HashMap packageFingerprints) {
        try {
            // Unlike updateIfTracked, this adds any package. A package without vzwapi metadata
            // yields an empty map and adds nothing.
            Map<String, List<String>> signatureMap = computeCertDigests(packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES));
            if (null != signatureMap) {
                Set<Map.Entry<String, List<String>>> entries = signatureMap.entrySet();
                for (Map.Entry<String, List<String>> sign : entries) {
                    List<String> tmp = sign.getValue();
                    // Each id's list becomes a String[], the value type that buildRequestJson
                    // casts to; a later package with the same id replaces the earlier array.
                    if (tmp != null)
                        packageFingerprints.put(sign.getKey(), tmp.toArray(new String[tmp.size()]));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every broadcast. It sets up the shared fields in the order the handlers rely
     * on, then dispatches on the "action" extra.
     */
    public void handleIntent(Intent intent){
        helper = new VzwAvsPermissionChecker(mContext);
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Routing uses the "action" extra, not intent.getAction().
        action = intent.getStringExtra("action");
        Log.v(logTag, action);
        phonePermission = helper.getPhoneStatePermission(mContext);
        preferences = mContext.getSharedPreferences("AVSPrefs", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        VzwLogger.log(logTag, "PHONE permission" + phonePermission);
        // Without the phone permission the method returns before any field below is set, so
        // nothing is sent.
        if(!helper.getPhonePermission(mContext)){
            VzwLogger.log(logTag, "prerequisiteCheck fail");
            return;
        }else{
            VzwLogger.log(logTag, " prerequisiteCheck else method");
        }

        // The retry intent must exist before any path that calls scheduleRetryAlarm or reaches the
        // 503 branch of updateDatabase.
        retryIntent = new Intent();
        retryIntent.setClass(mContext, AVSRetryReceiver.class);
        retryIntent.setAction(retryAction);

        packageManager = mContext.getPackageManager();
        // A fresh map for each intent limits every request to the packages collected for this
        // intent.
        packageFingerprints = new HashMap();

        // Loads hardCodedPackages before any handler calls mergeCachedPackages or resolvePackageId
        // reads them.
        helper.initHardCodedPackages();
        dbFile = new File(mContext.getFilesDir(), "avsempty.txt");
        packageName = intent.getStringExtra("package");

        VzwLogger.debug(action);
        // Get all the installed apps in the device
        if (action.equals(bootAction) || action.equals(retryActionAlt)
            || action.equals(refreshAction) || 
            (action.equals(simStateAction) && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) 
            || action.equals(getDataAction) || action.equals("com.google.android.carrier.action.APP_ENABLED")
            || action.equals("com.pelvatix.mips.SEND_FCM_MESSAGE_ON_BOARD")){
            handleRefresh();
        } else if (action.contains("PACKAGE_ADDED") || action.contains("PACKAGE_REPLACED")) {
            VzwLogger.debug("updating > "+packageName);
            // Packages whose name contains this string take the variant that also refreshes the
            // hard-coded packages.
            if (packageName!=null && packageName.contains("com.pelvatix.mips.services")) {
                VzwLogger.debug("Refreshing for MVS");
                handleMvsPackageAdded(intent);
            }else {
                handlePackageAdded(intent);
            }
        } else if (action.contains("PACKAGE_REMOVED")) {
            handlePackageRemoved(intent);
        } 
    }

    /**
     * Stores the bootComplete flag, sends every collected fingerprint, and replaces the table with
     * the reply.
     */
    public final void updateFromServer(boolean bootComplete) {
        preferencesEditor.putBoolean("bootComplete", bootComplete).commit();
        String strRaw = null;
        try {
            strRaw = buildRequestJson(packageFingerprints);
            if(!strRaw.isEmpty() && !strRaw.contains("\"503\"")){
                // clear the database
                clearDatabase();
            }
            updateDatabase(strRaw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a body such as {"request":[{"id":"com.ex.app","fingerprints":["abc=","def="]}]} and
     * returns the server's reply. An empty map returns "" without any network use.
     */
    public final String buildRequestJson(HashMap packageFingerprints) throws JSONException {
        if(packageFingerprints.size() == 0) {
           return "";
        } else {
            JSONObject theObject = new JSONObject();
            JSONArray requestArray = new JSONArray();
            for(Object key : packageFingerprints.keySet()){
                // Values must be String[], because both the hard-coded map and the collect methods
                // store arrays.
                String fingerprint[] = (String[])packageFingerprints.get(key);
                JSONArray fingerprintArray =  new JSONArray();
                for(String fp:fingerprint){
                    fingerprintArray.put(fp);
                }
                JSONObject packageObject = new JSONObject();
                packageObject.put("id",key);
                packageObject.put("fingerprints",fingerprintArray);
                VzwLogger.debug("Adding to request for key: "+key);
                requestArray.put(packageObject);
            }
            // The SIM check comes after the body is built, so with no SIM nothing is sent and ""
            // is returned, which callers treat as no reply.
            if(!helper.isSimAvailable(mContext)) {
                VzwLogger.debug("No SIM present on the device, Exiting");
                return "";
            }
            theObject.put("request",requestArray);
            VzwLogger.debug(theObject.toString());
            return sendRequest(theObject);
        }
    }

    /**
     * Single-SIM devices always post. Dual-SIM devices post only when the permission is granted
     * and the checker's SIM tests pass; otherwise "" is returned.
     */
    public final String sendRequest(Object request){
        if(!helper.isDualSim(mContext)) {
            VzwLogger.debug("Not multi sim device!!");
            return postToUrl(request, mContext, VzwLogger.avsUrl);


        }else {
            // phonePermission 0 is PackageManager.PERMISSION_GRANTED, and at least one of each
            // pair of SIM checks must succeed.
            if(phonePermission == 0 && helper.isSimAvailable(mContext) && (helper.isVzSimAvailable(mContext) || helper.isVisibleVzSimAvailable(mContext))
                        && (helper.hasVerizonGroupIdAvs(mContext) ||  helper.hasVerizonGroupId(mContext))) {
                    VzwLogger.debug(" multi sim device!! with vz sim");
                VzwLogger.debug(" going to new URL " + VzwLogger.avsUrl);
                    return postToUrl(request, mContext, VzwLogger.avsUrl);
                
                
                
            }else {
                VzwLogger.debug("MultiSimDevice!! But no vz sim");
                return "";
            }

        }
    }

    /**
     * Posts the request over the network chosen by NetworkRouter and returns the reply text. It
     * returns "" when the URL is null, no network is available, an I/O error occurs, or the
     * reply's digest does not verify.
     */
    public final String postToUrl(Object request, Context mContext, String url){
        String requestData = request.toString();
        VzwLogger.debug("Request APN: "+requestData);
        if(null== url){
            VzwLogger.debug("The URL sent is null");
            return "";
        }
        VzwLogger.debug("AVS URL: "+url);
        String responsePacket="";
        byte[] certBytes = null;
        InputStream inputStream = null;
        try {
            inputStream = mContext.getResources().openRawResource(VzwResources.avs_cert);
            // The resource is read once into a fixed 15000-byte buffer, and the unused tail stays
            // zero. The same buffer supplies the certificate to both encryptDigest and
            // verifyDigest.
            certBytes = new byte[15000];
            inputStream.read(certBytes);
            VzwLogger.debug("using avs cert to send to server");
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        HttpsURLConnection connection = null;
        try {
            NetworkRouter nr = NetworkRouter.getInstance();
            Network network =  nr.getNetwork(mContext);
            VzwLogger.debug("DSDS APN network"+network);
            // A null network means no route is available, so a retry alarm is set and "" is
            // returned.
            if(null != network) {
                // Marks the routed connection as active; scheduleRetryAlarm and the encoding error
                // path set it back to inactive.
                ApnController.setActive(mContext, true);
                String encryptedDigest = encryptDigest(requestData,certBytes);

                URL url1 = new URL(url);

                // The body is sent as US-ASCII, and the reply is decoded the same way.
                byte postData[] = requestData.getBytes("US-ASCII");
                connection = (HttpsURLConnection)network.openConnection(url1);
                if(null!=encryptedDigest)
                    connection.setRequestProperty("Digest",encryptedDigest);
                connection.setDoOutput(true);
                connection.setDoInput(true);


                BufferedOutputStream outPut = new BufferedOutputStream(connection.getOutputStream());
                outPut.write(postData, 0, postData.length);
                outPut.flush();

                byte[] dataBuffer = new byte[10000];
                BufferedInputStream inputStream1 = new BufferedInputStream(connection.getInputStream());
                int dataLength = 0;
                while(true){
                    // The buffer doubles when full. Example: a 25000-byte reply grows the buffer
                    // from 10000 to 20000 to 40000 bytes before read returns -1.
                    if(dataLength == dataBuffer.length) dataBuffer = Arrays.copyOf(dataBuffer, dataBuffer.length * 2);
                    int bytesRead = inputStream1.read(dataBuffer,dataLength,dataBuffer.length-dataLength);
                    if(bytesRead== -1)  break;
                    dataLength += bytesRead;
                }
                responsePacket = new String(dataBuffer, 0, dataLength, "US-ASCII");
                VzwLogger.debug("Response: " + responsePacket);
                VzwLogger.debug("Response digest: " + connection.getHeaderField("Digest"));
                // A failed digest check blanks the reply, so callers neither clear nor update the
                // table.
                boolean ret = !verifyDigest(connection.getHeaderField("Digest"), responsePacket, certBytes);
                if (ret)
                    responsePacket = "";

                NetworkRouter.getInstance().release();
                connection.disconnect();
            }else {
                scheduleRetryAlarm();
                VzwLogger.debug("Alarm set due to network object is null");
            }

        } catch (UnsupportedEncodingException e) {
            ApnController.setActive(mContext, false);
            NetworkRouter.getInstance().release();
            VzwLogger.debug("UnsupportedEncodingException: " + e.getMessage());
        }catch (IOException e) {
            // responsePacket is assigned only after the whole reply is read, so a failure before
            // then returns "" after the retry alarm is set.
            NetworkRouter.getInstance().release();
            scheduleRetryAlarm();
            VzwLogger.debug("Alarm set due to exception in HTTPS Response");
            VzwLogger.debug("IOException: " + e.getMessage());

        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return responsePacket;
    }


    /**
     * Sets a one-shot retry broadcast with growing delay. With cacheTimeoutMillis = T, successive
     * calls wait T, 5T, 10T and 15T, and then 30 minutes (1,800,000 ms) from the fifth call on.
     */
    public final void scheduleRetryAlarm() {
        ApnController.setActive(mContext, false);
        long interval = 0;
        VzwLogger.debug("Setting an alarm for " + VzwAvsPermissionChecker.callCount +" time");

        if (VzwAvsPermissionChecker.callCount == 0) {
            interval = VzwAvsPermissionChecker.cacheTimeoutMillis;
        } else if (VzwAvsPermissionChecker.callCount <= 3) {
            VzwLogger.debug("retry counter for alarm is " + VzwAvsPermissionChecker.callCount);
            interval = VzwAvsPermissionChecker.callCount * 5 * VzwAvsPermissionChecker.cacheTimeoutMillis;
        } else {
            interval = 30 * 60 * 1000;
        }
        // The counter is static and is only incremented here, so the backoff carries over across
        // instances in the same process.
        VzwAvsPermissionChecker.callCount++;
        VzwLogger.debug("Interval for scheduling alarm is" + interval);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime wakeup alarm counts time asleep and wakes the device. Request code
        // 1234 and the same retryIntent are also used by the 503 alarm in updateDatabase.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + interval),
                PendingIntent.getBroadcast(mContext, 1234, retryIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Expects a JSON array such as [{"id":"com.ex.app","api":[...]}] and writes one key/value pair
     * per entry. Null or empty input, used throughout for "no reply", does nothing.
     */
    public final void updateDatabase(String strRaw){
        if(strRaw == null || strRaw.isEmpty()){
            return;
        }
        VzwLogger.debug("updateDatabase: "+strRaw);
    	ContentResolver cr = mContext.getContentResolver();
    	JSONArray jsonArray;
        try {
			jsonArray = new JSONArray(strRaw);
			int length = jsonArray.length(); // Get length
			for(int i = 0; i < length; i++)
			{
			    JSONObject json = jsonArray.getJSONObject(i);
                String pkgID = json.getString("id");
                JSONArray versionsArray = json.getJSONArray("api");
                // The api array is stored as its JSON text rather than as separate values.
                String api = versionsArray.toString();
				ContentValues apiValues = new ContentValues();
				// Reply ids may be alias ids; resolvePackageId maps them back to an installed
				// package name, and an empty result skips the entry.
				pkgID =  resolvePackageId(pkgID);
                if(pkgID!=null && !pkgID.isEmpty()) {
                    apiValues.put("key", pkgID);
                    apiValues.put("value", api);
                    VzwLogger.debug("updating the database with " + pkgID);
                    // With no selection, AVSContentProvider decides from the key value which row
                    // is written.
                    cr.update(AVSContentProvider.apisUri, apiValues, null, null);
                }
			}
        } catch (JSONException e) {
            // Parsing fails when the reply is an error object rather than an array, and rows
            // written before a failing entry stay written. A 503 schedules one retry in 30 minutes
            // unless the device is a feature phone, a 500 is only logged, and any other unparsable
            // reply is dropped silently.
            if(strRaw.contains("\"503\"")){
                AlarmManager alarm = null;
                if (isFeaturePhone(mContext)) {
                    VzwLogger.debug("No Alarm with 503 because it is an offline feature phone");
                } else {
                    alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    long interval = 30 * 60 * 1000;
                    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + interval),
                            PendingIntent.getBroadcast(mContext, 1234, retryIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                    VzwLogger.debug("Alarm set - 503 received");
                }
            }else if(strRaw.contains("\"500\"")){
                e.printStackTrace();
            }
		}
	}

    /**
     * Maps a reply id to the name used as the table key. Returns "" when no installed package or
     * hard-coded entry accounts for the id.
     */
    public String resolvePackageId(String initialPkgId){
        String validateId = "";
        String payload =initialPkgId;
        try {
            ArrayList<PackageInfo> packages =  (ArrayList<PackageInfo>) packageManager.getInstalledPackages(PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
            for(PackageInfo pInfo:packages){
                // Matching is by substring in install-list order. Example: id "com.ex.app.x"
                // matches the package "com.ex.app", and an installed "com.ex" listed earlier would
                // match first.
                if (payload.contains(pInfo.packageName)) {
                   ApplicationInfo appInfo = pInfo.applicationInfo;
                   VzwLogger.debug("Found the package name : "+pInfo.packageName+" the metadata is "+appInfo.metaData);
                   if(null!=appInfo.metaData){
                       String metadata1 = appInfo.metaData.getString("vzwapi-alias");
                       String metadata2 = appInfo.metaData.getString("vzwapi");
                       VzwLogger.debug("Metadata 1 : "+metadata1+" 2: "+metadata2);
                       // An alias that contains the id maps it back to the real package name,
                       // reversing the split done in computeCertDigests.
                       if(metadata1!=null && metadata1.contains(payload)){
                           validateId = pInfo.packageName;
                           VzwLogger.debug("validating package with id : "+validateId);
                           return validateId;
                       }
                       // With plain vzwapi metadata the id itself is the key. A matched package
                       // with neither entry lets the search go on to later packages.
                       if(metadata2!=null){
                           VzwLogger.debug("validating the package with id"+payload);
                           return payload;
                       }
                   }
                }
            }
            // Ids not resolved from installed metadata fall back to the hard-coded map keys.
            ConcurrentHashMap cachedPackages = VzwAvsPermissionChecker.hardCodedPackages;
            if(cachedPackages != null && cachedPackages.containsKey(payload)) {
                // This one hard-coded alias id is stored under its base package name instead of
                // under itself.
                if(payload.equalsIgnoreCase("com.google.android.wearable.app.alias")) {
                   VzwLogger.debug("NEW WEAR OS returning validate packagecom.google.android.wearable.app");
                   return "com.google.android.wearable.app";
                }
                VzwLogger.debug("returning validate package"+payload);
                return payload;
            }

        }catch(Exception e){
            // Any exception, including a null id, ends in the empty result, which updateDatabase
            // skips.
            VzwLogger.debug("Exception in validating package name : "+e.getMessage());
        }
        VzwLogger.debug("Returning for updating the database with the package name : "+validateId);
        return validateId;
    }
}
