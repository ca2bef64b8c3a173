/*
 * A command-line sample that prints a problem's summary and a few tags.
 */
package example

import dev.seltabex.sdk.Problem
import dev.seltabex.sdk.tagOf

/** Decodes the problem body given as its arguments, as an app would, and prints a few tags. */
fun main(args: Array<String>) {
    // Joining with spaces rebuilds a body that the shell split into separate words.
    val body = args.joinToString(" ")
    // When the body is not a problem, `from` gives null and the raw body is printed instead.
    println(Problem.from(body)?.summary ?: "Not a problem response: $body")
    println(listOf(tagOf("gold"), tagOf(3), tagOf(2.5), tagOf(true)))
}
