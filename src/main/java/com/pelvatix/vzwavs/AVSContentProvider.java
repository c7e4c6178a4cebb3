/*
 * Serves a per-package "apis" string. Values are stored in a private SharedPreferences file named
 * "apis", written by update and removed by delete. When the avsempty.txt marker is missing from
 * the files directory, query starts a background sync and answers from the hard-coded table in
 * VzwAvsPermissionChecker. The sync runs as a plain service, a WorkManager job or a foreground
 * service, chosen by battery-optimization state and SDK level. When the marker exists, only
 * apisUri is served, from preferences first and then from the hard-coded table.
 */
package com.pelvatix.vzwavs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.work.Data;

import java.io.File;
import java.util.HashMap;

import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import unnamed.VzwLogger;
import unnamed.VzwAvsPermissionChecker;

public class AVSContentProvider extends ContentProvider {
	
	public static final Uri apisUri = Uri.parse("content://com.pelvatix.vzwavs.mvs.provider/apis");

	
	/**
	 * Returns a one-column "apis" cursor with a single row holding the services string for key,
	 * but only when key is in the installed hard-coded map. It returns null otherwise, including
	 * when key or the map is null.
	 */
	public final MatrixCursor buildApiCursor(String key){
		VzwAvsPermissionChecker sHelper = VzwAvsPermissionChecker.getInstance(getContext());
		HashMap<String, String> hardCoded = sHelper.getInstalledHardCodedPackages();

		if (key != null && hardCoded != null) {
			VzwLogger.log("<AVSContentProvider> hardcoded key" + hardCoded.containsKey(key));
			if (hardCoded.containsKey(key)) {
				VzwLogger.log("<AVSContentProvider> Cursor is added with vals " + VzwAvsPermissionChecker.getInstance(getContext()).getVzwServicesForPackage(key));
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{"apis"});
				matrixCursor.addRow(new String[]{VzwAvsPermissionChecker.getInstance(getContext()).getVzwServicesForPackage(key)});
				return matrixCursor;
			}
		}
		return null;
	}

	/**
	 * Asks PowerManager about a fixed package name, not this provider's own package. Any Throwable
	 * leaves the result at true, so a failure sends query down the plain startService path.
	 */
	public final boolean isBatteryOptimizationIgnored(Context ctx) {
		boolean optimize = true;// Default is true....
		try {
			VzwLogger.log("Checking battery Optimization");
			PowerManager powerMgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			String packageName = "com.pelvatix.mips.services";
			VzwLogger.log("Package Name : " + packageName);
			optimize = powerMgr.isIgnoringBatteryOptimizations(packageName);
		}catch (Throwable t){
			VzwLogger.log(t.getMessage());
		}
		VzwLogger.log("isBatteryOptimizationIgnored : "+ optimize);
		return optimize;
	}



	/**
	 * key is a preference key, not an SQL selection. Non-null removes that one entry, and null
	 * clears the whole "apis" file. commit() writes synchronously before the method returns 0.
	 */
	@Override
	public int delete(Uri uri, String key, String[] selectionArgs) {
		VzwLogger.logWithTag("VZWAVSContentProvider","delete");

		if(key != null){
			SharedPreferences p = getContext().getSharedPreferences("apis", Context.MODE_PRIVATE);
			p.edit().remove(key).commit();
		}else{
			getContext().getSharedPreferences("apis", Context.MODE_PRIVATE).edit().clear().commit();
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The selection argument key is used as a package name in both branches below.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String key, String[] selectionArgs, String sortOrder) {
		try {
			File f = new File(getContext().getFilesDir(), "avsempty.txt");
			MatrixCursor matrixCursor = null;

			VzwLogger.log("<AVS Content Provider> querying the AVS by package :" + key);
			if(!f.exists()) {
				VzwLogger.log("<AVS Content Provider>Local DB is cleared> " + key + "<><>" + sortOrder);


				// An exempt package gets a plain background AVSService start.
				if(isBatteryOptimizationIgnored(getContext())){
					VzwLogger.log("AVS  query command - Does AVS db exist : " + f.exists());
					Intent i = new Intent(getContext(), AVSService.class);
					i.setAction("AVS_SERVICE");
					i.putExtra("action", "com.pelvatix.avs.GET_AVS_DATA");
					getContext().startService(i);
				}else{
					// On API 31 and later an expedited WorkManager job is used. OutOfQuotaPolicy
					// lets it run as ordinary work once the expedited quota is used up.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

						Data.Builder builder = new Data.Builder();
						builder.putString("action","com.pelvatix.avs.GET_AVS_DATA");
						Data inputData = builder.build();
						OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AVSWorkManager.class)
								.setInputData(inputData)
								.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
								.build();

						WorkManager.getInstance(getContext()).enqueue(workRequest);
					}else{
						VzwLogger.log("AVS  query command - Does AVS db exist : " + f.exists());
						VzwLogger.log("Starring foreground service, the file is empty");
						Intent i = new Intent(getContext(), AVSForegroundService.class);
						i.setAction("AVS_SERVICE");
						i.putExtra("action", "com.pelvatix.avs.GET_AVS_DATA");

						// startForegroundService on O and later obliges the service to call
						// startForeground promptly, which AVSForegroundService does in
						// onStartCommand.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							getContext().startForegroundService(i);
						} else {
							getContext().startService(i);
						}
					}

				}
				// The sync above runs asynchronously, so this answer comes only from the
				// hard-coded table, never from preferences.
				matrixCursor = buildApiCursor(key);
				VzwLogger.log("returning from cursor " + matrixCursor);
				return matrixCursor;


			}else{

				// With the marker present, only apisUri reaches the preferences lookup, and any
				// other URI gets null.
				if(!uri.equals(apisUri)){
					return null;
				}
			}

		}catch (Exception E){
			// An exception in the branch above is swallowed, and control falls through to the
			// preferences lookup.
			E.printStackTrace();
		}

		MatrixCursor cursor = null;

		SharedPreferences p = getContext().getSharedPreferences("apis", Context.MODE_PRIVATE);

		if(key != null) {

			try {
				// The "" default marks a missing record. A stored empty string is treated the same
				// way and also falls back to the hard-coded table.
				String packageRecord = p.getString(key, "");
				VzwLogger.log("<AVS Content Provider> the api is :" + packageRecord);

				if (packageRecord.isEmpty()) {
					return buildApiCursor(key);
				}else {
					cursor = new MatrixCursor(new String[]{"apis"});
					cursor.addRow(new String[]{packageRecord});
				}


			}catch (Exception E){

				E.printStackTrace();
			}

		}
		// A null key skips the lookup and returns null.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SharedPreferences p = getContext().getSharedPreferences("apis", Context.MODE_PRIVATE);

		// values must carry "key" and "value" entries. apply() writes asynchronously, and the
		// method returns 0 in every case.
		p.edit().putString(values.getAsString("key"), values.getAsString("value")).apply();
		return 0;
	}


}
