package unnamed

import java.net.URI

object UriParser {
    /** An absolute http(s) URL with a host, or null. */
    fun parse(value: String): URI? = runCatching { URI(value.trim()) }.getOrNull()
        ?.takeIf { it.scheme?.lowercase() in UriSchemes.DEFAULT.schemes && !it.host.isNullOrEmpty() }

    fun isValidUrl(value: String, schemes: UriSchemes): Boolean {
        val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return false
        return uri.scheme?.lowercase() in schemes.schemes && !uri.host.isNullOrEmpty()
    }
}
