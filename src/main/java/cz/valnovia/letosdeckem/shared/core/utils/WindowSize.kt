package cz.valnovia.letosdeckem.shared.core.utils

/**
 * Adaptive layout utils.
 */

enum class WindowSize { Compact, Medium, Expanded }
