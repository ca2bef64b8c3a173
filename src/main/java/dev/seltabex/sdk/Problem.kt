package dev.seltabex.sdk

/** A decoded problem response. */
@Suppress("MatchingDeclarationName")
class Problem private constructor(
    /** The problem type. */
    val type: String,

    /** The problem title. */
    val title: String,

    /** The status code. */
    val status: Int,

    /** The Seltabex error code. */
    val code: String,

    /** The problem detail, when present. */
    val detail: String?
) {
    /** The code and detail together when detail is present. */
    val summary: String
        get() = if (detail != null) "$code: $detail" else code

    companion object {
        /** Decodes a problem response. */
        fun from(body: String): Problem? {
            // A body that is not an object, or any missing or mistyped required field, yields
            // null. Only detail may be absent.
            val object_ = Json.parse(body) as? Map<String, Any?> ?: return null
            val type = object_["type"] as? String ?: return null
            val title = object_["title"] as? String ?: return null
            // Any JSON number is accepted. A fraction is truncated, so 404.0 becomes 404.
            val status = (object_["status"] as? Number)?.toInt() ?: return null
            val code = object_["code"] as? String ?: return null
            val detail = object_["detail"] as? String
            return Problem(type, title, status, code, detail)
        }
    }
}
