/*
 * Contract for fetching the current user's contest codes, whose result may be null.
 */
package cz.valnovia.letosdeckem.features.codes.domain.usecase

import cz.valnovia.letosdeckem.features.codes.domain.model.ContestCode

interface GetCurrentUserProgressUseCase {
    suspend operator fun invoke(): List<ContestCode>?
}
