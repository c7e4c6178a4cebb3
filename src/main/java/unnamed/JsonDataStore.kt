/*
 * Creates or reuses a DataStore that keeps one value of T as JSON text in a file named after
 * `name` under the app's files directory. Stores are cached in a process-wide map keyed by the
 * file's absolute path, so every call for the same name gets the same instance. Reads decode the
 * whole file and fall back to defaultValue on any exception; writes encode the whole value.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Entries are never removed, so a store lives as long as the process does.
 */
private val stores = HashMap<String, DataStore<*>>()
/**
 * Fields in the file that T does not declare are skipped instead of failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * A DataStore kept as JSON in the app's files dir; one instance per file, as DataStore requires.
 */
@Suppress("UNCHECKED_CAST")
fun <T> jsonDataStore(context: Context, name: String, serializer: KSerializer<T>, defaultValue: T): DataStore<T> {
    val file = File(context.applicationContext.filesDir, "datastore/$name.json")
    // The lock makes the lookup and the creation one step, so two threads cannot build two stores
    // for one file.
    synchronized(stores) {
        // On a hit, the serializer and defaultValue passed to this call are not used, and the cast
        // trusts that the caller asks for the same T.
        return stores.getOrPut(file.absolutePath) {
            DataStoreFactory.create(
                serializer = object : Serializer<T> {
                    override val defaultValue = defaultValue
                    override suspend fun readFrom(input: InputStream): T =
                        try {
                            json.decodeFromString(serializer, input.readBytes().decodeToString())
                        } catch (e: Exception) {
                            // Corrupt or mismatched JSON reads as the default instead of failing
                            // the flow.
                            defaultValue
                        }

                    override suspend fun writeTo(t: T, output: OutputStream) =
                        output.write(json.encodeToString(serializer, t).encodeToByteArray())
                },
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                produceFile = { file },
            )
        } as DataStore<T>
    }
}
