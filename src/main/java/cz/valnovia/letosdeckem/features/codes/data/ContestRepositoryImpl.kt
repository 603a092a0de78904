/*
 * Adapts the DpApi contest calls to the app's contest repository, always working on the last
 * started contest round. Progress and counts read the same code list. Entries whose state is
 * ACQUIRED or missing are kept, and an entry without a group code counts as red, otherwise green.
 * The date checks compare the current instant with the round's end, story end and sticker unlock
 * times.
 */
package cz.valnovia.letosdeckem.features.codes.data

import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.contest.ContestCode.ValidationState
import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.codes.domain.model.CodeType
import cz.valnovia.letosdeckem.features.codes.domain.model.CodesCount

import java.time.ZonedDateTime

import timber.log.Timber

class ContestRepositoryImpl() : ContestRepository {

    /**
     * Succeeds only when the server reports the code as ACQUIRED; any other validation state gives
     * false.
     */
    override suspend fun submitContestCode(code: String): Boolean =
        DpApi.Contest.submitContestCode(code).state == ValidationState.ACQUIRED

    /**
     * Returns null when the round has no progress at all, but an empty list when progress exists
     * and no code is acquired.
     */
    override suspend fun getCurrentUserProgress(): List<cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode>? {
        val currentContestProgress =
            DpApi.Contest.getContestProgress(DpApi.Contest.getLastStartedContestRound(false).code)
        if (currentContestProgress.isEmpty()) {
            return null
        }
        val contestCodes = mutableListOf<cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode>()
        currentContestProgress.contestCodeList.forEach {
            // A missing state is treated as acquired, so such codes are listed too.
            val state = it.state ?: ValidationState.ACQUIRED
            if (state == ValidationState.ACQUIRED) {
                contestCodes += cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode(
                    id = it.id,
                    type = if (it.groupCode == null) CodeType.RED else CodeType.GREEN,
                    code = it.code,
                    timestamp = it.timestamp
                )
            }
        }
        return contestCodes
    }

    /**
     * Uses the same filter as getCurrentUserProgress. For example, entries (ACQUIRED, no group),
     * (null state, group) and (another state) give red 1 and green 1. Empty progress returns the
     * default CodesCount().
     */
    override suspend fun getCodesCount(): CodesCount {
        val currentContestProgress =
            DpApi.Contest.getContestProgress(DpApi.Contest.getLastStartedContestRound(false).code)
        if (currentContestProgress.isEmpty()) {
            return CodesCount()
        }
        var redCodesCount = 0
        var greenCodesCount = 0
        currentContestProgress.contestCodeList.forEach {
            val state = it.state ?: ValidationState.ACQUIRED
            if (state == ValidationState.ACQUIRED) {
                if (it.groupCode == null) {
                    redCodesCount++
                } else {
                    greenCodesCount++
                }
            }
        }
        return CodesCount(redCodesCount = redCodesCount, greenCodesCount = greenCodesCount)
    }

    /**
     * At exactly the end instant the contest still counts as running, since only a strictly later
     * instant stops it. Any exception, including one from comparing against a missing end date, is
     * logged and reported as running.
     */
    override suspend fun getContestIsRunning(): Boolean {
        return try {
            val contestDateTo = DpApi.Contest.getLastStartedContestRound(false)?.dateTo
            val toInstant = contestDateTo?.toInstant()
            val nowInstant = ZonedDateTime.now().toInstant()
            !nowInstant.isAfter(toInstant)
        } catch (exception: Exception) {
            Timber.e(exception)
            true
        }
    }

    /**
     * Has the opposite default to getContestIsRunning: on any exception the story is reported as
     * not ended.
     */
    override suspend fun checkStoryEnded(): Boolean {
        return try {
            val storyDateTo = DpApi.Contest.getLastStartedContestRound(false)?.storyDateTo
            val toInstant = storyDateTo?.toInstant()
            val nowInstant = ZonedDateTime.now().toInstant()
            nowInstant.isAfter(toInstant)
        } catch (exception: Exception) {
            Timber.e(exception)
            false
        }
    }

    /**
     * True only once the current instant is strictly after the round's winningStickersFrom time.
     */
    override suspend fun unlockAllStickers(): Boolean {
        val unlockStickersAt = DpApi.Contest.getLastStartedContestRound(false)?.winningStickersFrom
        val unlockInstant = unlockStickersAt?.toInstant()
        val nowInstant = ZonedDateTime.now().toInstant()
        return nowInstant.isAfter(unlockInstant)
    }
}
