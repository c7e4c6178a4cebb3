package unnamed

/** Turns complete queued events into the records EventPublisher stores. */
object QueuedEventMapper {
    fun toEventRecord(event: QueuedEvent): EventRecord? =
        event.userResponse()?.let { EventRecord(event.inputData(), it) }

    fun toMeasurementRecord(event: QueuedEvent): Measurement? = event.measurement()
}

data class EventRecord(val input: EventInputData, val response: ActivityResponse)
