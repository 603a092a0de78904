/*
 * Declares the suspending contest operations the use cases delegate to, covering contest status,
 * code counts, user progress, code submission, story end and sticker unlocking.
 */
package cz.valnovia.letosdeckem.features.codes.domain

import cz.valnovia.letosdeckem.features.codes.domain.model.CodesCount
import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode

interface ContestRepository {

    suspend fun getContestIsRunning(): Boolean

    suspend fun getCodesCount(): CodesCount

    suspend fun getCurrentUserProgress(): List<ContestCode>?

    suspend fun submitContestCode(code: String): Boolean

    suspend fun checkStoryEnded(): Boolean

    suspend fun unlockAllStickers(): Boolean
}
