/*
 * Callbacks the stickers screen raises for navigation, including opening a chosen photo and
 * starting photo picking.
 */
package cz.valnovia.letosdeckem.features.stickers.presentation

import cz.valnovia.letosdeckem.features.stickers.domain.model.Photo

interface StickersScreenNavigation {
    fun onRegistrationClick()
    fun onForgottenPasswordClick()
    fun onLoginClick()
    fun onManageUsersClick()
    fun onPhotoClick(photo: Photo)
    fun onPickPhotoClick()
}
