package de.brirevik.util

import android.util.Log

class TimeLogger(val tag: String) {

    inner class Logger(val time: Long, val tag: String)

    var logs = ArrayList<Logger>()
    var start = System.currentTimeMillis()

    /**
     * Records time since the last mark under the logger's own tag, then restarts the clock.
     */
    fun reset() {
        val log = Logger(System.currentTimeMillis() - start, tag)
        logs.add(log)
        start = System.currentTimeMillis()
    }

    fun split(tag: String) {
        val log = Logger(System.currentTimeMillis() - start, tag)
        logs.add(log)
        start = System.currentTimeMillis()
    }

    /**
     * Throws NoSuchElementException if nothing is recorded yet.
     */
    val lastLog: String get() {
        return "Time: " + logs.last().time + " milliseconds"
    }

    fun dumpAndLog() {
        for (log in logs)
            Log.v(log.tag, "Time: ${log.time} milliseconds")
        // Cleared after logging, so each entry is logged only once.
        logs.clear()
    }
}
