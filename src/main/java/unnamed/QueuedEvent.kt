package unnamed

/** An event waiting in EventHandlerService for its measurement and the user's answer. */
class QueuedEvent(private val inputData: EventInputData) {
    private var measurement: Measurement? = null
    private var userResponse: ActivityResponse? = null

    fun inputData() = inputData
    fun measurement() = measurement
    fun userResponse() = userResponse

    fun attachMeasurement(measurement: Measurement) {
        this.measurement = measurement
    }

    fun attachUserResponse(response: ActivityResponse) {
        userResponse = response
    }

    fun isComplete() = measurement != null && userResponse is ActivityResponse.Completed
}
