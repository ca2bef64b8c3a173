/*
 * Checks which `TagValue` case `tagOf` picks for each kind of value.
 */
package dev.seltabex.sdk

import org.junit.Assert.assertEquals
import org.junit.Test

class PublicTypesTest {
    @Test
    fun tagOfWrapsEachKindOfValue() {
        assertEquals(TagValue.Text("gold"), tagOf("gold"))
        // 5,000,000,000 is outside Int range, so it is a Long literal, and it is kept whole.
        assertEquals(TagValue.Whole(5_000_000_000), tagOf(5_000_000_000))
        // An Int widens to the same Long case, so 7 gives Whole(7L).
        assertEquals(TagValue.Whole(7L), tagOf(7))
        assertEquals(TagValue.Fractional(2.5), tagOf(2.5))
        assertEquals(TagValue.Flag(true), tagOf(true))
    }
}
