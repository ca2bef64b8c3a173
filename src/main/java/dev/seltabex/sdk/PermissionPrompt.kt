/*
 * Keeps in private SharedPreferences whether the notification-permission prompt was shown, so it
 * is asked once: wasAsked reads the flag, false until markAsked stores true.
 */
package dev.seltabex.sdk

import android.content.Context
import android.content.SharedPreferences

/** The asked-once marker for the system notification-permission prompt. */
internal object PermissionPrompt {
    private const val ASKED = "permission_asked"

    fun wasAsked(context: Context): Boolean =
        preferences(context).getBoolean(ASKED, false)

    fun markAsked(context: Context) {
        preferences(context).edit().putBoolean(ASKED, true).apply()
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("dev.seltabex.sdk", Context.MODE_PRIVATE)
}
