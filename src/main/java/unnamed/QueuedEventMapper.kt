package unnamed

/** Turns complete queued events into the records EventPublisher stores. */
object QueuedEventMapper {
    fun toEventRecord(event: QueuedEvent): EchoEventRecord? =
        event.userResponse()?.let { EchoEventRecord(event.inputData(), it) }

    fun toMeasurementRecord(event: QueuedEvent): Measurement? = event.measurement()
}

data class EchoEventRecord(val input: EventInputData, val response: ActivityResponse)
