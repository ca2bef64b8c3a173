package dev.seltabex.sdk

/**
 * A message the user opened.
 *
 * @property deliveryId the delivery identifier.
 * @property data the message's string data fields.
 * @property openedAtMs the time the message was opened, in milliseconds since the epoch.
 */
public class OpenedNotification internal constructor(
    public val deliveryId: String,
    public val data: Map<String, String>,
    public val openedAtMs: Long
) {
    /**
     * This message's string data fields, with each field's original JSON type restored.
     */
    public val structuredData: Map<String, Any?>
        get() = decodeNotificationData(data)
}
