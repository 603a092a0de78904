/*
 * Tests for how synchronization is scheduled and run. The first test checks scheduling: starting
 * the app sets a repeating alarm at the foreground interval aimed at SynchronizationReceiver.
 * Firing that alarm logs a request and enqueues one worker tagged with the worker's class name.
 * Stopping the activity removes the alarm and leaves a periodic work at the background interval.
 * The other tests build SynchronizationWorker directly and call doWork: without a validated
 * network it asks to retry, and with an anonymous session it succeeds and clears the stored user.
 */
package cz.valnovia.letosdeckem.shared.dpcore

import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationReceiver
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import timber.log.Timber
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SynchronizationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theForegroundAlarmQueuesAForegroundSyncAndTheBackgroundPeriodicWorkAtTheConfigsInterval() {
        val logs = mutableListOf<String>()
        // Every logged message is collected here so the test can check for the foreground-sync
        // request line.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        })
        val app = AppScreens(compose).start(R.id.nav_map)
        val alarms = shadowOf(app.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // !! fails the test at once if starting the app scheduled no alarm.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The config gives seconds and the alarm keeps milliseconds; for example, 60 s becomes 60
        // * 1000 = 60000 ms.
        assertEquals(DpApi.AppConfig.getSyncIntervalForegroundSec() * 1000L, alarm.intervalMs)
        // The alarm's PendingIntent names the broadcast receiver it targets, which is compared by
        // class name.
        assertEquals(SynchronizationReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // The host's WorkManager queues work but runs none (Robolectric leaves the process unnamed); the tests below run the worker.
        val work = WorkManager.getInstance(app.context)
        // Sending the PendingIntent delivers the same broadcast the alarm would deliver when it
        // fires.
        alarm.operation!!.send()
        app.frames(5)
        assertTrue("syncWorker: Getting request to setup foreground sync" in logs)
        assertEquals(1, work.getWorkInfosByTag(SynchronizationWorker::class.java.name).get().count { it.state == WorkInfo.State.ENQUEUED })

        // Pausing and then stopping the activity puts the app in the background, where the alarm
        // must be gone.
        app.controller.pause().stop()
        assertEquals(null, alarms.peekNextScheduledAlarm())
        // single fails unless exactly one tagged work is periodic; one-time work has a null
        // periodicityInfo.
        val periodic = work.getWorkInfosByTag(SynchronizationWorker::class.java.name).get().single { it.periodicityInfo != null }
        // The background interval is given in seconds and converted to milliseconds to match
        // repeatIntervalMillis.
        assertEquals(TimeUnit.SECONDS.toMillis(DpApi.AppConfig.getSyncIntervalBackgroundSec()), periodic.periodicityInfo!!.repeatIntervalMillis)
    }

    /**
     * The worker is built and run outside WorkManager. runBlocking lets the doWork call finish
     * before its result is compared.
     */
    private fun work(context: Context) = runBlocking { TestListenableWorkerBuilder<SynchronizationWorker>(context).build().doWork() }

    @Test
    fun aWorkerWithoutAValidatedNetworkRetries() {
        val app = AppScreens(compose).start(R.id.nav_map)
        val connectivity = app.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The capabilities come from a new instance with nothing set, so the active network is not
        // reported as validated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())

        assertEquals(ListenableWorker.Result.retry(), work(app.context))
    }

    @Test
    fun aSyncWithAnAnonymousSessionRemovesTheStoredUser() {
        val app = AppScreens(compose).start(R.id.nav_map)
        val users = get<UserDataLocalDataSource>(UserDataLocalDataSource::class.java)
        // No login happens in this test, so the locally stored pepa has no session behind it when
        // the worker syncs.
        runBlocking { users.saveUser(User(1, "pepa")) }

        assertEquals(ListenableWorker.Result.success(), work(app.context))
        // An empty login means the worker removed the stored user.
        assertEquals("", runBlocking { users.getUser().first() }.login)
    }
}
