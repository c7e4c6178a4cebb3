package com.dorrotro.android.client.appsdk.jsonapi;

/**
 * An authenticator entry of a message; the client reads none of its fields.
 */
public class AuthInfo {
}
