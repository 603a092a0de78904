/*
 * Contract for listing stickers and reading unlock progress, which is declared to throw
 * IOException.
 */
package cz.valnovia.letosdeckem.features.stickers.domain

import cz.valnovia.letosdeckem.features.codes.successcode.domain.model.ProgressData
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import java.io.IOException

interface StickersRepository {

    suspend fun getAllStickers(): List<Sticker>

    @Throws(IOException::class)
    suspend fun getUnlockProgress(): ProgressData
}
