/*
 * Lists the two protocols the SDK code tells apart: UAF and FIDO2.
 */
package com.dorrotro.android.client.asm.sdk;

public enum ProtocolType { UAF, FIDO2 }
