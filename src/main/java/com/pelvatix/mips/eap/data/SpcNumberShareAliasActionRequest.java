/*
 * Action request with no fields of its own beyond the inherited action id.
 */
package com.pelvatix.mips.eap.data;

public class SpcNumberShareAliasActionRequest extends SpcActionRequest {
}
