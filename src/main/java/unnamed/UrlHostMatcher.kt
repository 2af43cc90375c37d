package unnamed

/** Matches a URL's host against a set of domains (each domain with its subdomains). */
object UrlHostMatcher {
    fun hostMatches(url: String, hosts: Set<String>): Boolean = UriParser.matchesHosts(url, hosts)
}
