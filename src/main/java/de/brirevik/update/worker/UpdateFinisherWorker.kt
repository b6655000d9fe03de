/*
 * Final step of an update run: it stores the current time as the last update, ends the updating
 * state, notifies local receivers and always reports success.
 */
package de.brirevik.update.worker

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import androidx.work.WorkerParameters

import de.brirevik.session.SharedPreferencesManager

import java.util.Date

/**
 * Sets the updating flag to false, updates the last update timestamp and sends a
 * local broadcast with [ACTION].
 */
class UpdateFinisherWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseWorker(context, workerParameters) {
    override fun doWork(): Result {
        SharedPreferencesManager.getInstance(context).setLastUpdateTimestamp(Date().time)
        SharedPreferencesManager.getInstance(context).setIsUpdating(false)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION))
        Log.i("Update", "broadcast via UpdateFinisherWorker")
        return Result.success()
    }

    companion object {
        /**
         * UpdateDatahubWorker sends this same action when it finishes or fails, so one receiver
         * covers both workers.
         */
        const val ACTION = "update_broadcast_action"
    }
}
