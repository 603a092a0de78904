/*
 * Models the stages of fetching some data, where only Loaded and Reloading hold a value.
 */
package cz.valnovia.letosdeckem.shared.core.data

sealed class State<out T> {
    abstract class ScreenState<T> : State<T>()

    object Idle : State<Nothing>()
    data class Loaded<T>(override val data: T) : State<T>()
    object Empty : State<Nothing>()
    object Loading : State<Nothing>()
    data class Reloading<T>(override val data: T) : State<T>()
    data class Error(val error: Throwable) : State<Nothing>()

    /**
     * This is null unless a subclass overrides it, as Loaded and Reloading do.
     */
    open val data: T? get() = null
    
    /**
     * This is true for both Loading and Reloading, so a reload counts as loading while its data
     * still stays readable.
     */
    val isLoading: Boolean get() = this == Loading || this is Reloading<*>
}
