/*
 * Performs a POST to the MBA service on a background thread. The caller passes the URL path as
 * params[0] and an optional JSON body as params[1]. doInBackground opens the connection either
 * through the app APN's Network or through the older ApnConnector route, then writes the body and
 * reads the reply only when the status is 200. Every failure is logged and yields null.
 * onPostExecute hands the result, together with the constructor's returnValue, to IServerResponse
 * on the main thread.
 */
package com.pelvatix.mips.services.mba_policy.request

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.pelvatix.mips.services.mba_policy.LogUtils
import com.pelvatix.mips.services.mba_policy.UrlConfig
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants
import unnamed.ApnChecker
import unnamed.ApnConnector
import unnamed.NetworkProvider
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class MBAServerRequest(@SuppressLint("StaticFieldLeak") val mContext: Context, private val serverResponse: IServerResponse, private val returnValue: String?) : AsyncTask<String?, Int?, String?>() {

    /**
     * params must hold at least two entries. A shorter array throws inside the try, which is
     * caught and returns null.
     */
    override fun doInBackground(vararg params: String?): String? {
        var result: String? = null
        val logger = LogUtils.logger
        var conn: HttpsURLConnection? = null
        var os: OutputStreamWriter? = null
        var reader: BufferedReader? = null
        try {
            val serverPath = UrlConfig.serviceUrl.baseUrl() + params[0]
            logger.log("MBA URL : $serverPath")
            logger.log("Request body: " + params[1])
            val httpURL: URL?
            httpURL = URL(serverPath)
            // Outside lower environments, an enabled app APN sends the request through its
            // dedicated Network. Every other case takes the ApnConnector path.
            if (!SetupWizardTandCConstants.isLowerEnv() && ApnChecker.isAppApnEnabled(mContext)) {
                logger.log("Using new APP APN. ")
                val network = NetworkProvider.getAppNetwork(mContext)
                if (network != null) {
                    logger.log("network.hashCode() = " + network.hashCode())
                    logger.log("APP APN started. Open url connection ")
                    // The cast fails for a non-HTTPS URL. The exception is caught and the result
                    // is null.
                    conn = network.openConnection(httpURL) as HttpsURLConnection
                } else {
                    logger.log("APP APN Failed. network object is null.")
                }
            } else {

                logger.log("Using old APP APN. ")
                // Type and host must be set before isApnReady is checked, because the readiness
                // check follows them.
                ApnConnector.setApnType(5)
                ApnConnector.setApnHost(httpURL.host)
                when {
                    // Lower environments skip the APN readiness check and open a default
                    // connection.
                    SetupWizardTandCConstants.isLowerEnv() || ApnConnector.isApnReady(mContext) -> {
                        logger.log("APP APN started. Open url connection ")
                        conn = httpURL.openConnection() as HttpsURLConnection
                    }
                    else -> logger.logError("APN Failed")
                }
            }
            // conn is null when neither route produced a connection, so nothing is sent and null
            // is returned.
            if (conn != null) {
                conn.doInput = true
                conn.connectTimeout = SetupWizardTandCConstants.RESPONSE_TIMEOUT
                conn.readTimeout = SetupWizardTandCConstants.RESPONSE_TIMEOUT
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                // A null body sends a POST with no output stream.
                if (params[1] != null) {
                    conn.doOutput = true
                    os = OutputStreamWriter(conn.outputStream)
                    os.write(params[1])
                    os.flush()
                }
                // Reading responseCode sends the request and waits, bounded by the timeouts above.
                val responseCode = conn.responseCode
                logger.log("responseCode: $responseCode")
                // Only 200 is read. Any other status, including other 2xx codes, returns null.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    logger.log("Got the response, Please dont look further")
                    reader = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))
                    val text = StringBuilder()
                    while (true) {
                        val line = reader.readLine() ?: break
                        // trimIndent drops the blank first and last lines and the common indent.
                        // Each line is therefore appended with no separator and with its own
                        // leading whitespace removed, so the lines "{" and "  \"a\":1" become
                        // "{\"a\":1".
                        text.append(
                                """
                                        $line
                                        """.trimIndent())
                    }
                    result = text.toString()
                } else {
                    logger.log("Error response code: $responseCode")
                }
            }
        } catch (e: Exception) {
            logger.logError("Exception in server call : " + e.message)
        } finally {
            // Each close sits in its own try, so a failure in one still lets the later resources
            // be released.
            try {
                reader?.close()
            } catch (e: Exception) {
                e.message?.let { logger.logError(it) }
            }
            try {
                os?.close()
            } catch (e: Exception) {
                e.message?.let { logger.logError(it) }
            }
            try {
                conn?.disconnect()
            } catch (e: Exception) {
                e.message?.let { logger.logError(it) }
            }
        }
        logger.log("Response is: $result")
        return result
    }

    /**
     * A null result signals any failure. returnValue is passed back unchanged, so the caller can
     * tell which request answered.
     */
    override fun onPostExecute(result: String?) {
        serverResponse.onServerResponse(result, returnValue)
    }

    interface IServerResponse {
        fun onServerResponse(value: String?, returnValue: String?)
        fun onServerCancel()
    }
}
