/*
 * Adapter kinds; AppSdkPlusJson falls back to JSON's name when none is given.
 */
package com.dorrotro.android.client.appsdk_plus;

public enum AuthType
{
        JSON,
        COOKIE,
        MITREID,
        OPENAM,
        PING
}
