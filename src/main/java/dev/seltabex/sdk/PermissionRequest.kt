package dev.seltabex.sdk

/** Shows the system permission prompt. */
internal fun interface PermissionRequest {
    /**
     * Returns no result, so the user's choice is not reported here.
     */
    suspend fun show()
}
