/*
 * Answers the existence check by resolving the path through DpApi static files and asking the
 * returned file whether it exists.
 */
package cz.valnovia.letosdeckem.shared.data

import cz.valnovia.decko.api.DpApi
import java.io.FileNotFoundException
import org.lukhnos.nnio.file.Paths

class FileRepositoryImpl: FileRepository {

    @Throws(FileNotFoundException::class)
    override fun checkFileExists(repository: String, path: String): Boolean {
        return DpApi.StaticFiles.getFile(repository, Paths.get(path)).exists()
    }
}
