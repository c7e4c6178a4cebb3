package unnamed

object BuildConfig {
    /** Drive-test report files are deleted once uploaded. */
    const val DELETE_DRIVE_TEST_FILE_AFTER_UPLOAD = true
}
