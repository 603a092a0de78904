/*
 * Suspending contract to switch to the given user, with no result returned.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.model.User

interface SwitchUserUseCase {
    suspend operator fun invoke(user: User)
}
