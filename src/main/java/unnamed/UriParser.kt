package unnamed

import java.net.URI
import java.util.Locale

/** Parses URLs without throwing and matches their hosts against allow-lists. */
object UriParser {
    private val privateSuffixes = listOf("localhost", "local", "internal", "lan", "home.arpa")

    /** An absolute http(s) URL with a host, or null. */
    fun parse(url: String): URI? = runCatching { URI(url.trim()) }.getOrNull()
        ?.takeIf { it.scheme?.lowercase() in UriSchemes.DEFAULT.schemes && !it.host.isNullOrEmpty() }

    /** True when the URL parses with one of the schemes and names a host. */
    fun isValidUrl(value: String, schemes: UriSchemes): Boolean {
        val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return false
        return uri.scheme?.lowercase() in schemes.schemes && !uri.host.isNullOrEmpty()
    }

    /** True when the host equals one of the hosts or is a subdomain of one, ignoring case. */
    fun isHostOrSubdomainOf(host: String?, hosts: Set<String>): Boolean = hosts.any { hostMatches(host, it) }

    fun isHostAllowed(host: String, hosts: Set<String>): Boolean = isHostOrSubdomainOf(host, hosts)

    /** True when the URL parses and its host passes [isHostOrSubdomainOf]. */
    fun matchesHosts(url: String, hosts: Set<String>): Boolean = isHostOrSubdomainOf(parse(url)?.host, hosts)

    val validator = UrlValidator

    /** Host checks on whole URLs. */
    object UrlValidator {
        fun matchesHost(url: String, hosts: Set<String>): Boolean = matchesHosts(url, hosts)
    }

    /**
     * True for an http(s) URL on a public host name (no IP literal, no local name) that matches one
     * of [hosts]; an empty set puts no limit on the host.
     */
    fun matchesAnyHost(url: String, hosts: Set<String>): Boolean {
        val uri = parse(url) ?: return false
        val host = uri.host?.lowercase(Locale.ROOT)?.trimEnd('.') ?: return false
        if (!isPublicHost(host)) return false
        return hosts.isEmpty() || hosts.any { hostMatches(host, it) }
    }

    /** True when [host] is [domain] or one of its subdomains, ignoring case. */
    fun hostMatches(host: String?, domain: String): Boolean {
        val name = host?.lowercase(Locale.ROOT)?.trimEnd('.') ?: return false
        val suffix = domain.lowercase(Locale.ROOT).trim('.')
        return suffix.isNotEmpty() && (name == suffix || name.endsWith(".$suffix"))
    }

    // Two labels at least, a top-level label that is not all digits (rules out IPv4) and no ':'
    // (IPv6 literals).
    private fun isPublicHost(host: String): Boolean =
        '.' in host && ':' !in host && host.substringAfterLast('.').any { !it.isDigit() } &&
            privateSuffixes.none { hostMatches(host, it) }
}
