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
