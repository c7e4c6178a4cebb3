/*
 * Produces a device identifier in three steps. A static override set through setCustomDeviceID
 * wins first, then a value cached in shared preferences. Otherwise a fresh ID is derived from
 * ANDROID_ID and the app's signing digest, hashed with SHA-256, and cached.
 */
package com.dorrotro.android.client.appsdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DeviceIDUtil
{
	public static String customDeviceId;
	public final Context context;

	public DeviceIDUtil(Context context)
	{
		this.context = context;
	}

	public static void setCustomDeviceID(String aCustomId)
	{
		customDeviceId = aCustomId;
	}

	@SuppressLint("HardwareIds")
	public String getDeviceId() {
		// The field is static, so one override applies to every instance and bypasses the cache.
		if (customDeviceId != null) {
			return customDeviceId;
		}

		SharedPreferences settings = context.getSharedPreferences("AppSDKPreferences", 0);
		String savedDeviceId = settings.getString("DEVICE_ID", "");
		// An empty saved value counts as absent and triggers recomputation.
		if(!savedDeviceId.isEmpty())
		{
			return savedDeviceId;
		}

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String notAvailableId = "android:apk-key-hash:" + Base64.encodeToString(
                AppUtils.computeSignatureDigest(context, null, "SHA-256"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        // The two parts are concatenated without a separator before hashing.
        String deviceId =  androidId + notAvailableId;

		MessageDigest digest;
		try
		{
			digest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
		}
		catch(NoSuchAlgorithmException | NoSuchProviderException ex)
		{
			throw new IllegalStateException("Failed to calculate the Device ID", ex);
		}
		digest.update(deviceId.getBytes(Charsets.utf8Charset));

		// A 32-byte SHA-256 digest in unpadded URL-safe Base64 gives a 43-character ID.
		deviceId = Base64.encodeToString(digest.digest(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
		SharedPreferences sp = context.getSharedPreferences("AppSDKPreferences", 0);
		// apply writes asynchronously, and later calls return this cached value instead of
		// recomputing.
		sp.edit().putString("DEVICE_ID", deviceId).apply();

		return deviceId;
	}
}
