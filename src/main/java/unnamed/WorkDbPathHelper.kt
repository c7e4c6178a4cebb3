/*
 * Holds a tag from TagUtil and three SQLite side-file name suffixes.
 */
package unnamed

object WorkDbPathHelper {
    @JvmStatic
    val TAG: String = TagUtil.tagWithPrefix("WrkDbPathHelper")

    @JvmStatic
    val SUFFIXES: Array<String> =
        arrayOf<String>("-journal", "-shm", "-wal")
}
