/*
 * Shows a yes/no dialog whose question depends on the event_reason extra. It reports exactly one
 * ActivityResponse to UserInteractionManager, then finishes. The companion's running flag is true
 * from onCreate until onDestroy, so other code can tell whether the prompt is on screen.
 */
package com.pelvatix.echo.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.pelvatix.echo.domain.UserInteractionManager
import unnamed.ActivityResponse
import unnamed.AlarmHelper
import unnamed.EventReason

/**
 * Asks the user whether the reported event (a call drop or frequent RAT changes) really happened
 * and hands the answer to UserInteractionManager.
 */
class AlarmActivity : Activity() {
    /**
     * Guards against a second report: a button tap dismisses the dialog, and the dismiss listener
     * then fires as well.
     */
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
        val reason = intent.getSerializableExtra("event_reason") as? EventReason
        // The prompt's start time comes from AlarmHelper's pending alarm when there is one,
        // otherwise from now; only a confirmed answer carries it.
        val shownAt = AlarmHelper.pending?.timeMillis ?: System.currentTimeMillis()
        // Any reason other than FREQUENT_RAT_CHANGES asks about a dropped call, including a
        // missing or wrongly typed extra that the safe cast turns into null.
        val question = if (reason == EventReason.FREQUENT_RAT_CHANGES)
            "Did your network connection change frequently?" else "Was your call dropped?"
        AlertDialog.Builder(this)
            .setMessage(question)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                answer(ActivityResponse.Completed("confirmed", shownAt, System.currentTimeMillis()))
            }
            .setNegativeButton(android.R.string.no) { _, _ -> answer(ActivityResponse.Dismissed(System.currentTimeMillis())) }
            .setOnDismissListener { answer(ActivityResponse.Dismissed(System.currentTimeMillis())) }
            .show()
    }

    private fun answer(response: ActivityResponse) {
        if (answered) return
        answered = true
        UserInteractionManager.setActivityResponse(response)
        finish()
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        @JvmStatic
        fun isRunning() = running
    }
}
