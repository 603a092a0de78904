package cz.valnovia.letosdeckem

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cz.valnovia.letosdeckem.features.preboarding.presentation.PreboardingActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host, as README says: App and the launcher PreboardingActivity under Robolectric (HostApp
 * starts the backend replacement and points the app at it), follows on to MainActivity, and writes what the screen
 * shows: its texts, and a screenshot at target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHostRun {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun frames(count: Int) = repeat(count) {
        compose.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** The texts of the Compose screens and text views in the view tree. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RootForTest -> nodeTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodeTexts(node: SemanticsNode): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap(::nodeTexts)

    @Test
    fun start() {
        compose.mainClock.autoAdvance = false
        val gate = Robolectric.buildActivity(PreboardingActivity::class.java).setup().get()
        frames(20)
        val next = shadowOf(gate).nextStartedActivity
        val screen: Activity = if (next != null) Robolectric.buildActivity(MainActivity::class.java, next).setup().get() else gate
        frames(100)
        println("Screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("Text: $it") }
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/app-start.png")
    }
}
