package unnamed

import kotlin.text.Regex

/**
 * Checks request headers before they are sent: a header whose name is not a plain token or whose
 * value is empty or carries a line break or NUL is dropped, so text taken from a page can't add
 * headers of its own.
 */
object RequestHeaderPolicy {
    private val namePattern = Regex("[A-Za-z0-9-]+")

    /** The headers that passed, in the order given, as (name, value) pairs. */
    class SanitizedHeaders(val values: List<Pair<String, String>>)

    fun sanitize(headers: Map<String, String>): SanitizedHeaders = SanitizedHeaders(
        headers.filter { (name, value) ->
            namePattern.matches(name) && value.isNotBlank() && value.none { it == '\r' || it == '\n' || it == '\u0000' }
        }.toList(),
    )
}
