/*
 * Body fields sent under svcReq; all four are nullable strings defaulting to null, so a caller can
 * set only the ones it has.
 */
package com.pelvatix.mips.services.account.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SVCBodyRequest(
  @field:Expose
  @field:SerializedName("mdn")
  var mdn: String? = null,

  @field:Expose
  @field:SerializedName("networkMode")
  var networkMode: String? = null,

  @field:Expose
  @field:SerializedName("imei")
  var imei: String? = null,

  @field:Expose
  @field:SerializedName("imei2")
  var imei2: String? =null
)
