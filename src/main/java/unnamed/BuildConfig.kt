package unnamed

object BuildConfig {
    /** Drive-test report files are deleted once uploaded. */
    const val DELETE_DRIVE_TEST_FILE_AFTER_UPLOAD = true

    /** MVSI data too large for one MQTT message is published in five parts. */
    const val SPLIT_DATA = true
}
