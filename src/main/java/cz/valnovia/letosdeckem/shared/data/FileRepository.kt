/*
 * Declares a check of whether a path exists in a named repository.
 */
package cz.valnovia.letosdeckem.shared.data

import java.io.FileNotFoundException

interface FileRepository {

    @Throws(FileNotFoundException::class)
    fun checkFileExists(repository: String, path: String): Boolean

}
