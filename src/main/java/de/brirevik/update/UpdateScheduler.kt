package de.brirevik.update

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import de.brirevik.update.worker.BaseWorker

import java.util.concurrent.TimeUnit

/**
 * The periodic update: once an hour (first at once) this worker enqueues the update chain of
 * [UpdateWorkManager].
 */
class UpdateScheduler(
    context: Context,
    workerParams: WorkerParameters
) : BaseWorker(context, workerParams) {

    override fun doWork(): Result {
        UpdateWorkManager.downloadAndInstallUpdatesInBackground(context, null)
        return Result.success()
    }

    companion object {
        private const val NAME = "periodic_update"

        /** Schedules the periodic update; one already scheduled is kept. */
        fun start(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(UpdateScheduler::class.java, 1, TimeUnit.HOURS).build()
            )
        }
    }
}
