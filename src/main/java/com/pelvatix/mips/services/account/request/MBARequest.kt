/*
 * Top-level request payload that Gson writes as svcHdr and svcBdy; the body defaults to null.
 */
package com.pelvatix.mips.services.account.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MBARequest(

  @field:Expose
  @field:SerializedName("svcHdr")
  var svcHdr: SVCHeader?,

  @field:Expose
  @field:SerializedName("svcBdy")
  var svcBdy: SVCBody? = null

)
