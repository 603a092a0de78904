/*
 * Contract for checking a nickname, answered with one Boolean.
 */
package cz.valnovia.letosdeckem.features.user.register.domain.usecase

interface CheckAvailableNickUseCase {
    fun invoke(nickname: String): Boolean
}
