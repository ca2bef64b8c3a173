/*
 * Fetches an image over HTTPS and decodes it into a downsampled Bitmap, returning null on any
 * failure, timeout or oversized body. download runs the blocking network and decode work on its
 * own single-thread executor, bridged into a suspend call by suspendCancellableCoroutine and
 * bounded by withTimeoutOrNull. The open connection is shared through an AtomicReference so the
 * cancellation handler can disconnect it from another thread. fetch holds the function used to get
 * images and defaults to download, so it can be swapped.
 */
package dev.seltabex.sdk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.io.use
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** Downloads a notification image for the shade, reading at most 10 MB of it. */
internal object NotificationImage {
    /**
     * The cap applies both to a declared Content-Length and to the bytes actually read.
     */
    private const val MAX_BYTES = 10 * 1024 * 1024
    /**
     * Volatile so a replacement assigned on one thread is seen by callers on others.
     */
    @Volatile
    var fetch: suspend (String) -> Bitmap? = ::download

    @Suppress("ReturnCount")
    suspend fun download(source: String): Bitmap? {
        // One 10-second budget covers every redirect, the body and the decode; on expiry the
        // coroutine is cancelled, which runs invokeOnCancellation, and the result is null.
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { continuation ->
                val executor = Executors.newSingleThreadExecutor()
                // Holds the latest connection so cancellation can disconnect it and unblock a read
                // in progress.
                val connection = AtomicReference<HttpURLConnection?>()
                val task = executor.submit(Runnable {
                    val bytes = runCatching {
                        var url = URL(source)
                        var redirects = 0
                        // Only https is followed; a non-https source or redirect ends the loop and
                        // yields null.
                        while (continuation.isActive && url.protocol == "https") {
                            val next = url.openConnection() as HttpURLConnection
                            connection.set(next)
                            // If cancellation ran before set, it disconnected an older connection
                            // or none, so this one is dropped here.
                            if (!continuation.isActive) {
                                next.disconnect()
                                break
                            }
                            next.connectTimeout = 10_000
                            next.readTimeout = 10_000
                            // Redirects are handled by hand so each hop is counted and checked for
                            // https.
                            next.instanceFollowRedirects = false
                            try {
                                val status = next.responseCode
                                if (status in 300..399) {
                                    // A fourth 3xx response gives null.
                                    if (++redirects > 3) return@runCatching null
                                    val location = next.getHeaderField("Location")
                                        ?: return@runCatching null
                                    // Resolving against the current URL lets relative Location
                                    // values work.
                                    url = URL(url, location)
                                    continue
                                }
                                // contentLengthLong is -1 when unknown, so only a declared
                                // oversize rejects here; the read loop enforces the cap otherwise.
                                if (status !in 200..299 || next.contentLengthLong > MAX_BYTES) {
                                    return@runCatching null
                                }
                                return@runCatching next.inputStream.use { input ->
                                    val output = ByteArrayOutputStream()
                                    val chunk = ByteArray(DEFAULT_BUFFER_SIZE)
                                    while (output.size() <= MAX_BYTES && continuation.isActive) {
                                        val read = input.read(
                                            chunk,
                                            0,
                                            minOf(chunk.size, MAX_BYTES + 1 - output.size())
                                        )
                                        if (read < 0) break
                                        output.write(chunk, 0, read)
                                    }
                                    output.toByteArray().takeIf { it.size <= MAX_BYTES }
                                }
                            } finally {
                                next.disconnect()
                            }
                        }
                        null
                    }.getOrNull()
                    val image = bytes?.let { payload ->
                        runCatching {
                            // The bounds pass reads only dimensions; data that is not an image
                            // leaves them non-positive, giving null.
                            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                            BitmapFactory.decodeByteArray(payload, 0, payload.size, bounds)
                            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                                null
                            } else {
                                var sampleSize = 1
                                // Doubles until the longer side fits 2048: for 5000x3000, 5000 and
                                // then 2500 exceed it, so sampleSize is 4 and the bitmap is about
                                // 1250x750.
                                while (max(bounds.outWidth, bounds.outHeight) / sampleSize > 2_048) {
                                    sampleSize *= 2
                                }
                                BitmapFactory.decodeByteArray(
                                    payload,
                                    0,
                                    payload.size,
                                    BitmapFactory.Options().apply { inSampleSize = sampleSize }
                                )
                            }
                        }.getOrNull()
                    }
                    // After cancellation or timeout the decoded result is dropped.
                    if (continuation.isActive) continuation.resume(image)
                    // Each call owns its executor, so shutting it down lets its thread end after
                    // this task.
                    executor.shutdown()
                })
                // Disconnecting unblocks network I/O, and cancel(true) interrupts the worker
                // thread.
                continuation.invokeOnCancellation {
                    connection.get()?.disconnect()
                    task.cancel(true)
                    executor.shutdownNow()
                }
            }
        }
    }
}
