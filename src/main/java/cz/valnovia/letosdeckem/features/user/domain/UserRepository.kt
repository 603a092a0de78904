/*
 * Declares the user data operations that use cases rely on: nickname availability, listing users,
 * login, logout, registration, sending a forgotten-password email and switching to a given user.
 */
package cz.valnovia.letosdeckem.features.user.domain

import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.shared.domain.errors.RegistrationFormException
import cz.valnovia.letosdeckem.shared.domain.errors.UserNotFoundException

interface UserRepository {
    /**
     * This is the only non-suspending member, so callers can invoke it outside a coroutine.
     */
    fun checkAvailableNickname(nickname: String): Boolean
    suspend fun getAllUsers(): List<User>
    @Throws(UserNotFoundException::class)
    suspend fun loginUser(loginInputs: UserLoginInputs)
    suspend fun logoutUser(id: Long): Boolean
    @Throws(RegistrationFormException::class)
    suspend fun registerUser(registerInputs: UserRegisterInputs)
    suspend fun sendForgottenPassword(email: String): Boolean
    suspend fun switchUser(user: User)
}
