/*
 * Four drive-test states: idle, collecting, sending and completed.
 */
package unnamed

enum class DriveTestState { IDLE, COLLECTING, SENDING, COMPLETED }
