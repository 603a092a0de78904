/*
 * Exposes a compile-time debug switch; isDebug always returns false.
 */
package cz.valnovia.letosdeckem.utils

private const val debugFlag = false

fun isDebug(): Boolean {
    return debugFlag
}
