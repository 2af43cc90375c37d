package unnamed

/** Matches a URL's host against a set of domains (each domain with its subdomains). */
object UrlHostMatcher {
    fun hostMatches(url: String, hosts: Set<String>): Boolean {
        val host = UriParser.parse(url)?.host ?: return false
        return hosts.any { UriParser.hostMatches(host, it) }
    }
}
