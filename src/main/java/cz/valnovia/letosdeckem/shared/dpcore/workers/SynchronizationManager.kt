/*
 * Switches API synchronization between a repeating alarm and WorkManager requests, all of which
 * run SynchronizationWorker with a reason string stored under WORKER_TYPE_KEY. setupBackgroundSync
 * cancels the alarm and enqueues a periodic request. setupForegroundSync arms the alarm. Each
 * alarm reaches SynchronizationReceiver, which calls onReceive; that cancels all WorkManager work
 * and enqueues one foreground run. syncNow enqueues a single run with a reason the caller picks.
 */
package cz.valnovia.letosdeckem.shared.dpcore.workers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import cz.valnovia.decko.api.DpApi

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Sets up synchronization respective to application state.
 * When app is in foreground, API is synced via [AlarmManager] on the interval from [DpApi.AppConfig],
 * and when app is in background, a periodic worker with the interval from [DpApi.AppConfig] is used.
 */
class SynchronizationManager(private val workManager: WorkManager, private val context: Context) {
    /**
     * In background, synchronization runs as a periodic worker
     * and the foreground alarm is cancelled.
     */
    public fun setupBackgroundSync() {
        Timber.d("syncWorker: Setting background sync")
        // The alarm is cancelled first so it stops firing once the periodic worker takes over.
        cancelForegroundSync()

        // The interval comes from config in seconds; WorkManager clamps periodic intervals below
        // its 15 minute minimum.
        val syncWorker =
            PeriodicWorkRequestBuilder<SynchronizationWorker>(
                DpApi.AppConfig.getSyncIntervalBackgroundSec(),
                TimeUnit.SECONDS
            )
                .setInputData(
                    Data.Builder().putString(WORKER_TYPE_KEY, BACKGROUND).build()
                )
                .build()
        // Plain enqueue adds a new periodic request on every call; onReceive's cancelAllWork is
        // what removes earlier ones here.
        workManager.enqueue(syncWorker)
    }
    /**
     * In foreground, synchronization is triggered by a repeating [AlarmManager] alarm
     * that is delivered to [SynchronizationReceiver].
     */
    public fun setupForegroundSync() {
        Timber.d("syncWorker: Setting foreground sync")
        val alarmIntent = Intent(context, SynchronizationReceiver::class.java)

        // The request code and receiver intent must match those in cancelForegroundSync, or the
        // cancel would not find this alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The first run fires immediately and then repeats; for example, a 60 second foreground
        // interval becomes 60000 ms. RTC_WAKEUP wakes the device for each delivery.
        alarm.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            DpApi.AppConfig.getSyncIntervalForegroundSec() * 1000L,
            pendingIntent
        )
    }

    /**
     * Rebuilds a PendingIntent equal to the one from setupForegroundSync, so AlarmManager.cancel
     * removes that alarm.
     */
    private fun cancelForegroundSync() {
        Timber.d("syncWorker: Canceling foreground sync")
        val alarmIntent = Intent(context, SynchronizationReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        pendingIntent?.let { alarm.cancel(it) }
    }

    /**
     * The reason defaults to MANUAL; the worker only logs it and puts it in error messages.
     */
    public fun syncNow(state: String = WORKER_SYNC_NOW) {
        val syncWorker =
            OneTimeWorkRequestBuilder<SynchronizationWorker>()
                .setInputData(
                    Data.Builder().putString(WORKER_TYPE_KEY, state).build()
                )
                .build()
        workManager.enqueue(syncWorker)
    }

    private fun syncOnForeground() {
        Timber.d("syncWorker: Canceling background sync")
        // cancelAllWork removes every request enqueued in this WorkManager, including the periodic
        // background one.
        workManager.cancelAllWork()
        val syncWorker =
            OneTimeWorkRequestBuilder<SynchronizationWorker>()
                .setInputData(
                    Data.Builder().putString(WORKER_TYPE_KEY, FOREGROUND).build()
                )
                .build()
        workManager.enqueue(syncWorker)
    }

    /**
     * Called by SynchronizationReceiver on each alarm delivery, so every foreground tick produces
     * one one-time worker run.
     */
    public fun onReceive() {
        Timber.d("syncWorker: Getting request to setup foreground sync")
        syncOnForeground()
    }

    companion object {
        /**
         * The worker reads its reason back from input data under this key.
         */
        const val WORKER_TYPE_KEY = "syncWorker"

        const val BACKGROUND = "BACKGROUND"
        const val FOREGROUND = "FOREGROUND"
        const val WORKER_SYNC_NOW = "MANUAL"

        private const val REQUEST_CODE = 344865
    }
}
