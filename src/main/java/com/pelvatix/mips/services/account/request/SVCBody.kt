/*
 * Wraps a single SVCBodyRequest under the JSON key svcReq.
 */
package com.pelvatix.mips.services.account.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SVCBody (
    @field:Expose
    @field:SerializedName("svcReq")
    var svcReq: SVCBodyRequest?
)
