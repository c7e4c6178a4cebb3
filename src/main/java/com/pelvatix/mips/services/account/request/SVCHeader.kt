/*
 * Holds the client and device header that Gson writes into a request; each property is
 * @Expose-marked and mapped to its SerializedName key. clientId, appName and osName have defaults,
 * and the rest start null until a caller sets them.
 */
package com.pelvatix.mips.services.account.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvatix.mips.tandc.sso.Sso

data class SVCHeader(
  @field:Expose
  @field:SerializedName("clientId")
  var clientId: String? = "SUW",

  @field:Expose
  @field:SerializedName("appName")
  var appName: String? = "com.pelvatix.mips.services",

  @field:Expose
  @field:SerializedName("appVersion")
  var appVersion: String? = null,

  @field:Expose
  @field:SerializedName("carrier")
  var carrier: String? = null,

  @field:Expose
  @field:SerializedName("deviceModel")
  var deviceModel: String? = null,

  @field:Expose
  @field:SerializedName("osName")
  var osName: String? = "Android",

  @field:Expose
  @field:SerializedName("osVersion")
  var osVersion: String? = null,

  @field:Expose
  @field:SerializedName("sso")
  var sso: Sso? = null
)
