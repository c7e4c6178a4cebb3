package unnamed

import android.content.Context
import com.pelvatix.echo.extended.model.JsonConfig
import kotlinx.serialization.json.Json

/**
 * The server config of the EXTENDED environment, stored as JSON.
 */
object ExtendedConfigStore {
    private const val KEY = "extended_config"

    fun save(context: Context, config: JsonConfig) =
        EchoPreferences.putString(context, KEY, Json.encodeToString(JsonConfig.serializer(), config))

    fun get(context: Context): JsonConfig? =
        EchoPreferences.getString(context, KEY, null)?.let { Json.decodeFromString(JsonConfig.serializer(), it) }
}
