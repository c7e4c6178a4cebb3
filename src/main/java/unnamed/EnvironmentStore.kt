/*
 * Persists the chosen Environment by its enum name in EchoPreferences.
 */
package unnamed

import android.content.Context
import com.pelvatix.echo.api.model.Environment

/**
 * The selected server environment; null until one is set.
 */
object EnvironmentStore {
    private const val KEY = "environment"

    /**
     * A missing key, or a stored name that is no longer among Environment's values, gives null.
     */
    fun getEnvironment(context: Context): Environment? =
        EchoPreferences.getString(context, KEY, null)?.let { name ->
            Environment.values().firstOrNull { it.name == name }
        }

    fun setEnvironment(context: Context, environment: Environment) =
        EchoPreferences.putString(context, KEY, environment.name)
}
