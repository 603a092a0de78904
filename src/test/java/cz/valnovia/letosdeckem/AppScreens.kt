package cz.valnovia.letosdeckem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.annotation.IdRes
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.contest.ContestRound
import cz.valnovia.letosdeckem.features.user.data.UserDataLocalDataSource
import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.features.user.login.domain.usecase.LoginUserUseCase
import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.features.user.register.domain.usecase.RegisterUserUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent.get
import org.lukhnos.nnio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import java.util.Date

/**
 * Starts MainActivity, on a first start or as on a later one (onboarding and the first sync done), and drives its
 * frames: the screens' clock stands still unless the test advances it.
 */
class AppScreens(private val compose: ComposeTestRule) {

    val context: Context = ApplicationProvider.getApplicationContext()

    lateinit var activity: MainActivity

    lateinit var controller: ActivityController<MainActivity>

    val navController: NavController get() = activity.findNavController(R.id.nav_host_fragment)

    /** MainActivity as the app starts it, on the first start too. */
    fun launch(): AppScreens {
        compose.mainClock.autoAdvance = false
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        frames(10)
        return this
    }

    fun start(@IdRes tab: Int): AppScreens {
        context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_done", true).putBoolean("first_sync_done", true).commit()
        launch()
        select(tab)
        return this
    }

    fun select(@IdRes tab: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        frames(10)
    }

    fun shows(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess

    /** Waits until the app's own sync has brought the locations file. */
    fun awaitLocationsFile() = until {
        runCatching { DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml")).exists() }.getOrDefault(false)
    }

    /** Waits until the app's own sync has brought the round's dates and [date] of them has passed. */
    fun awaitRoundPassed(date: (ContestRound) -> Date) = until {
        runCatching { date(DpApi.Contest.getLastStartedContestRound(false)).before(Date()) }.getOrDefault(false)
    }

    /** Waits until the app's own sync has brought the round's sticker files. */
    fun awaitStickerFiles() = until {
        runCatching { DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/2026")).listFiles()!!.size == 12 }.getOrDefault(false)
    }

    fun frames(count: Int) = repeat(count) {
        compose.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** Frames until the condition holds, for work that runs on other threads (the backend, the store). */
    fun until(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < deadline) {
            frames(1)
            Thread.sleep(20)
        }
    }

    fun text(id: Int): String = context.getString(id)

    /** The device loses its network, as the system tells the app's connectivity callbacks. */
    fun loseNetwork() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
    }

    /** Waits until the Codes tab offers its code field. */
    fun awaitCodeField() = until { runCatching { compose.onNode(hasSetTextAction()).assertExists() }.isSuccess }

    /** Types the code on the Codes tab, once it offers the field, and sends it. */
    fun sendCode(code: String) {
        awaitCodeField()
        compose.onNode(hasSetTextAction()).performTextInput(code)
        frames(5)
        compose.onNodeWithText(text(R.string.codes_send_code)).performClick()
    }

    /** Chooses the gallery in the image picker's dialog and hands back a portrait JPEG, as the picker does. */
    fun pickImage(): File {
        val image = File(context.cacheDir, "picked.jpg")
        image.outputStream().use {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        frames(10)
        return image
    }
}

/** Logs the backend's user "pepa" in, as Login does. */
fun logInAsPepa() = runBlocking { get<LoginUserUseCase>(LoginUserUseCase::class.java)(UserLoginInputs("pepa", "heslo123")) }

/** Registers a new user, as Registration does, whom the other tests' codes do not reach; returns the nick. */
fun registerNewUser(name: String): String {
    val nick = name + System.nanoTime() % 100000
    runBlocking { get<RegisterUserUseCase>(RegisterUserUseCase::class.java)(UserRegisterInputs(nick, "tajneheslo", "$nick@example.com", false, true)) }
    return nick
}

/** The user that the app stores as logged in. */
fun storedUser() = runBlocking { get<UserDataLocalDataSource>(UserDataLocalDataSource::class.java).getUser().first() }
