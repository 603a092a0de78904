/*
 * Robolectric Compose tests for the stickers screen. Each test starts the app on the stickers
 * destination and sets up a user: none, a newly registered one, or pepa. It then reads the round's
 * stickers from the StickersRepository that Koin provides and checks which are unlocked. The
 * stickers helper reads the repository inside app.until, so the assertions see a list of twelve
 * that also meets the caller's ready condition. Two tests change shared backend data, the rewards
 * counts and the winning date, and put it back with finally or use.
 */
package cz.valnovia.letosdeckem.features.stickers

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.google.gson.JsonParser
import cz.valnovia.decko.Backend
import cz.valnovia.letosdeckem.AppScreens
import cz.valnovia.letosdeckem.R
import cz.valnovia.letosdeckem.features.stickers.domain.StickersRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import cz.valnovia.letosdeckem.logInAsPepa
import cz.valnovia.letosdeckem.registerNewUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickersTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The round's stickers once the app's syncs have written their files (they may still be writing them) and [ready] holds. */
    private fun stickers(app: AppScreens, ready: (List<Sticker>) -> Boolean = { true }): List<Sticker> {
        // Holds the latest read, which is what the method returns once the until condition passes.
        var stickers = emptyList<Sticker>()
        app.until {
            // runCatching turns a failed read, such as one made while files are half written, into
            // an empty list. That evaluation then reports false instead of throwing.
            stickers = runCatching { runBlocking { get<StickersRepository>(StickersRepository::class.java).getAllStickers() } }.getOrDefault(emptyList())
            // A read counts only with exactly 12 stickers and the caller's ready check passing;
            // the default ready accepts any list.
            stickers.size == 12 && ready(stickers)
        }
        return stickers
    }

    @Test
    fun nobodyLoggedInSeesTheLoginWall() {
        // No user is registered or logged in before the check, so the screen is expected to show
        // the wall text.
        val app = AppScreens(compose).start(R.id.nav_stickers)
        compose.onNodeWithText(app.text(R.string.wall_login_required)).assertExists()
    }

    @Test
    fun stickersOfTheRoundAreUnlockedByTheRewardsState() {
        val app = AppScreens(compose).start(R.id.nav_stickers)
        registerNewUser("anna")
        val stickers = stickers(app)

        // Without a green code the first tier of the rewards' counts [3, 3, 2, 2, 2] is open, in the rewards' order.
        assertEquals(12, stickers.size)
        // The unlocked ids are compared as a list, so their order must match as well as their set:
        // the first tier holds three stickers.
        assertEquals(listOf("sticker-7.png", "sticker-3.png", "sticker-9.png"), stickers.filter { it.unlocked }.map { it.id })
    }

    @Test
    fun rewardsWithFourTiersUnlockTheFirstTier() {
        // The counts element is edited in place in the backend's initial state, and the old value
        // is kept so it can be put back.
        val rewards = Backend.server().data.getAsJsonObject("initialStates").getAsJsonObject("rewards").getAsJsonObject("stickers")
        val counts = rewards.get("counts")
        // With four tiers [3, 3, 2, 2] the first tier still has 3 stickers, so 3 unlocked ones are
        // expected.
        rewards.add("counts", JsonParser.parseString("[3, 3, 2, 2]"))
        try {
            val app = AppScreens(compose).start(R.id.nav_stickers)
            registerNewUser("ota")
            assertEquals(3, stickers(app).count { it.unlocked })
        } finally {
            // Restores the original counts whether or not the assertion passed, so later tests
            // read the default tiers again.
            rewards.add("counts", counts)
        }
    }

    @Test
    fun afterTheWinningDateTheWinningStickersAreUnlocked() {
        // winningFromDays is set to -1 for the block. use closes the returned value when the block
        // ends, even when an assertion fails.
        Backend.roundDays("winningFromDays", -1).use {
            val app = AppScreens(compose).start(R.id.nav_stickers)
            logInAsPepa()
            // The ready check makes the helper wait for a read in which every sticker is unlocked,
            // not just for twelve of them.
            val stickers = stickers(app) { all -> all.all { it.unlocked } }

            assertEquals(12, stickers.count { it.unlocked })
        }
    }
}
