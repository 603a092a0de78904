package cz.valnovia.letosdeckem.shared.model

/**
 * Colour of a lock: for red codes, green codes, or the lock that both open.
 */
enum class LockType { GREEN, RED, COMBINED }
