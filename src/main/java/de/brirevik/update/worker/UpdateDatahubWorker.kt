package de.brirevik.update.worker

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import androidx.work.WorkerParameters

import de.greenrobot.event.EventBus
import de.brirevik.api.model.DaoHandler
import de.brirevik.app.R
import de.brirevik.data.dao.UpdateDAO
import de.brirevik.data.database.DmagOrmLiteSqliteHelper
import de.brirevik.data.model.UpdateTaskSettings
import de.brirevik.datahub.dao.DbMetaInfoDAO
import de.brirevik.datahub.`in`.DatahubUpdateHelper
import de.brirevik.datahub.`in`.DmagDatahub
import de.brirevik.datahub.`in`.model.Container
import de.brirevik.datahub.model.DBMetaInfo
import de.brirevik.router.RouterEvent
import de.brirevik.session.SharedPreferencesManager
import de.brirevik.util.getNumberOfAdditions
import de.brirevik.util.getNumberOfDeletions
import de.brirevik.util.TimeLogger

import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException

class UpdateDatahubWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseWorker(context, workerParams) {

    override fun doWork(): Result {
        Log.i("Update Datahub", "enter work")
        val timeLogger = TimeLogger("Update Datahub")

        val dmagOrmLiteSqliteHelper = DmagOrmLiteSqliteHelper.instance(context)
        val daoHandler = dmagOrmLiteSqliteHelper.daoHandler
        val dbMetaInfoDAO = DbMetaInfoDAO.instance(daoHandler)
        val dbMetaInfo = dbMetaInfoDAO.dbMetaInfo

        val updateTaskSettings =
            UpdateDAO.instance(context)
                .getUpdateTaskSettings("update_content")

        val needsUpdate = isUpdateAvailabe(updateTaskSettings, dbMetaInfo)
        var datahubContainer: Container?

        if (needsUpdate) {
            // set updating == true, so that the router can decide whether or not to show 'update view'
            EventBus.getDefault().post(RouterEvent("update"))
            SharedPreferencesManager.getInstance(context).setIsUpdating(true)

            Log.i("Update Datahub", "start download")
            datahubContainer = downloadContainer(updateTaskSettings, dbMetaInfo)
            if (datahubContainer == null) {
                // A null container means the resource was unavailable or the download failed: the
                // updating state ends, and the next run tries again.
                SharedPreferencesManager.getInstance(context).setIsUpdating(false)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(UpdateFinisherWorker.ACTION))
                return Result.failure()
            }
            val deletions = datahubContainer.getNumberOfDeletions()
            Log.i("Update Datahub", "deletions: $deletions")
            val additions = datahubContainer.getNumberOfAdditions()
            Log.i("Update Datahub", "additions: $additions")
            timeLogger.reset()
            Log.i("Update Datahub", "download ${timeLogger.lastLog}")

            try {
                Log.i("Update Datahub", "start installation")
                installContainer(updateTaskSettings, dbMetaInfo, datahubContainer, daoHandler)
                Log.i("Update Datahub", "install ${timeLogger.lastLog}")
            } catch (e: ExecutionException) {
                // An installation failure stores no timestamp and reports failure, so the next run
                // tries again; the updating state ends.
                Log.i("Update Datahub", "ExecutionException")
                SharedPreferencesManager.getInstance(context).setIsUpdating(false)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(UpdateFinisherWorker.ACTION))
                return Result.failure()
            }

            timeLogger.reset()
            SharedPreferencesManager.getInstance(context).updateDatahubUpdateTimestamp()
            SharedPreferencesManager.getInstance(context).setIsUpdating(false)
            // Uses the same action as UpdateFinisherWorker, so a single receiver handles both
            // completion paths.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(UpdateFinisherWorker.ACTION))
            Log.i("Update", "broadcast via datahubWorker")
        }

        timeLogger.reset()
        Log.i("Update Datahub", timeLogger.lastLog)

        return Result.success()
    }

    override fun onStopped() {
        super.onStopped()
        SharedPreferencesManager.getInstance(context).setIsUpdating(false)
    }

    /**
     * Checks the version number of the remote datahub database file.
     *
     * @param updateTaskSettings the current datahub update settings
     * @return True if a new, not yet loaded version of the file is available on the server.
     */
    private fun isUpdateAvailabe(
        updateTaskSettings: UpdateTaskSettings,
        dbMetaInfo: DBMetaInfo?
    ): Boolean {
        // A positive value means the server has a version newer than dbMetaInfo.
        val remoteVersion: Int =
            DatahubUpdateHelper.instance().check(updateTaskSettings.remoteUrl, dbMetaInfo)
        // local version < remote version
        return remoteVersion > 0
    }

    /**
     * Returns the downloaded datahub container.
     *
     * @param updateTaskSettings the current datahub update settings
     * @return NULL if ressource is not available or error in downloading the file, otherwise the container.
     */
    private fun downloadContainer(
        updateTaskSettings: UpdateTaskSettings,
        dbMetaInfo: DBMetaInfo?
    ): Container? {
        // With existing meta info, the request carries mDBVersion as epoch milliseconds. Without
        // it, the whole container is fetched.
        val container: Container?
        if (dbMetaInfo != null) {

            // only download this file if a version number is set
            container = DatahubUpdateHelper.instance().getContainer(
                updateTaskSettings.remoteUrl,
                Date(dbMetaInfo.mDBVersion),
                context.getString(R.string.locale_language)
            )
        } else {
            // only download this file if no version number is set
            container = DatahubUpdateHelper.instance().getContainer(
                updateTaskSettings.remoteUrl,
                context.getString(R.string.locale_language)
            )
        }
        return container
    }

    /**
     * Stores the downloaded container onto the file system and the local database.
     *
     * @param updateTaskSettings the current datahub update settings
     * @param dbMetaInfo the meta info about the current packet set
     * @param container the downloaded container object of the remote file
     * @param daoHandler the daohandler that directly access the local database
     */
    private fun installContainer(
        updateTaskSettings: UpdateTaskSettings,
        dbMetaInfo: DBMetaInfo?,
        container: Container,
        daoHandler: DaoHandler
    ) {
        val datahub = DmagDatahub(daoHandler)

        // Existing meta info means a database is already present and is updated in place.
        // Otherwise one is created from scratch in updateTaskSettings.file with the German locale.
        if (dbMetaInfo != null) {
            datahub.updateDatabase(container)
        } else {
            datahub.createDatabase(
                container,
                updateTaskSettings.file,
                Locale.GERMANY
            )
        }
    }
}
