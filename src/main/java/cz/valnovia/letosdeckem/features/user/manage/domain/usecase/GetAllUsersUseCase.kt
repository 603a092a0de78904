/*
 * Suspending contract, invoked like a function, that yields a list of users.
 */
package cz.valnovia.letosdeckem.features.user.manage.domain.usecase

import cz.valnovia.letosdeckem.features.user.domain.model.User

interface GetAllUsersUseCase {
    suspend operator fun invoke(): List<User>
}
