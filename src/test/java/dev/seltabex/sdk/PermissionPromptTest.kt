/*
 * Checks that `PermissionPrompt` stores its asked flag in the SDK's private SharedPreferences.
 */
package dev.seltabex.sdk

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionPromptTest {
    @Test
    fun markAskedIsRememberedInTheSdkPreferences() {
        val context = RuntimeEnvironment.getApplication()
        // Each Robolectric test gets a fresh application with empty preferences, so the flag
        // starts unset.
        assertFalse(PermissionPrompt.wasAsked(context))
        PermissionPrompt.markAsked(context)
        assertTrue(PermissionPrompt.wasAsked(context))
        // Exactly one entry in that preferences file means `markAsked` writes a single key and
        // nothing else.
        assertEquals(1, context.getSharedPreferences("dev.seltabex.sdk", Context.MODE_PRIVATE).all.size)
    }
}
