package com.zaltavo.verizon.loginclient.util

/** LogHelper.formatDuration for Kotlin callers: 5000L.formatDuration(). */
fun Long.formatDuration(): String = LogHelper.formatDuration(this)
