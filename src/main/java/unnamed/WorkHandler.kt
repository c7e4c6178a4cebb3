package unnamed

/** The work that a handler worker runs. */
interface WorkHandler {
    suspend fun execute()
}
