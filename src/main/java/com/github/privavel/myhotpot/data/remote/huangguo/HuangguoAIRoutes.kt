/*
 * Tracks which hosts serve content, using a fixed content-host set plus hosts discovered by
 * scanning navigation HTML. parseRoutes extracts data-url and href links, filters them through
 * routeOf and records each accepted host via remember. When any route is found, it replaces the
 * shared origin list that routes and contentBase read. Discovered hosts, origins and the
 * navigation-read flag are guarded by one lock. Newly remembered hosts are also appended to
 * HostLabelIndex.hosts under that object's monitor, and resetForTest clears the shared state.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import unnamed.HostLabelIndex
import unnamed.UriParser

internal object HuangguoAIRoutes {
    const val NAVIGATION_URL = "https://huangguoai.ai"

    data class Route(val origin: String, val host: String)

    val contentHosts: Set<String> = setOf(
        "rurhvbhx.cc",
        "kmexvuoz.cc",
        "hwqlgzvsk.cc",
        "ediayikma.cc",
        "agdkczeyx.cc",
    )
    val navigationHosts = setOf("huangguoai.ai", "huangguoai.pages.dev", "huangguoai.gitlab.io")
    val deprecatedHosts = setOf("huangguoai.com", "huangguo9.com")
    val excludedHosts = setOf(
        "t.me",
        "x.com",
        "twitter.com",
        "yandex.ru",
        "googletagmanager.com",
        "google-analytics.com",
        "google.com",
        "gstatic.com",
        "cloudflare.com",
    )
    private val dataUrlPattern = Regex(
        """(?is)data-url\s*=\s*["'](https?://[^"'\s]+)["']"""
    )
    private val hrefPattern = Regex("""(?is)href\s*=\s*["'](https?://[^"'\s]+)["']""")
    private val publicHostPattern = Regex(
        """^(?!localhost$|.*[.](?:localhost|local|internal|lan|home[.]arpa)$)[a-z0-9](?:[a-z0-9-]*[a-z0-9])?(?:[.][a-z0-9](?:[a-z0-9-]*[a-z0-9])?)+$""",
        RegexOption.IGNORE_CASE,
    )
    private val lock = Any()
    private val discoveredHosts = linkedSetOf<String>()
    private var discoveredOrigins: List<String> = emptyList()
    private var navigationRead = false

    /**
     * Null until parseRoutes has recorded at least one origin.
     */
    fun contentBase(): String? = routes().firstOrNull()

    private fun isNavigationHost(host: String): Boolean =
        navigationHosts.any { UriParser.hostMatches(host, it) }

    /**
     * The host is trimmed of spaces and dots and lowercased before matching against the content,
     * navigation and deprecated sets. For example, ' Huangguoai.AI. ' normalizes to huangguoai.ai.
     */
    fun isKnownHost(host: String): Boolean {
        val normalized = normalizeHost(host)
        return isContentHost(normalized) || isNavigationHost(normalized) ||
            deprecatedHosts.any { UriParser.hostMatches(normalized, it) }
    }

    /**
     * Blank input is rejected before any matching. Fixed content hosts go through hostMatches,
     * while discovered hosts need an exact normalized match.
     */
    fun isContentHost(host: String): Boolean {
        val normalized = normalizeHost(host)
        return normalized.isNotBlank() &&
            (contentHosts.any { UriParser.hostMatches(normalized, it) } || synchronized(lock) { normalized in discoveredHosts })
    }

    fun parseRoutes(html: String): List<String> {
        val routes = mutableListOf<String>()
        val seen = hashSetOf<String>()
        fun record(route: Route?) {
            if (route == null) return
            remember(route.host)
            // seen keeps each origin only once, but remember still runs for every accepted route.
            if (seen.add(route.origin)) routes += route.origin
        }
        // data-url links accept any public host that is not a navigation, deprecated or excluded
        // host. The href links below must also match a fixed content host, and data-url origins
        // come first in the result.
        dataUrlPattern.findAll(html).forEach { match ->
            record(routeOf(match.groupValues[1], requireExactContent = false))
        }
        hrefPattern.findAll(html).forEach { match ->
            record(routeOf(match.groupValues[1], requireExactContent = true))
        }
        // An empty scan leaves the previous origins in place.
        if (routes.isNotEmpty()) {
            synchronized(lock) { discoveredOrigins = routes.toList() }
        }
        return routes
    }

    fun routes(): List<String> = synchronized(lock) { discoveredOrigins }

    fun shouldReadNavigation(): Boolean =
        synchronized(lock) { !navigationRead }

    fun markNavigationRead() {
        synchronized(lock) { navigationRead = true }
    }

    fun remember(host: String) {
        val normalized = normalizeHost(host)
        if (normalized.isBlank() || !normalized.isPublicHost()) {
            return
        }
        // Only a first-time add updates HostLabelIndex, so repeated hosts are not appended there
        // again.
        val added = synchronized(lock) { discoveredHosts.add(normalized) }
        if (added) {
            val labels = listOf(normalized)
                .map { it.trim().trim('.').lowercase() }
                .filter { it.isNotEmpty() }
            if (labels.isEmpty()) return
            synchronized(HostLabelIndex) {
                HostLabelIndex.hosts = HostLabelIndex.hosts + labels
            }
        }
    }

    internal fun resetForTest() {
        synchronized(lock) {
            discoveredHosts.clear()
            discoveredOrigins = emptyList()
            navigationRead = false
        }
    }

    private fun routeOf(url: String, requireExactContent: Boolean): Route? {
        val uri = UriParser.parse(url.trim()) ?: return null
        uri.host?.takeIf { it.isNotBlank() } ?: return null
        val normalizedHost = normalizeHost(uri.host)
        if (
            !normalizedHost.isPublicHost() ||
            isNavigationHost(normalizedHost) ||
            deprecatedHosts.any { UriParser.hostMatches(normalizedHost, it) } ||
            excludedHosts.any { UriParser.hostMatches(normalizedHost, it) } ||
            (requireExactContent && !contentHosts.any { UriParser.hostMatches(normalizedHost, it) })
        ) {
            return null
        }
        // The origin is built from the parsed scheme and authority, while the host is the
        // normalized form.
        return Route("${uri.scheme}://${uri.authority}", normalizedHost)
    }

    /**
     * Null becomes empty, so callers treat it as blank.
     */
    private fun normalizeHost(host: String?): String =
        host?.trim()?.trim('.')?.lowercase().orEmpty()

    // A public host must not end in an all-numeric label (rules out IPv4 addresses)
    private fun String.isPublicHost(): Boolean {
        if (isBlank() || !publicHostPattern.matches(this)) return false
        val topLevel = substringAfterLast('.', this)
        return topLevel.any { it !in '0'..'9' }
    }
}
