package de.brirevik.update.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * A Worker that gives its subclasses the context it was made with (WorkManager's, the app's).
 */
abstract class BaseWorker(
    protected val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams)
