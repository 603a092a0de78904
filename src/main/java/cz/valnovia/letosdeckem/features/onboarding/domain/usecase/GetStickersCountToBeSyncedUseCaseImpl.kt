package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.shared.data.FileRepository
import cz.valnovia.letosdeckem.shared.dpcore.utils.ChecksumUtil

import kotlinx.coroutines.delay

import org.lukhnos.nnio.file.Paths

class GetStickersCountToBeSyncedUseCaseImpl(
    private val fileRepository: FileRepository,
) : GetStickersCountToBeSyncedUseCase {
    
    override suspend fun invoke(): Int {
        // The round code is fetched once, before polling starts.
        val code = DpApi.Contest.getLastStartedContestRound(false).code
        while (true) {
            // Polls once per second until the checksums manifest exists and reads.
            delay(1000)
            try {
                if (fileRepository.checkFileExists("stickers", ".checksums.json")) {
                    val checksumsFile = DpApi.StaticFiles.getFile("stickers", Paths.get(".checksums.json"))
                    // Only files inside the round's own folder count, so code 1 does not match
                    // dat/stickers/12. Unparsable metadata yields 0, while read errors retry.
                    return ChecksumUtil.getStickersMetadata(checksumsFile.readText())?.files?.count { f ->
                        f.path.contains("dat/stickers/$code/")
                    } ?: 0
                }
            } catch (e: Exception) {
                // The checksums file may not be readable yet; retry on the next round
            }
        }
    }
}
