package unnamed

import android.content.Context
import com.pelvatix.echo.api.model.Environment
import com.pelvatix.echo.api.model.JsonConfigFlavor
import com.pelvatix.echo.extended.model.JsonConfig
import kotlinx.serialization.json.Json

/**
 * The echo server (host, user, password) of the selected environment: EXTENDED takes the config
 * stored through ExtendedEchoAPI, DEV and PROD the flavors of the asset echolib_config.json.
 */
class ApiConfig(context: Context) {
    val environment: Environment = EnvironmentStore.getEnvironment(context) ?: Environment.PROD
    val config: JsonConfig? = when (environment) {
        Environment.EXTENDED -> ExtendedConfigStore.get(context)
        else -> flavors(context)?.let { if (environment == Environment.DEV) it.vzSoeDev else it.vzSoeProd }
    }

    private fun flavors(context: Context): JsonConfigFlavor? = try {
        context.assets.open("echolib_config.json").use {
            Json.decodeFromString(JsonConfigFlavor.serializer(), it.readBytes().decodeToString())
        }
    } catch (e: Exception) {
        EchoLog.warn("ApiConfig", "no server config: $e")
        null
    }
}
