/*
 * Response carrying a single number-share-alias string beside the shared result-code and message
 * fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NumberShareAliasResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("number-share-alias")
    public String numberShareAlias;
}
