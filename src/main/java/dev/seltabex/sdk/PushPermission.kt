package dev.seltabex.sdk

/** The push-notification permission state. */
enum class PushPermission(internal val wire: String) {
    /** Notifications are allowed. */
    ALLOWED("allowed"),

    /** Notifications are denied. */
    DENIED("denied"),

    /** Notifications are provisionally allowed. */
    PROVISIONAL("provisional"),

    /** The permission is undetermined. */
    UNDETERMINED("undetermined")
}
