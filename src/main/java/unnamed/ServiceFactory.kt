/*
 * Posts JSON to the echo REST server under a JWT. ServiceFactory only wraps an ApiConfig in an
 * EchoService. Its post logs in on first use, keeps the token and sends through send, which opens
 * a new HttpURLConnection for each call.
 */
package unnamed

import android.content.Context
import com.pelvatix.echo.data.transport.rest.dto.CredentialsDto
import com.pelvatix.echo.data.transport.rest.dto.JwtTokenResponseDto
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection
import java.net.URL

object ServiceFactory {
    fun create(context: Context, config: ApiConfig): EchoService = EchoService(config)
}

/**
 * The echo REST server: a JWT login with the config's user and password, then JSON posts that
 * carry the token.
 */
class EchoService(private val config: ApiConfig) {
    /**
     * ignoreUnknownKeys lets the login answer carry fields that JwtTokenResponseDto does not
     * declare.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Set only by a successful login and kept for the life of this instance, so later posts reuse
     * it.
     */
    private var token: String? = null

    private fun login(): String? {
        // With no config there are no credentials, so login returns null and post returns false
        // without sending anything.
        val cfg = config.config ?: return null
        val (code, body) = send("api/auth/login", json.encodeToString(CredentialsDto.serializer(),
            CredentialsDto(cfg.user, cfg.password)), emptyMap())
        // Only exactly 200 counts as a successful login; any other status, even another 2xx, gives
        // null.
        if (code != 200) {
            EchoLog.error("EchoService", "login failed: $code")
            return null
        }
        return json.decodeFromString(JwtTokenResponseDto.serializer(), body).token.also { token = it }
    }

    /** Posts [body] to [path] for the device [imei]; true on a 2xx answer. */
    fun post(path: String, imei: String, body: String): Boolean = try {
        val jwt = token ?: login()
        // With no token the answer is false. Otherwise success means a status from 200 to 299: 201
        // gives true, 401 gives false.
        if (jwt == null) false
        else send(path, body, mapOf("Authorization" to "Bearer $jwt", "imei" to imei)).first in 200..299
    } catch (e: Exception) {
        // Exceptions from a missing host, the connection or token decoding all end here as false.
        EchoLog.error("EchoService", "post $path: $e")
        false
    }

    private fun send(path: String, body: String, headers: Map<String, String>): Pair<Int, String> {
        val host = config.config?.host?.trimEnd('/') ?: throw IllegalStateException("no host")
        val connection = URL("$host/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json")
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            connection.outputStream.use { it.write(body.encodeToByteArray()) }
            val code = connection.responseCode
            // Statuses of 400 and up carry their body on errorStream, which can be null, so the
            // text falls back to an empty string.
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().decodeToString() } ?: ""
            return code to text
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect()
        }
    }
}
