package unnamed

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

/** Parses URLs without throwing and matches their hosts against allow-lists. */
object UriParser {
    /** The parsed URI, or null when the text is not a valid URI. */
    fun parse(url: String): URI? = try {
        URI(url)
    } catch (e: URISyntaxException) {
        null
    }

    /** Java callers' form of [parse]. */
    @JvmStatic
    fun parseUri(parser: UriParser, url: String): URI? = parser.parse(url)

    /** True when the host equals one of the hosts or is a subdomain of one, ignoring case. */
    fun isHostOrSubdomainOf(host: String?, hosts: Set<String>): Boolean {
        val normalized = host?.lowercase(Locale.ROOT)?.trimEnd('.') ?: return false
        return hosts.any { allowed ->
            val suffix = allowed.lowercase(Locale.ROOT)
            normalized == suffix || normalized.endsWith(".$suffix")
        }
    }

    /** True when the URL parses and its host passes [isHostOrSubdomainOf]. */
    fun matchesHosts(url: String, hosts: Set<String>): Boolean = isHostOrSubdomainOf(parse(url)?.host, hosts)
}
