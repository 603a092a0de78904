package cz.valnovia.letosdeckem

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.MediaStore
import android.util.Base64
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import cz.valnovia.decko.Backend
import cz.valnovia.decko.api.DpApi
import device.MediaStoreProvider
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The Robolectric host's part of starting [App] (robolectric.properties names it): a process starts fresh, the
 * manifest's content providers run before the application (Robolectric does not run them), the device has a
 * validated network, Firebase collects no data, and the backend setting points at the backend replacement,
 * started on 127.0.0.1.
 */
class HostApp : App() {

    override fun onCreate() {
        stopKoin()
        // DpApi's queued tasks of the test before would run on against this test's state and store; they finish first.
        (DpApi::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ExecutorService)
            .submit {}.get(2, TimeUnit.MINUTES)
        System.setProperty(BACKEND_URL, Backend.server().url())
        // Android's runtime reports an uncaught exception through its default handler; Crashlytics hands on to it.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread: ${e.stackTraceToString()}") }
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            }
        )
        // The device's Firebase data collection is off, so no session or report leaves this machine.
        val firebaseKey = listOf("[DEFAULT]", getString(R.string.google_app_id))
            .joinToString("+") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
        getSharedPreferences("com.google.firebase.common.prefs:$firebaseKey", Context.MODE_PRIVATE).edit()
            .putBoolean("firebase_data_collection_default_enabled", false).commit()
        getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // The test before's own threads may still call DpApi; none does while its state is reset and the app points it at this test's store.
        synchronized(DpApi::class.java.getDeclaredField("\$LOCK").apply { isAccessible = true }.get(null)) {
            DpApi.setOfflineMode(false)
            DpApi::class.java.getDeclaredField("currentRef").apply { isAccessible = true }
                .let { (it.get(null) as AtomicReference<*>).set(null) }
            super.onCreate()
        }
    }
}
