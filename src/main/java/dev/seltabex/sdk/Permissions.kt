package dev.seltabex.sdk

/** A function that reports whether system notifications are allowed. */
internal fun interface Permissions {
    /**
     * Not suspending, so it reports the current state without waiting.
     */
    fun notificationsEnabled(): Boolean
}
