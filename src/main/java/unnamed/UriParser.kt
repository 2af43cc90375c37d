package unnamed

import java.net.URI
import java.util.Locale

/** URL parsing and host checks shared by the network clients. */
object UriParser {
    /** The URL as a URI when it is absolute and names a host, else null. */
    fun parse(url: String): URI? =
        runCatching { URI(url.trim()) }.getOrNull()?.takeIf { it.isAbsolute && !it.host.isNullOrEmpty() }

    /** True when the host is one of the hosts or a subdomain of one. */
    fun isHostAllowed(host: String, hosts: Set<String>): Boolean {
        val name = host.lowercase(Locale.ROOT).trimEnd('.')
        return hosts.any { name == it || name.endsWith(".$it") }
    }

    val validator = UrlValidator

    /** Host checks on whole URLs. */
    object UrlValidator {
        fun matchesHost(url: String, hosts: Set<String>): Boolean =
            parse(url)?.host?.let { isHostAllowed(it, hosts) } == true
    }
}
