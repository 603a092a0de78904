/*
 * Connects the user domain to the DpApi client. Registration, login, switching, listing and
 * removal go through DpApi.Users. Each path that yields a user saves it through the local data
 * source and sets the analytics user id. Registration turns any failure into a
 * RegistrationFormException that carries a message for the form. Switching forces a
 * synchronization before reading the new user's login from the users register, and logout either
 * clears the local user or switches to a remaining one.
 */
package cz.valnovia.letosdeckem.features.user.data

import cz.valnovia.decko.api.DpApi
import cz.valnovia.decko.api.RegistrationForm
import cz.valnovia.decko.api.UsersRegister
import cz.valnovia.decko.common.exception.ServerOrClientErrorException
import cz.valnovia.decko.common.exception.ServerUnreachableException
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException
import cz.valnovia.decko.user.UserContext
import cz.valnovia.decko.user.UserProfile
import cz.valnovia.letosdeckem.features.user.domain.UserRepository
import cz.valnovia.letosdeckem.features.user.domain.model.User
import cz.valnovia.letosdeckem.features.user.login.domain.model.UserLoginInputs
import cz.valnovia.letosdeckem.features.user.register.domain.model.UserRegisterInputs
import cz.valnovia.letosdeckem.shared.analytics.AnalyticsService
import cz.valnovia.letosdeckem.shared.domain.errors.RegistrationFormException
import cz.valnovia.letosdeckem.shared.domain.errors.UserNotFoundException
import cz.valnovia.letosdeckem.shared.dpcore.workers.SynchronizationManager
import cz.valnovia.letosdeckem.utils.RegisterFormErrorFormatter
import timber.log.Timber

class UserRepositoryImpl(
    private val userDataLocalDataSource: UserDataLocalDataSource,
    private val analyticsService: AnalyticsService,
    private val synchronizationManager: SynchronizationManager,
) : UserRepository {
    /**
     * Handlers are matched in order, so the specific API exceptions are caught before the general
     * RuntimeException and Exception cases, which only give generic messages.
     */
    override suspend fun registerUser(registerInputs: UserRegisterInputs) {
        try {
            val newUserProfile: UserProfile = DpApi.Users.createNewProfile(
                RegistrationForm(
                    registerInputs.login,
                    null,
                    registerInputs.password,
                    registerInputs.email,
                    null,
                    null,
                    registerInputs.newsletterAgreement,
                    registerInputs.termsAndConditionsAgreement,
                ),
            )
            // This call and the analytics call are inside the try, so a failure in either is also
            // rethrown as RegistrationFormException.
            userDataLocalDataSource.saveUser(User(newUserProfile.id, newUserProfile.login))
            analyticsService.setUserId(newUserProfile.id.toString())
        } catch (e: UnsatisfiedApiResponseException) {
            val registrationFormError = RegisterFormErrorFormatter.formatExceptionError(e)
            throw RegistrationFormException(registrationFormError)
        } catch (e: ServerUnreachableException) {
            throw RegistrationFormException("Server je momentálně nedostupný, zkuste to prosím později.")
        } catch (e: ServerOrClientErrorException) {
            throw RegistrationFormException("Chyba serveru, zkuste to prosím později.")
        } catch (e: RuntimeException) {
            throw RegistrationFormException("Server je momentálně nedostupný, zkuste to prosím později")
        } catch (e: Exception) {
            throw RegistrationFormException("Došlo k neznámé chybě")
        }
    }

    override suspend fun sendForgottenPassword(email: String): Boolean =
        DpApi.Users.passwordRecoveryRequest(email)

    override suspend fun loginUser(loginInputs: UserLoginInputs) {
        // A null profile becomes UserNotFoundException. Unlike registration, other exceptions from
        // the API reach the caller unwrapped.
        val loggedUserProfile = DpApi.Users.login(loginInputs.login, loginInputs.password, true, false)
            ?: throw UserNotFoundException("Nesprávné heslo nebo přezdívka")

        userDataLocalDataSource.saveUser(User(loggedUserProfile.id, loggedUserProfile.login))
        analyticsService.setUserId(loggedUserProfile.id.toString())
    }

    override suspend fun switchUser(user: User) {
        DpApi.Users.switchUser(user.id)

        // The sync runs before the register is read, so the login below is read only after
        // synchronization.
        synchronizationManager.syncNow("SWITCH_USER_AFTER")

        val userRegister: UsersRegister = DpApi.call { DpApi.getCallContext().getCurrentAppState().getUsersRegister() }
        val userContext: UserContext = userRegister.getUserContext(user.id)
        Timber.d("switchUseros: login noveho usera jest: ${userContext.userProfile.login}")
        // The saved user keeps the given id but takes its login from the register, replacing
        // whatever login the argument carried.
        userDataLocalDataSource.saveUser(user.copy(login = userContext.userProfile.login))
        analyticsService.setUserId(user.id.toString())
    }

    override fun checkAvailableNickname(nickname: String): Boolean {
        return DpApi.Users.checkNickIsFree(nickname)
    }

    /**
     * Each user context is reduced to its profile id and login, keeping the API's order.
     */
    override suspend fun getAllUsers(): List<User> =
        DpApi.Users.getUserContextList().map { User(id = it.userProfile.id, login = it.userProfile.login) }

    override suspend fun logoutUser(id: Long): Boolean {
        // If removal fails, the method returns false and leaves local data and analytics
        // untouched.
        DpApi.Users.removeUserProfile(id).let { isSuccessful ->
            if (!isSuccessful) return false
        }
        // For example, removing one of two profiles leaves one, so the code switches to it.
        // Removing the last profile leaves an empty list, so the local user is deleted instead.
        getAllUsers().let { users ->
            if (users.count() == 0) {
                userDataLocalDataSource.deleteUser() // vymazeme usera z local dat
                return true
            }
            // The list is fetched again here, and the first entry becomes the active user.
            switchUser(getAllUsers().first())
        }
        return true
    }
}
