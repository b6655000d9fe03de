/*
 * Checks whether remotely published CMS content is newer than the local copy and, if it is,
 * downloads a zip archive into a cache file, extracts it into a static content folder and records
 * the new state. doWork reads the stored task settings and content records. init then fixes the
 * local publish date in lastPublishedLocal, and needsUpdate compares that date with the remote
 * one. Download and install run only after that, and in that order, because install reads the file
 * that download wrote. install writes the remote date back into the settings version string, which
 * init parses on the next run.
 */
package de.brirevik.update.worker

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters

import de.brirevik.data.dao.UpdateDAO
import de.brirevik.data.io.DownloadService
import de.brirevik.data.io.FileService
import de.brirevik.data.io.ZipService
import de.brirevik.data.model.UpdateTaskSettings
import de.brirevik.data.model.staticcontent.CmsContent
import de.brirevik.data.model.staticcontent.CmsUpdateInformation
import de.brirevik.data.util.Logs
import de.brirevik.session.SharedPreferencesManager
import de.brirevik.util.TimeLogger

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class UpdateCmsContentWorker(
    context: Context,
    workerParams: WorkerParameters
) : BaseWorker(context, workerParams) {
    private val CACHEDB = "cachedb/"
    private val TARGET_LOCATION = FileService.EXTERNAL
    private val REMOTE_FILENAME = "pages.zip"
    private val SUBFOLDER = "staticcontent/"
    private val TAG = "UpdateCmsContentTask"
    /**
     * Local publish date shared by init, needsUpdate and install; while it is null, needsUpdate
     * returns false.
     */
    private var lastPublishedLocal: Date? = null

    /**
     * The trailing Z is a quoted literal, so no zone offset is read or written. Parsing in init
     * and formatting in install both use the default zone, so a stored version reads back as the
     * same instant.
     */
    @SuppressLint("SimpleDateFormat")
    private var dateFormat: DateFormat =
        SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")

    override fun doWork(): Result {
        Log.i("Update CMS", "enter work")
        val timeLogger = TimeLogger("Update CMS")
        val updateDAO = UpdateDAO.instance(context)
        val cmsContent = updateDAO.getCmsContent()
        val updateTaskSettings =
            UpdateDAO.instance(context).getUpdateTaskSettings("update_cms")
        val remoteUpdateInformation =
            UpdateDAO.instance(context).getCmsUpdateInformation(false)

        init(updateTaskSettings, cmsContent)
        val needsUpdate = needsUpdate(remoteUpdateInformation)
        if (needsUpdate) {
            Log.i("Update CMS", "start downloading")
            download(updateTaskSettings)
            Log.i("Update CMS", "download finished")
            Log.i("Update CMS", "start installation")
            install(updateTaskSettings, remoteUpdateInformation)
            Log.i("Update CMS", "installation finished")
            SharedPreferencesManager.getInstance(context)
                .updateCmsUpdateTimestamp()
        }

        timeLogger.reset()
        Log.i("Update CMS", timeLogger.lastLog)
        timeLogger.dumpAndLog()

        // The flag is false both when the content was current and when either publish date was
        // missing.
        return Result.success(
            Data.Builder()
                .putBoolean("cms_needed_update", needsUpdate)
                .build()
        )
    }

    /**
     * Clears the shared updating flag when the work is stopped before it finishes.
     */
    override fun onStopped() {
        super.onStopped()
        SharedPreferencesManager.getInstance(context).setIsUpdating(false)
    }

    /**
     * Prefers the stored version string; a missing, empty or unparsable one falls back to the
     * content record's publish date.
     */
    private fun init(
        updateTaskSettings: UpdateTaskSettings?,
        cmsContent: CmsContent?
    ) {
        try {
            if (updateTaskSettings != null && !TextUtils.isEmpty(updateTaskSettings.version)) {
                lastPublishedLocal = dateFormat.parse(updateTaskSettings.version)
            } else {
                setLastPublishedLocalFromCmsContent(cmsContent)
            }
        } catch (e: ParseException) {
            setLastPublishedLocalFromCmsContent(cmsContent)
        }
    }


    private fun setLastPublishedLocalFromCmsContent(cmsContent: CmsContent?) {
        lastPublishedLocal = if (cmsContent != null) {
            cmsContent.lastPublished
        } else {
            // With no content record the local date is the current time, so an update runs only
            // when the remote date lies in the future.
            Date()
        }
    }

    /**
     * The comparison is strict: a local date of 1000 ms and a remote date of 2000 ms give true,
     * while equal times give false.
     */
    private fun needsUpdate(remoteUpdateInformation: CmsUpdateInformation?): Boolean {
        var needsUpdate = false
        if (lastPublishedLocal != null && remoteUpdateInformation?.lastPublished != null) {
            needsUpdate =
                lastPublishedLocal!!.time < (remoteUpdateInformation.lastPublished?.time ?: 0L)
        }
        return needsUpdate
    }

    private fun download(
        updateTaskSettings: UpdateTaskSettings
    ) {
        // Resolves to cachedb/pages.zip under the external location, the same path that install
        // reads and deletes.
        val cacheDataPath = CACHEDB + REMOTE_FILENAME
        DownloadService.getInstance().downloadFileWithoutCredentials(
            TARGET_LOCATION, cacheDataPath, null, updateTaskSettings.remoteUrl
        )
    }

    private fun install(
        updateTaskSettings: UpdateTaskSettings,
        remoteUpdateInformation: CmsUpdateInformation?
    ) {
        var startTime: Long = System.currentTimeMillis()
        val cacheDataPath = CACHEDB + REMOTE_FILENAME
        // Stays false on an I/O error, which skips the version update below.
        var extracted = false

        try {
            Logs.i(TAG, "Remote File Name:[" + REMOTE_FILENAME + "]")
            // Extraction I/O errors are logged and keep the old version string, so the next run
            // downloads again.
            runZipExtraction(cacheDataPath)
            extracted = true
        } catch (e: FileNotFoundException) {
            Logs.e(e.message)
        } catch (e: IOException) {
            Logs.e(e.message)
        }
        Logs.i(TAG, "Extracting static content took [" + (System.currentTimeMillis() - startTime) + "]ms")

        // The timer restarts so the next log measures only the delete; the cache file is removed
        // whether or not extraction succeeded.
        startTime = System.currentTimeMillis()

// remove cache file
        FileService.getInstance().delete(TARGET_LOCATION, cacheDataPath)
        Logs.i(
            TAG, "Deleting CACHE [" + TARGET_LOCATION + "]+[" + cacheDataPath + "] for static " +
                    "content took [" + (System.currentTimeMillis() - startTime) + "]ms"
        )

// set new local version string
        if (extracted && remoteUpdateInformation != null) {
            // This string is what init parses on the next run.
            updateTaskSettings.version =
                dateFormat.format(remoteUpdateInformation.lastPublished)
// also set this so we don't do updates based on old timestamp in database
            lastPublishedLocal = remoteUpdateInformation.lastPublished
        }

// create new baseUrl for cmsContent
        updateTaskSettings.baseUrl =
            Uri.fromFile(File(FileService.getInstance(context).getPath(TARGET_LOCATION, "")))
                .toString()

// persist changes
        val updateDAO = UpdateDAO.instance(context)
        // Saved under the same key that doWork reads, and saved even after a failed extraction, so
        // the new base URL is stored either way.
        updateDAO.save("update_cms", updateTaskSettings)
        updateDAO.clearCaches()
    }

    /**
     * Extract zip.
     *
     * @param cacheDataPath the cache data path
     * @throws IOException   Signals that an I/O exception has occurred.
     * @throws FileNotFoundException the file not found exception
     */
    @Throws(IOException::class)
    private fun runZipExtraction(cacheDataPath: String) {
        // Reads the downloaded archive from the cache path and unpacks it into the static content
        // subfolder of the same location.
        val fileSystem = FileService.getInstance()
        val inputStream: InputStream =
            fileSystem.getInputStream(TARGET_LOCATION, cacheDataPath)
        val zipService = ZipService("", null)
        zipService.extractInputStream(TARGET_LOCATION, SUBFOLDER, inputStream)
    }


}
