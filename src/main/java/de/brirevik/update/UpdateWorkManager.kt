package de.brirevik.update

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import de.brirevik.update.worker.UpdateCmsContentWorker
import de.brirevik.update.worker.UpdateDatahubWorker
import de.brirevik.update.worker.UpdateFinisherWorker

class UpdateWorkManager {
    companion object {
        /**
         * Enqueues the content update, then the CMS update, then the finisher, each starting when
         * the one before has succeeded. Enqueueing needs no lifecycle owner: MainActivity passes
         * itself, UpdateScheduler's periodic run none.
         */
        fun downloadAndInstallUpdatesInBackground(context: Context, lifecycleOwner: LifecycleOwner?) {
            WorkManager.getInstance(context)
                .beginWith(OneTimeWorkRequest.from(UpdateDatahubWorker::class.java))
                .then(OneTimeWorkRequest.from(UpdateCmsContentWorker::class.java))
                .then(OneTimeWorkRequest.from(UpdateFinisherWorker::class.java))
                .enqueue()
        }
    }
}
