/*
 * Checks how `Problem.from` decodes a problem body: which fields it needs, how it builds
 * `summary`, and which bodies give null.
 */
package dev.seltabex.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProblemTest {
    /**
     * Holds the shared fields without `status`, so each test adds its own status and detail.
     */
    private val fields = """"type":"about:blank","title":"Not Found","code":"device_unknown""""

    @Test
    fun decodesAProblemAndItsSummary() {
        val problem = Problem.from("""{$fields,"status":404,"detail":"No such device"}""")!!
        assertEquals("about:blank", problem.type)
        assertEquals("Not Found", problem.title)
        assertEquals(404, problem.status)
        // `summary` joins the code and the detail with ": ".
        assertEquals("device_unknown: No such device", problem.summary)
    }

    @Test
    fun detailIsOptionalAndAFractionalStatusIsTruncated() {
        // A status of 404.0 is accepted and truncated to 404.
        val problem = Problem.from("""{$fields,"status":404.0}""")!!
        assertEquals(404, problem.status)
        assertNull(problem.detail)
        // With no detail, `summary` is the code alone.
        assertEquals("device_unknown", problem.summary)
    }

    @Test
    fun bodiesThatAreNoProblemGiveNull() {
        assertNull(Problem.from("<html>Bad Gateway</html>"))
        // An array root gives null even when it holds a valid problem.
        assertNull(Problem.from("""[{$fields,"status":404}]"""))
        assertNull(Problem.from("""{$fields}"""))
        // A status given as a string is rejected rather than converted.
        assertNull(Problem.from("""{$fields,"status":"404"}"""))
    }
}
