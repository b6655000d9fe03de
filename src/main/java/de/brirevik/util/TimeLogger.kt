/*
 * Records the milliseconds between checkpoints and writes them to the verbose log: each reset or
 * split stores the time since the last checkpoint and restarts the clock.
 */
package de.brirevik.util

import android.util.Log

class TimeLogger(val tag: String) {

    inner class Logger(val time: Long, val tag: String)

    var logs = ArrayList<Logger>()
    var start = System.currentTimeMillis()

    fun reset() {
        logs.add(Logger(System.currentTimeMillis() - start, tag))
        start = System.currentTimeMillis()
    }

    fun split(tag: String) {
        logs.add(Logger(System.currentTimeMillis() - start, tag))
        start = System.currentTimeMillis()
    }

    /**
     * Throws if no interval has been recorded yet.
     */
    val lastLog: String get() {
        return "Time: " + logs.last().time + " milliseconds"
    }

    fun dumpAndLog() {
        for (log in logs)
            Log.v(log.tag, "Time: ${log.time} milliseconds")
        logs.clear()
    }
}
