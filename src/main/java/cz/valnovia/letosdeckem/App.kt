/*
 * Boots the application process: starts Koin with the feature modules, plants a Timber tree, wipes
 * stored app state while the first sync is still pending, configures DpApi against the production
 * or overridden backend, then starts a sync. The order in onCreate matters because the injected
 * fields resolve lazily through Koin, and the backend config needs the device UUID from one of
 * them. After startup, a process-wide lifecycle observer refetches remote configuration whenever
 * the app returns to the foreground, through a delegate whose callbacks default to no-ops.
 */
package cz.valnovia.letosdeckem

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import cz.valnovia.decko.api.BackendConfig
import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.api.EnvironmentEnum
import cz.valnovia.decko.api.GuiNotification
import cz.valnovia.letosdeckem.features.codes.di.codesModule
import cz.valnovia.letosdeckem.features.map.di.mapModule
import cz.valnovia.letosdeckem.features.onboarding.di.onboardingModule
import cz.valnovia.letosdeckem.features.stickers.di.photoEditorModule
import cz.valnovia.letosdeckem.features.stickers.di.stickersModule
import cz.valnovia.letosdeckem.features.user.di.userModule
import cz.valnovia.letosdeckem.shared.di.mainModule
import cz.valnovia.letosdeckem.shared.dpcore.AppStatePersister
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import cz.valnovia.letosdeckem.shared.networking.DeviceUuidFactory
import cz.valnovia.letosdeckem.shared.remoteconfig.RemoteConfigurationSource
import cz.valnovia.letosdeckem.utils.CrashlyticsTree
import cz.valnovia.letosdeckem.utils.isDebug
import org.apache.commons.lang3.tuple.Pair
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.lukhnos.nnio.file.Paths
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue

open class App : Application() {

    private val remoteConfigurationSource: RemoteConfigurationSource by inject()
    private val uuidFactory: DeviceUuidFactory by inject()
    private val synchronizationManager: SynchronizationManager by inject()
    /**
     * Handed to DpApi as the backend config's GUI notification queue; protected so subclasses can
     * read what is posted there.
     */
    protected val guiNotifications: Queue<GuiNotification> = LinkedList()

    override fun onCreate() {
        super.onCreate()
        // Must run first: the by-inject fields resolve lazily from Koin, and setupLogging,
        // setupDpApi and syncNow all use them or the Koin scope.
        setupKoin()
        setupLogging()
        // Runs before setupDpApi and syncNow, so the wipe has finished before either of them
        // starts.
        fixFirstSync()
        setupDpApi()
        syncNow()
        // ProcessLifecycleOwner reports resume when the process's first activity resumes, not on
        // every switch between activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener(object : AppLifecycleListenerDelegate {
            override fun onResume() {
                fetchRemoteConfig()
            }
        }))
    }

    private fun setupKoin() {
        startKoin {
            androidContext(this@App)
            modules(
                mainModule,
                mapModule,
                userModule,
                stickersModule,
                onboardingModule,
                codesModule,
                photoEditorModule
            )
            // Lets a later module's definition replace an earlier one for the same type instead of
            // failing at startup.
            allowOverride(true)
        }
    }

    private fun setupLogging() {
        if (isDebug()) {
            Timber.plant(Timber.DebugTree())
        } else {
            // Release builds log through the CrashlyticsTree taken from Koin, so this needs
            // setupKoin to have run.
            Timber.plant(getKoinScope().get<CrashlyticsTree>())
        }
    }

    private fun fetchRemoteConfig() {
        remoteConfigurationSource.makeFetch()
    }

    private fun setupDpApi() {
        val localRepositoryDir = applicationContext.filesDir.absolutePath
        val persister = AppStatePersister(applicationContext)
        // The setting points the app at another backend, e.g. "http://127.0.0.1:8080/".
        val backendUrl: String? = System.getProperty(BACKEND_URL)
        val config = BackendConfig
            .builder()
            .appUuid("00000000-0000-0000-0000-000000000000")
            .environment(EnvironmentEnum.PRODUCTION)
            .serverUrl(backendUrl?.substringAfter(':'))
            .ssl(backendUrl?.startsWith("http:") != true)
            .clientId(uuidFactory.deviceUuid.toString())
            .appStatePersister(persister)
            .syncLocalStorePath(Paths.get(localRepositoryDir).toAbsolutePath())
            .syncContentConfig(
                mapOf(
                    "model" to Pair.of("dataModel", "packageUrnPath"),
                    "stickers" to Pair.of("stickers", "packageUrnPath")
                )
            )
            .guiNotificationsQueue(guiNotifications)
            .build()
        // Async mode is switched on before the config is handed over.
        DpApi.setAsyncMode(true)
        DpApi.setBackendConfig(config, true)
    }

    private fun syncNow() {
        synchronizationManager.syncNow("FIRST")
    }

    private fun fixFirstSync() {
        // A missing first_sync_done counts as false, and then every key in app_state_prefs is
        // cleared; commit writes synchronously, so the clear is on disk before onCreate continues.
        val onboardingPrefs = applicationContext.getSharedPreferences(ONBOARDING_PREFS_FILE, Context.MODE_PRIVATE)
        val isFirstSyncDone = onboardingPrefs.getBoolean(FIRST_SYNC_DONE, false)
        if (!isFirstSyncDone) {
            val appStatePrefs = applicationContext.getSharedPreferences(APP_STATE_PREFS_FILE, Context.MODE_PRIVATE)
            appStatePrefs.edit()
                .clear()
                .commit()
        }
    }

    companion object {
        /** The setting (a system property) with the backend's URL; the production backend when unset. */
        const val BACKEND_URL = "letosdeckem.backendUrl"

        /** The backend setting's URL when it is set, otherwise [default]. */
        fun backendUrlOr(default: String): String = System.getProperty(BACKEND_URL) ?: default
        private const val FIRST_SYNC_DONE = "first_sync_done"
        private const val ONBOARDING_PREFS_FILE = "onboarding_prefs"
        private const val ONBOARDING_DONE = "onboarding_done"
        private const val APP_STATE_PREFS_FILE = "app_state_prefs"
        private const val CODE = "code"
        private const val APP_CONFIG = "app_config"
    }

    /**
     * Forwards the process lifecycle's start, stop and resume events to the delegate; the other
     * events keep DefaultLifecycleObserver's empty defaults.
     */
    class AppLifecycleListener(val delegate: AppLifecycleListenerDelegate) : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            delegate.onStart()
        }

        override fun onStop(owner: LifecycleOwner) {
            delegate.onStop()
        }

        override fun onResume(owner: LifecycleOwner) {
            delegate.onResume()
        }
    }

    /**
     * Each callback has an empty default, so an implementer overrides only the events it needs, as
     * onCreate does with onResume alone.
     */
    interface AppLifecycleListenerDelegate {
        fun onStart() {
        }

        fun onStop() {
        }

        fun onResume() {
        }
    }
}
