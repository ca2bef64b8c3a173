/*
 * Runs the POST_NOTIFICATIONS prompt in its own activity and lets suspend callers wait until it
 * closes. show starts the activity and awaits a CompletableDeferred kept in pending, which
 * onDestroy completes and clears.
 */
package dev.seltabex.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred

/** Shows the system permission prompt. */
internal class PermissionRequestActivity : Activity() {
    companion object {
        private const val REQUEST_CODE = 3239
        private val pending =
            AtomicReference<CompletableDeferred<Unit>?>()

        suspend fun show(activity: Activity) {
            val waiter = CompletableDeferred<Unit>()
            // Only the first caller installs a waiter and starts the activity; concurrent callers
            // await that one, or return at once if it was already cleared.
            if (!pending.compareAndSet(null, waiter)) {
                pending.get()?.await()
                return
            }
            activity.startActivity(
                Intent(activity, PermissionRequestActivity::class.java)
            )
            waiter.await()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the activity was recreated and the prompt was already requested.
        if (savedInstanceState != null) return
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Finishing on any result leads to onDestroy, which releases the waiters.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing here releases waiters however the activity ends, even without a permissions
        // result; a recreation keeps them, as the new instance gets the result.
        if (!isChangingConfigurations) pending.getAndSet(null)?.complete(Unit)
    }
}
