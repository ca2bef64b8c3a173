package dev.seltabex.sdk

/** Conforms a value to a [TagValue]. */
fun tagOf(value: String): TagValue = TagValue.Text(value)

/** Conforms a value to a [TagValue]. */
fun tagOf(value: Long): TagValue = TagValue.Whole(value)

/** Conforms a value to a [TagValue]. */
fun tagOf(value: Int): TagValue = TagValue.Whole(value.toLong())

/** Conforms a value to a [TagValue]. */
fun tagOf(value: Double): TagValue = TagValue.Fractional(value)

/** Conforms a value to a [TagValue]. */
fun tagOf(value: Boolean): TagValue = TagValue.Flag(value)

/** A tag value: text, a whole or fractional number, or a flag. */
sealed class TagValue {
    /** A text value. */
    data class Text(val value: String) : TagValue()

    /** A whole number. */
    data class Whole(val value: Long) : TagValue()

    /** A fractional number. */
    data class Fractional(val value: Double) : TagValue()

    /** A flag. */
    data class Flag(val value: Boolean) : TagValue()
}
