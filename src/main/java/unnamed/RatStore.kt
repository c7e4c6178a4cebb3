package unnamed

import android.content.Context
import android.os.Bundle
import androidx.datastore.core.DataStore
import kotlinx.serialization.Serializable

/** The last RAT seen and the changes not yet handled by RatChangeHandler. */
object RatStore {
    fun get(context: Context): DataStore<RatState> =
        jsonDataStore(context, "echolib_rat", RatState.serializer(), RatState())
}

@Serializable
data class RatState(
    val rat: Rat? = null,
    val records: List<RatChangeRecord> = emptyList(),
)

@Serializable
data class RatChangeRecord(
    val rat: Rat,
    val fromRat: Rat?,
    val timestamp: Long,
) : java.io.Serializable

/** A RAT change as DriveTestService receives it. */
class RatChangeExtras(val fromRatOrdinal: Int?, val rat: Int, val timestamp: Long) {
    fun toBundle() = Bundle().apply {
        fromRatOrdinal?.let { putInt("from_rat", it) }
        putInt("rat", rat)
        putLong("timestamp", timestamp)
    }
}
