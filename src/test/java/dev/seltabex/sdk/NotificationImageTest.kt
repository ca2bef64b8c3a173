/*
 * Tests `NotificationImage` against a local HTTPS MockWebServer under Robolectric, using native
 * graphics so that bitmaps really decode. The server hands out its queued responses one per
 * request, in order, so each test queues exactly what the client should meet, redirects first.
 */
package dev.seltabex.sdk

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationImageTest {
    private val server = MockWebServer()
    /**
     * Builds a 5000×100 PNG; the tests expect it back at 1250×25, which is both sides divided by
     * 4.
     */
    private val wide = ByteArrayOutputStream().also {
        Bitmap.createBitmap(5000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Before
    fun startHttpsServer() {
        // The certificate names localhost so that it matches the host that `url` builds.
        val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val certificates = HandshakeCertificates.Builder()
            .heldCertificate(held)
            .addTrustedCertificate(held.certificate)
            .build()
        // Installs the trusting factory as the process-wide default for HttpsURLConnection, so
        // connections that use that default accept this self-signed server.
        HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory())
        server.useHttps(certificates.sslSocketFactory())
        server.start()
    }

    @After
    fun stopServer() = server.close()

    private fun url(path: String) = "https://localhost:${server.port}$path"

    private fun image(code: Int = 200, body: ByteArray = wide) =
        MockResponse.Builder().code(code).body(Buffer().write(body)).build()

    private fun redirect(location: String) =
        MockResponse.Builder().code(302).setHeader("Location", location).build()

    @Test
    fun fetchDownloadsAnImageSampledDownToFit() {
        server.enqueue(image())
        val bitmap = runBlocking { NotificationImage.fetch(url("/wide.png")) }!!
        assertEquals(1250, bitmap.width)
        assertEquals(25, bitmap.height)
    }

    @Test
    fun followsThreeRedirectsResolvingRelativeOnesButNotAFourth() {
        // The relative "next" is resolved against /a/first to /a/next; after three hops the image
        // is served and decodes at 1250 wide.
        repeat(3) { server.enqueue(redirect("next")) }
        server.enqueue(image())
        assertEquals(1250, runBlocking { NotificationImage.download(url("/a/first")) }!!.width)

        // With four redirects queued, the image is never reached and the download gives null.
        repeat(4) { server.enqueue(redirect(url("/next"))) }
        server.enqueue(image())
        assertNull(runBlocking { NotificationImage.download(url("/first")) })
    }

    @Test
    fun givesNullForPlainHttpErrorsOversizeAndBytesThatAreNoImage() {
        // A redirect to plain http must end in null rather than be followed.
        server.enqueue(redirect("http://localhost:${server.port}/plain"))
        server.enqueue(image(code = 404))
        // A body one byte over 10 MiB, expected to count as oversize.
        server.enqueue(image(body = ByteArray(10 * 1024 * 1024 + 1)))
        server.enqueue(image(body = "no image".toByteArray()))
        // Each call uses one queued response, so the four calls meet the four failure cases in the
        // order they were queued.
        repeat(4) { assertNull(runBlocking { NotificationImage.download(url("/image")) }) }
    }
}
