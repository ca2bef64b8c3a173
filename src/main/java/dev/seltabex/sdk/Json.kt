/*
 * Turns JSON text into plain Kotlin values with org.json, and rejects the looser forms that
 * org.json also accepts. `read` parses the text and checks it, then `plain` unwraps it. `parse`
 * and `decodeNotificationData` both build on `read`: one turns a failure into null, the other
 * keeps the original string.
 */
package dev.seltabex.sdk

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** Reads JSON text with the platform's org.json. */
internal object Json {
    /** A whole text that is a JSON string, literal or number. */
    private val SCALAR =
        Regex("\".*\"|true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?", RegexOption.DOT_MATCHES_ALL)

    /**
     * Returns an object as a map, an array as a list, JSON null as null, and other values as
     * themselves. Text that is not JSON also gives null.
     */
    fun parse(text: String): Any? = read(text).getOrNull()

    /** Like [parse], but fails for text that is not JSON, so that stays apart from JSON null. */
    fun read(text: String): Result<Any?> = runCatching {
        val tokener = JSONTokener(text)
        val value = tokener.nextValue()
        // org.json also reads text after the value, bare words, '-quoted strings and octal or hex
        // numbers, none of which is JSON.
        val whole = value is JSONObject || value is JSONArray || SCALAR.matches(text.trim())
        require(whole && tokener.nextClean() == '\u0000') { "not JSON" }
        // This runs only after the check passes, so a rejected text is never converted.
        plain(value)
    }

    /**
     * Works recursively, so nested objects and arrays become maps and lists all the way down; a
     * map keeps the order in which `keys()` returned its keys.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        // The null sentinel of org.json becomes Kotlin null at any depth, so "[1,null]" gives
        // listOf(1, null).
        JSONObject.NULL -> null
        else -> value
    }
}

/** Restores each data field's original JSON type. A value that is not JSON stays the string it was. */
internal fun decodeNotificationData(data: Map<String, String>): Map<String, Any?> =
    data.mapValues { (_, value) -> Json.read(value).getOrDefault(value) }
