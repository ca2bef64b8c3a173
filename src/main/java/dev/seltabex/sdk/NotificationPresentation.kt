package dev.seltabex.sdk

/** Whether a message is shown in the system shade. */
public enum class NotificationPresentation {
    /** Show the message in the shade. */
    SHOW,

    /** Leave the message out of the shade. */
    SUPPRESS
}
