/*
 * Result of the number share alias action, adding the returned alias string to the common request
 * id and status fields.
 */
package com.pelvatix.mips.eap.data;

public class SpcNumberShareAliasActionResult extends SpcActionResult {
    public final String alias;

    public SpcNumberShareAliasActionResult(int requestId, SpcActionResult.StatusCode statusCode, int statusCodeInt, String alias) {
        super(requestId, statusCode, statusCodeInt);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
