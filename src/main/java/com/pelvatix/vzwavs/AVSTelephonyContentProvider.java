/*
 * A read-only content provider that answers queries on its info URI with a cursor of SIM and
 * device identifiers (imei, subid, subscriberid, simserial). The caller must be on a fixed package
 * list and then pass either a signature check, which hashes its signing certificates with keys
 * taken from its manifest metadata, or a lookup in external AVS provider tables. Every path needs
 * the static appContext to be set through setAppContext before query is called; otherwise query
 * returns null. Identifiers are read per subscription through TelephonyManager and put into
 * DeviceIdentifiers objects, and each object becomes one cursor row.
 */
package com.pelvatix.vzwavs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import unnamed.VzwLogger;
import unnamed.VzwAvsPermissionChecker;

public class AVSTelephonyContentProvider extends ContentProvider {

	public final String allowedCertHashA = "KBSsQvcnP/xddW4cagMN3vdwj08=";
	public final String allowedCertHashB = "p7VPBtgL1/unjMWxzNJvFjrmBgs=";
	public final String allowedCertHashC ="ute/CdyjXtRQEOv/u7ioc/oYuNw=";
	public final String allowedCertHashD ="sjrc5aUtyqy5p4RGvQw1K2ezV6A=";
	/**
	 * Static, so it is shared by every instance; query and readDeviceIdentifiers read through this
	 * context, not through getContext().
	 */
	public static Context appContext;

	public static void setAppContext(Context mAppContext){
		appContext = mAppContext;
	}

	public static final Uri infoUri = Uri.parse("content://com.pelvatix.carrierservices.provider/info");

	public static final Uri[] avsUris = { Uri.parse("content://com.pelvatix.vzwavs.provider/apis"),
			Uri.parse("content://com.pelvatix.vzwavs.mvs.provider/apis")};

	public VzwAvsPermissionChecker simHelper = null;

	/**
	 * Exact package names; query refuses (returns null) any caller that is not in this list,
	 * before any signature or database check runs.
	 */
	public List<String> wearablePackages = Arrays.asList("com.samsung.android.geargplugin","com.samsung.android.gearrplugin","com.google.android.wearable.app","com.cybemex.hss.myverizon","com.google.android.apps.wear.companion","com.samsung.android.heartplugin","com.samsung.wearable.watch6plugin","com.samsung.wearable.watch7plugin");


	/**
	 * Returns true only if some HMAC computed from one of the package's signing certificates and
	 * one of its metadata API strings equals one of the fixed encoded values. A null name, an
	 * unknown package or a null applicationInfo gives false.
	 */
	public final boolean hasTrustedSignature(String pkgName){

		if(pkgName == null) {
			VzwLogger.log("AVS check fails because package name is :" + pkgName);
			return false;
		}


		PackageInfo info = null;

		try {
			PackageManager pm = getContext().getPackageManager();
			info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

			List<String> vzwApiList = new ArrayList<>();
			Signature[] certificates =  info.signatures;
			ArrayList<String> sha1Encoded = new ArrayList<>();
			ApplicationInfo ainfo = null;
			VzwLogger.log("getting package detailing db" + info.applicationInfo);
			// The metadata strings become the HMAC messages; with neither key present the list
			// stays empty, no hashes are computed, and the result is false.
			if ((ainfo = info.applicationInfo) != null) {
				if (ainfo.metaData != null) {
						VzwLogger.log("metadata alias= "+ainfo.metaData.getString("vzwapi-alias"));
						if (ainfo.metaData.getString("vzwapi-alias") != null) {
							vzwApiList.add(ainfo.metaData.getString("vzwapi-alias"));
						}

					if (ainfo.metaData.getString("vzwapi") != null) {
						vzwApiList.add(ainfo.metaData.getString("vzwapi"));
					}

				}

				if(!vzwApiList.isEmpty()){

					try {

						// Every certificate is hashed with every API string. A thrown exception
						// ends the loop, but the hashes already added are still compared.
						for (Signature cert : certificates) {
							for (String api : vzwApiList) {
								VzwLogger.log("getting SHA1's = " + computeSignatureHmac(cert, api));
								sha1Encoded.add(computeSignatureHmac(cert, api));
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

				// The comparison is by exact string equality against Base64 output with no line
				// wrap, so the format must match what computeSignatureHmac produces.
				return (sha1Encoded.contains(allowedCertHashA) || sha1Encoded.contains("PEM8bkZ/MbuRbeE+Vsxy7nAlcxM=") || sha1Encoded.contains(allowedCertHashC) || sha1Encoded.contains("tkQpcYyFRGrvtfgdwwunqnSevXM=") || sha1Encoded.contains("KBSsQvcnP/xddW4cagMN3vdwj08=") || sha1Encoded.contains("a7qDLWJNlEv1SXQEBrxgxM39OIA="));
			}

		}catch (PackageManager.NameNotFoundException ex){
			VzwLogger.log("Name not found "+ex);
		}

		return false;
	}


	/**
	 * Fields whose reads fail keep their default "". Any exception, including a null appContext,
	 * is logged and the partly filled object is still returned.
	 */
	public final DeviceIdentifiers readDeviceIdentifiers(int incomingSubId){
		DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers();
		try {
			TelephonyManager defaultManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager manager = defaultManager.createForSubscriptionId(new Integer(incomingSubId));


			// getImei exists only from API 26, so on older releases imei stays "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				deviceIdentifiers.setImei(manager.getImei());
			}

				deviceIdentifiers.setSubId(Integer.toString(incomingSubId));

			deviceIdentifiers.setSimSerial(manager.getSimSerialNumber());
			deviceIdentifiers.setSubscriberId(manager.getSubscriberId());
		}catch (Exception exception){
			VzwLogger.log("Error while fetching the device identifiers for sub id "+incomingSubId);
		}
		return deviceIdentifiers;
	}


	/**
	 * Parses the signature as an X.509 certificate, takes the SHA-1 of its encoding, and formats
	 * it as uppercase colon-separated hex. That text is the HMAC-SHA1 key, the given key string is
	 * the message, and the 20-byte MAC is returned as 28 Base64 characters.
	 */
	public final String computeSignatureHmac(Signature cert, String key) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException {
		byte[]           certByte    = (cert.toByteArray());
		InputStream      certStream  = new ByteArrayInputStream(certByte);
		CertificateFactory certFactory = CertificateFactory.getInstance("X509");

		X509Certificate pulicKey = (X509Certificate) certFactory.generateCertificate(certStream);
		MessageDigest sha = MessageDigest.getInstance("SHA1");
		byte[] digest = sha.digest(pulicKey.getEncoded());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		for (byte ib : digest) {
			// Formatter prints a negative byte as unsigned, so -1 becomes "ff", and each byte
			// yields exactly two digits plus a colon.
			ps.printf("%02x:", ib);
		}
		ps.flush();
		// Drops the trailing colon: 20 digest bytes give 60 characters, trimmed to 59, for example
		// "0A:FF:…:3C".
		String hexStr = new String(baos.toByteArray(), 0, baos.toByteArray().length - 1);
		hexStr = hexStr.toUpperCase();
		Mac mac = Mac.getInstance("HMACSHA1");
		SecretKey secretKey = new SecretKeySpec(hexStr.getBytes(), "HMACSHA1");
		mac.init(secretKey);
		byte[] finalDigest = mac.doFinal(key.getBytes());
		return Base64.encodeToString(finalDigest, Base64.NO_WRAP);
	}



	/**
	 * Asks each AVS provider URI in turn, passing the package name as the selection. The first
	 * cursor whose first row has a non-null column 0 makes the result true and stops the loop;
	 * null cursors are skipped.
	 */
	public final boolean isPackageInAvsDb(String callingPkg) {

		if(callingPkg == null){
			VzwLogger.log("AVS check fails because package name is :" + callingPkg);
			return false;
		}

		boolean isAvsCheck = false;
		ContentResolver resolver = getContext().getContentResolver();
		for (Uri uri : avsUris) {
			VzwLogger.log("checking package" + callingPkg + " in avs db");
			Cursor avsCursor = resolver.query(uri, null, callingPkg, null, null);
                if (avsCursor != null) {
                    // Both branches close the cursor, so no cursor is left open whatever the
                    // outcome.
                    if (avsCursor.moveToFirst() && avsCursor.getString(0) != null) {
                        avsCursor.close();
                        isAvsCheck = true;
                        break;
                    } else {
                        avsCursor.close();
                    }
                }
            }

		VzwLogger.log("isAvsCheck returning : " + isAvsCheck);

		return isAvsCheck;

	}

	/**
	 * Writes are not supported: delete and update report zero rows, and insert returns no URI.
	 */
	@Override
	public int delete(Uri uri, String s, String[] strings) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The selection argument carries the subscription id, not a SQL clause.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String subId, String[] selectionArgs, String sortOrder) {


		if (appContext != null){

		simHelper = new VzwAvsPermissionChecker(appContext);

		if(!simHelper.isGoogleDevice()){
			return null;
		}

		// Uri.equals compares the full string, so any extra path segment or query parameter gets
		// null.
		if(!uri.equals(infoUri)){
			return null;
		}
		MatrixCursor  matrixCursor = new MatrixCursor(new String[]{"imei", "subid", "subscriberid", "simserial"});


		final DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers();

		String callingPackage = getCallingPackage();

		VzwLogger.log("Who is the calling package : " + callingPackage);

		if (!wearablePackages.contains(callingPackage)) {
			return null;
		}

		// A caller that fails both checks, or fails the permission/SIM test below, does not get
		// null; it falls through and gets one row of empty strings.
		if(hasTrustedSignature(callingPackage) || isPackageInAvsDb(callingPackage)) {
			VzwLogger.log("read using app context : " + callingPackage);
			VzwLogger.log("read subid from query " + subId);
			if(simHelper.getPhonePermission(appContext) && simHelper.isVzSimAvailable(appContext)) {

				if (subId != null) {
					VzwLogger.log("subId as input");
					// The id is parsed with new Integer, so a non-numeric selection throws
					// NumberFormatException out of query. An invalid id still produces the single
					// empty row.
					if(simHelper.isValidVzSubId(appContext, new Integer(subId))){
						DeviceIdentifiers identifiers = readDeviceIdentifiers(new Integer(subId));
						deviceIdentifiers.setImei(identifiers.getImei());
						deviceIdentifiers.setSubId(identifiers.getSubId());
						deviceIdentifiers.setSubscriberId(identifiers.getSubscriberId());
						deviceIdentifiers.setSimSerial(identifiers.getSimSerial());
						}else{
							VzwLogger.log("subId is not valid");
						}

					VzwLogger.log("Identifiers retrieved for subid" + subId);


				} else {
					// One row per valid subscription, returned at once. A null or empty list falls
					// through to the single empty row.
					List<Integer> validSubIds = simHelper.getVerizonSubscriptionIds(appContext, "verizon");
					if (validSubIds != null && !validSubIds.isEmpty()) {
						for (Integer sub : validSubIds) {
							DeviceIdentifiers identifiers = readDeviceIdentifiers(new Integer(sub));
							String svgRes[] = new String[4];
							svgRes[0] = identifiers.getImei();
							svgRes[1] = identifiers.getSubId();
							svgRes[2] = identifiers.getSubscriberId();
							svgRes[3] = identifiers.getSimSerial();
							matrixCursor.addRow(svgRes);
							VzwLogger.log("Identifiers retrieved for subid" + subId);
						}

						return matrixCursor;
					}
				}
			}

		}


		// Reached on every non-returning path; the row holds either the one requested
		// subscription's values or the defaults.
		VzwLogger.log("Returned cursor with values  subId : "+deviceIdentifiers.getSubId());

		String res[] = new String[4];
		res[0] = deviceIdentifiers.getImei();
		res[1] = deviceIdentifiers.getSubId();
		res[2] = deviceIdentifiers.getSubscriberId();
		res[3] = deviceIdentifiers.getSimSerial();
		matrixCursor.addRow(res);
		return matrixCursor;



		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		return 0;
	}


	/**
	 * Defaults of "" make unfilled columns read as empty strings rather than null, although
	 * readDeviceIdentifiers can store a null returned by TelephonyManager.
	 */
	public class DeviceIdentifiers{
		public String imei = "";
		public String subId = "";
		public String simSerial = "";
		public String subscriberId = "";

		public String getImei() {
			return imei;
		}

		public String getSimSerial() {
			return simSerial;
		}

		public String getSubId() {
			return subId;
		}

		public String getSubscriberId() {
			return subscriberId;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setSimSerial(String simSerial) {
			this.simSerial = simSerial;
		}

		public void setSubId(String subId) {
			this.subId = subId;
		}

		public void setSubscriberId(String subscriberId) {
			this.subscriberId = subscriberId;
		}
	}


}
