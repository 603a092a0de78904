/*
 * A no-op callback for places that need a () -> Unit but should do nothing.
 */
package cz.valnovia.letosdeckem.features.photoeditor.presentation

class PhotoEditorEmptyAction()
    : () -> Unit {
    override fun invoke() { }
}
