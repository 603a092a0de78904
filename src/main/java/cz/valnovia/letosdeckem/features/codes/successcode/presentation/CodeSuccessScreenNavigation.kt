/*
 * Callbacks the success screen uses to ask its host to navigate.
 */
package cz.valnovia.letosdeckem.features.codes.successcode.presentation

interface CodeSuccessScreenNavigation {

    fun onCloseClick()

    fun onTakePhotoClick()
}
