/*
 * Counts the files stored locally for one sticker round by listing that round's folder.
 */
package cz.valnovia.letosdeckem.features.onboarding.domain.usecase

import cz.valnovia.decko.api.DpApi
import cz.valnovia.letosdeckem.shared.data.FileRepository

import java.io.File
import java.io.FileNotFoundException

import org.lukhnos.nnio.file.Paths

class GetStickersCountSyncedUseCaseImpl(
    private val fileRepository: FileRepository,
) : GetStickersCountSyncedUseCase {
    @Throws(FileNotFoundException::class)
    override suspend fun invoke(code: String): Int {
        var files: Array<File>?
        do {
            // Repeats without any pause until listFiles returns an array, which it does only for a
            // readable directory.
            files = DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/$code")).listFiles()
        } while (files == null)
        // For example, a dat/stickers/7 folder holding three entries yields 3.
        return files.size
    }
}
