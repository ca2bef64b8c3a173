/*
 * Tests `PermissionRequestActivity.show` under Robolectric. Callers that overlap share one prompt
 * activity, and every caller stays suspended until that activity is destroyed, not merely
 * finishing, even across recreation. UNDISPATCHED launches run `show` up to its first suspension
 * at once, so the activity is started before the assertions that follow on runBlocking's single
 * thread.
 */
package dev.seltabex.sdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestActivityTest {
    private val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun showAsksOnceAndReleasesEveryCallerWhenThePromptEnds() = runBlocking {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = launch(start = CoroutineStart.UNDISPATCHED) { PermissionRequestActivity.show(host) }
        val second = launch(start = CoroutineStart.UNDISPATCHED) { PermissionRequestActivity.show(host) }
        val started = shadowOf(host).nextStartedActivity
        assertEquals(PermissionRequestActivity::class.java.name, started.component?.className)
        // The second caller joined the first prompt instead of starting another.
        assertNull(shadowOf(host).nextStartedActivity)

        val prompt = Robolectric.buildActivity(PermissionRequestActivity::class.java, started).setup()
        assertArrayEquals(permissions, shadowOf(prompt.get()).lastRequestedPermission.requestedPermissions)
        prompt.get().onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(prompt.get().isFinishing)
        // Denying finishes the prompt, but the callers must still wait for it to be destroyed.
        assertFalse(first.isCompleted || second.isCompleted)

        prompt.pause().stop().destroy()
        // The timeout makes a caller that is never released fail the test instead of hanging it.
        withTimeout(5_000) { first.join(); second.join() }
    }

    @Test
    fun recreatingThePromptKeepsItsCallerWaiting() = runBlocking {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = launch(start = CoroutineStart.UNDISPATCHED) { PermissionRequestActivity.show(host) }
        val prompt = Robolectric.buildActivity(PermissionRequestActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().recreate()
        val second = launch(start = CoroutineStart.UNDISPATCHED) { PermissionRequestActivity.show(host) }
        // Drains every remaining started intent; the first one was already taken above, so any
        // prompt here would come from the second `show`.
        val started = generateSequence { shadowOf(host).nextStartedActivity }.map { it.component?.className }
        assertFalse(PermissionRequestActivity::class.java.name in started.toList())

        prompt.get().onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        prompt.pause().stop().destroy()
        withTimeout(5_000) { first.join(); second.join() }
    }

    @Test
    fun recreatedPromptAsksNothing() {
        // A non-null Bundle makes this look like a restored instance, which must not ask again.
        val prompt = Robolectric.buildActivity(PermissionRequestActivity::class.java).create(Bundle()).get()
        assertNull(shadowOf(prompt).lastRequestedPermission)
    }
}
