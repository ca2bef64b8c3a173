/*
 * Checks that `structuredData` turns each string field of an opened notification back into the
 * JSON value it holds, and leaves non-JSON text as it is.
 */
package dev.seltabex.sdk

import org.junit.Assert.assertEquals
import org.junit.Test

class OpenedNotificationTest {
    @Test
    fun structuredDataRestoresEachFieldsJsonType() {
        // "01234" and "hello" stay strings, because Json rejects leading zeros and bare words even
        // though org.json reads them.
        val data = mapOf(
            "count" to "3",
            "price" to "2.5",
            "vip" to "true",
            "coupon" to "null",
            "offer" to """{"id":"a1","tiers":[1,null]}""",
            "tags" to """["new", false]""",
            "quoted" to "\"hi\"",
            "name" to "Ada Lovelace",
            "zip" to "01234",
            "word" to "hello"
        )
        // `count` is compared with an Int, so a whole number must come back as Integer, not Long.
        val expected = mapOf(
            "count" to 3,
            "price" to 2.5,
            "vip" to true,
            "coupon" to null,
            "offer" to mapOf("id" to "a1", "tiers" to listOf(1, null)),
            "tags" to listOf("new", false),
            "quoted" to "hi",
            "name" to "Ada Lovelace",
            "zip" to "01234",
            "word" to "hello"
        )
        assertEquals(expected, OpenedNotification("d1", data, 0L).structuredData)
    }
}
