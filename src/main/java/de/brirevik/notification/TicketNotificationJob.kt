/*
 * Schedules a one-time WorkManager job for the venue's start date and shows a ticket reminder when
 * the job runs. doWork posts notification id 2 through Notification.show, using the ticket title
 * and text strings. The job is enqueued as unique work under one name with
 * ExistingWorkPolicy.KEEP. Repeated calls while it is pending therefore neither duplicate it nor
 * move its time.
 */
package de.brirevik.notification

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.brirevik.app.R
import de.brirevik.common.config.Config
import java.util.concurrent.TimeUnit

/**
 * Reminds the user at the fair's opening to have their ticket at hand: a one-time job, set once
 * while the opening is ahead.
 */
class TicketNotificationJob(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Notification.show(applicationContext, NOTIFICATION_ID, applicationContext.getString(R.string.ticket_title),
                applicationContext.getString(R.string.ticket_text))
        return Result.success()
    }

    companion object {
        private const val NOTIFICATION_ID = 2
        private const val WORK_NAME = "ticket_notification"

        fun startTicketNotificationJobIfNecessary(context: Context) {
            // Returns without scheduling when the settings have no venue period or the period has
            // no start date.
            val start = Config.instance(context).getSettings().venuePeriod?.getVenueStartDate() ?: return
            // The delay is in milliseconds. For example, a start one hour ahead gives 3 600 000. A
            // start at or before now gives 0 or less, and nothing is enqueued.
            val delay = start.time - System.currentTimeMillis()
            if (delay > 0) {
                WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP,
                        OneTimeWorkRequest.Builder(TicketNotificationJob::class.java)
                                .setInitialDelay(delay, TimeUnit.MILLISECONDS).build())
            }
        }
    }
}
