/*
 * A callable contract for requesting a password-reset email for an address.
 */
package cz.valnovia.letosdeckem.features.user.forgottenpassword.domain.usecase

interface SendResetPasswordEmailUseCase {
    suspend operator fun invoke(email: String): Boolean
}
