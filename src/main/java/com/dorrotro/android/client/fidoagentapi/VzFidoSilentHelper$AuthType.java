/*
 * Two authentication types, silent and passthrough, with no data attached.
 */
package com.dorrotro.android.client.fidoagentapi;

public enum VzFidoSilentHelper$AuthType {
    silent,
    passthrough;
}
