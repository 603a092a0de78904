/*
 * Builds the sticker list and the unlock progress for the latest started contest round. Sticker
 * images come from a static-file folder named by the round code. Display order and per-tier counts
 * come from the "rewards" slot JSON, parsed with Moshi. The number of green codes from
 * ContestRepository decides how many stickers are unlocked. Once the round's winningStickersFrom
 * instant has passed, all tiers are unlocked, and so is a final block of ending stickers.
 */
package cz.valnovia.letosdeckem.features.stickers.data

import android.graphics.BitmapFactory
import android.os.Build

import com.squareup.moshi.Moshi

import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.common.exception.ServerUnreachableException
import cz.valnovia.letosdeckem.features.codes.domain.ContestRepository
import cz.valnovia.letosdeckem.features.codes.successcode.domain.model.ProgressData
import cz.valnovia.letosdeckem.features.stickers.domain.StickersRepository
import cz.valnovia.letosdeckem.features.stickers.domain.model.Sticker
import cz.valnovia.letosdeckem.shared.domain.errors.CommonNetworkException
import cz.valnovia.letosdeckem.shared.domain.errors.UnknownException

import java.time.Instant
import java.time.ZonedDateTime

import org.lukhnos.nnio.file.Paths

class StickersRepositoryImpl(
    private val moshi: Moshi,
    private val contestRepository: ContestRepository
) : StickersRepository {

    /**
     * Unlocked stickers come first in the returned list, and each group keeps the server order.
     * Connection failures while loading the slot surface as CommonNetworkException, and any other
     * failure as UnknownException.
     */
    override suspend fun getAllStickers(): List<Sticker> {

        val allStickersFolder =
            DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/${DpApi.Contest.getLastStartedContestRound(false).code}"))

        // Ask server for sticker data
        val countAndOrderApiAdapter = moshi.adapter(StickerCountAndOrder::class.java)
        val initialStateData = try {
            DpApi.StoredAppSlots.getInitialStateData("rewards")
        } catch (ex: ServerUnreachableException) {
            throw CommonNetworkException("Při načítání došlo k chybě, zkontrolujte prosím připojení k internetu a zkuste to znovu")
        } catch (ex: Exception) {
            throw UnknownException("Došlo k neočekávané chybě, zkuste to prosím později")
        }
        // If fromJson yields null, both order and counts stay null, so greenCount falls to 0.
        val stickerCountAndOrder = countAndOrderApiAdapter.fromJson(initialStateData)
        val stickersOrder = stickerCountAndOrder?.stickers?.order
        val stickersCounts = stickerCountAndOrder?.stickers?.counts

        // Files are named "<prefix>-<id>.<ext>"; sort them by the position of <id> in the server order
        val allStickersFiles = allStickersFolder.listFiles()?.sortedWith { first, second ->
            val firstIndex = stickersOrder?.indexOf(first.name.substringAfter("-").substringBefore(".").toInt())
            val secondIndex = stickersOrder?.indexOf(second.name.substringAfter("-").substringBefore(".").toInt())
            // indexOf gives -1 for ids missing from the order, so those files sort before the
            // listed ones. When the order itself is null, every index is null and the comparison
            // treats all files as equal.
            compareValues(firstIndex, secondIndex)
        }

        val appUnlockedProgress = contestRepository.getCodesCount()
        // The counts are cumulative per tier. With counts [3, 2, 2, 1, 4] and one green code, the
        // first 5 sorted stickers unlock.
        val greenCount = if (unlockAllStickers()) {
            stickersCounts?.let { list ->
                list[0] + list[1] + list[2] + list[3]
            } ?: 0
        } else {
            stickersCounts?.let { list ->
                when (appUnlockedProgress.greenCodesCount) {
                    0 -> list[0]
                    1 -> list[0] + list[1]
                    2 -> list[0] + list[1] + list[2]
                    else -> list[0] + list[1] + list[2] + list[3]
                }
            } ?: 0
        }
        return allStickersFiles!!.mapIndexed { index, file ->
            val (bitmap, thumbnailBitmap) = if (file.exists() && file.isFile) {
                val bitmapOptions = BitmapFactory.Options().apply {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {/* downsample to save memory on older devices */
                        inSampleSize = 3
                    }
                }
                // Each file is decoded twice: once as the full bitmap and once at 1/6 scale as the
                // thumbnail.
                BitmapFactory.decodeFile(file.absolutePath, bitmapOptions) to BitmapFactory.decodeFile(
                    file.absolutePath,
                    BitmapFactory.Options().apply {
                        inSampleSize = 6
                    }
                )
            } else {
                // A listed entry that is not a regular file still yields a Sticker, with null
                // bitmaps.
                null to null
            }
            // index + 1 turns the 0-based position into a count. For example, index 4 is unlocked
            // when greenCount is 5.
            return@mapIndexed Sticker(
                id = file.name,
                unlocked = index + 1 <= greenCount || isEndingContestSticker(stickersCounts?.getOrNull(4) ?: 0, allStickersFiles.size, index),
                filePath = file.absolutePath,
                bitmapFile = bitmap,
                thumbnail = thumbnailBitmap
            )
        }.let { stickers ->
            mutableListOf<Sticker>().apply {
                // Two filter passes move unlocked stickers ahead of locked ones without changing
                // the order within each group.
                addAll(stickers.filter { it.unlocked })
                addAll(stickers.filter { !it.unlocked })
            }
        }
    }

    /**
     * Unlike getAllStickers, errors from the slot request and JSON parsing propagate unwrapped.
     */
    override suspend fun getUnlockProgress(): ProgressData {
        val countAndOrderApiAdapter = moshi.adapter(StickerCountAndOrder::class.java)
        val stickerCountAndOrder = countAndOrderApiAdapter.fromJson(
            DpApi.StoredAppSlots.getInitialStateData("rewards")
        )
        val stickersCounts = stickerCountAndOrder?.stickers?.counts
        val appUnlockedProgress = contestRepository.getCodesCount()
        val currentUserProgress = contestRepository.getCurrentUserProgress()
        // For 1 to 3 green codes, this returns the count at that index. For example, with counts
        // [3, 2, 2, 1] and 2 codes, it returns 2. Any other value returns 0.
        val nextSticker = stickersCounts?.let { list ->
            when (appUnlockedProgress.greenCodesCount) {
                1 -> list[1]
                2 -> list[2]
                3 -> list[3]
                else -> 0
            }
        } ?: 0
        return ProgressData(currentUserProgress, nextSticker)
    }

    /**
     * Past winningStickersFrom, the last endingStickerCount positions qualify. With 12 files and 4
     * ending stickers, these are indices 8 to 11.
     */
    private fun isEndingContestSticker(endingStickerCount: Int, stickersCount: Int, index: Int): Boolean {
        val winningStickersFrom: Instant = DpApi.Contest.getLastStartedContestRound(false).winningStickersFrom.toInstant()
        return ZonedDateTime.now().toInstant().isAfter(winningStickersFrom) &&
                (stickersCount - endingStickerCount) <= index &&
                index <= stickersCount
    }

    /**
     * This compares the current instant with the round's winningStickersFrom, re-fetching the
     * round on every call.
     */
    private fun unlockAllStickers(): Boolean {
        val winningStickersFrom: Instant = DpApi.Contest.getLastStartedContestRound(false).winningStickersFrom.toInstant()
        return ZonedDateTime.now().toInstant().isAfter(winningStickersFrom)
    }
}
