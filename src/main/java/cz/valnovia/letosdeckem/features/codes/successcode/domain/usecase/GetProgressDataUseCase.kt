/*
 * Contract for a suspending call that loads progress data and may throw IOException.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.domain.usecase

import cz.valnovia.letosdeckem.features.codes.successcode.domain.model.ProgressData
import java.io.IOException

interface GetProgressDataUseCase {

    @Throws(IOException::class)
    suspend operator fun invoke(): ProgressData
}
