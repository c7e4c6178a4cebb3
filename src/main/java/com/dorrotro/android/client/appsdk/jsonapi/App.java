/*
 * Builds the app description sent in the JSON message, for either this app or the app that called
 * an activity. Each compute method sets name, id and displayName and returns the same object, so
 * it can be chained with setQrSupported.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;

public class App {

    @Expose
    public String name;        // from android package name
    @Expose
    public String displayName; // application label of the package
    @Expose
    public String id;
    @Expose
    public boolean qrSupported;


    public App setQrSupported(boolean providerQrSupported) {
        qrSupported = providerQrSupported;
        return this;
    }



    /**
     * The name is the package prefixed with "android:", for example "com.example.app" becomes
     * "android:com.example.app". The id comes from AppUtils.getAppID for that package.
     */
    public App computeForThisApp(Context applicationContext) {
        String pkgName = applicationContext.getPackageName();
        name = "android:" + pkgName;

        id = AppUtils.getAppID(applicationContext, pkgName);

        PackageManager packageManager = applicationContext.getPackageManager();

        // If the package lookup throws NameNotFoundException, displayName keeps its previous
        // value, which is null on a new object. The rest of the object is still returned.
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getPackageInfo(pkgName, 0).applicationInfo;
            displayName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // ignore this exception
        }

        return this;
    }

    /**
     * Works like computeForThisApp, except the package is the one reported by the proxy as the
     * caller, not this app's own package. The lookup still uses this app's PackageManager.
     */
    public App computeForCallingApp(ActivityProxy proxy) {

        String pkgName = proxy.getCallingPackage();
        name = "android:" + pkgName;

        Context applicationContext = proxy.getApplicationContext();
        id = AppUtils.getAppID(applicationContext, pkgName);

        PackageManager packageManager = applicationContext.getPackageManager();

        try {
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getPackageInfo(pkgName, 0).applicationInfo;
            displayName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // ignore this exception
        }

        return this;
    }
}
