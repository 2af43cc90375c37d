/*
 * Picks a download route for a GitHub URL from the direct URL and a set of proxy routes. The
 * companion's buildCandidates checks and expands built-in and user route specs into deduplicated
 * candidates. select probes every candidate at once on the IO dispatcher and keeps the available
 * one with the lowest latency. Each probe sends a ranged HEAD and, only when that gives no
 * verdict, a ranged GET, then judges status, size and Content-Type by the kind of payload the path
 * implies. orderedCandidates puts the selected route first, then the other probed routes ranked by
 * availability and latency.
 */
package com.github.privavel.myhotpot.data.remote.github

import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import unnamed.UriParser
import unnamed.readBytesUpTo

class GitHubRouteSelector(
    private val httpClient: OkHttpClient,
    private val builtInRoutes: List<ProxyRouteSpec> = DEFAULT_PROXY_ROUTES
) {
    /**
     * Delegates to the companion with this instance's built-in routes; the result is empty when
     * the URL does not parse or fails isAllowedCanonicalUrl.
     */
    fun candidates(
        canonicalUrl: String,
        userRoutes: List<ProxyRouteSpec> = emptyList()
    ): List<GitHubRouteCandidate> = buildCandidates(canonicalUrl, builtInRoutes, userRoutes)

    suspend fun select(
        canonicalUrl: String,
        userRoutes: List<ProxyRouteSpec> = emptyList()
    ): RouteSelection = select(candidates(canonicalUrl, userRoutes))

    suspend fun orderedCandidates(
        canonicalUrl: String,
        userRoutes: List<ProxyRouteSpec> = emptyList()
    ): List<GitHubRouteCandidate> {
        val candidates = candidates(canonicalUrl, userRoutes)
        if (candidates.isEmpty()) return emptyList()
        // Probing happens once here, and both the winner and the ranking come from that one
        // RouteSelection.
        return orderCandidates(candidates, select(candidates))
    }

    private suspend fun select(candidates: List<GitHubRouteCandidate>): RouteSelection = coroutineScope {
        if (candidates.isEmpty()) return@coroutineScope RouteSelection(null, emptyList())
        // Only CancellationException escapes probe, so one failing route cannot cancel its
        // siblings; any other error becomes an unavailable result.
        val probes = candidates.map { async(Dispatchers.IO) { probe(it) } }.awaitAll()
        // A missing latency sorts as Long.MAX_VALUE. On equal latency the direct route wins, so
        // direct at 120 ms beats a proxy at 120 ms.
        val selected = probes
            .filter { it.available }
            .minWithOrNull(compareBy<RouteProbeResult> { it.latencyMs ?: Long.MAX_VALUE }.thenBy { if (it.candidate.direct) 0 else 1 })
        RouteSelection(selected?.candidate, probes)
    }

    private fun orderCandidates(candidates: List<GitHubRouteCandidate>, selection: RouteSelection): List<GitHubRouteCandidate> {
        val measured = selection.probes.sortedWith(
            compareBy<RouteProbeResult> { !it.available }
                .thenBy { it.latencyMs ?: Long.MAX_VALUE }
                .thenBy { if (it.candidate.direct) 0 else 1 },
        ).map { it.candidate }
        // distinctBy keeps the first copy of each URL. For example, selected B with probes ranked
        // B, A, C gives B, B, A, C, then the candidates, which reduces to B, A, C.
        return (selection.selected?.let(::listOf).orEmpty() + measured + candidates).distinctBy { it.url.toString() }
    }

    /**
     * Derived from httpClient, so it keeps that client's other settings but uses probe timeouts.
     * Redirects are off, so a 3xx reaches inspectHead's else branch and marks the route
     * unavailable.
     */
    private val probeClient: OkHttpClient = httpClient.newBuilder()
        .connectTimeout(PROBE_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(PROBE_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .writeTimeout(PROBE_WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .callTimeout(PROBE_CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    private suspend fun probe(candidate: GitHubRouteCandidate): RouteProbeResult = withContext(Dispatchers.IO) {
        val start = System.nanoTime()
        try {
            val head = Request.Builder().url(candidate.url).head().header("Range", "bytes=0-1023").build()
            // use closes the HEAD response, and a non-null verdict returns from withContext at
            // once, which skips the GET.
            probeClient.executeGitHubRequest(head).use { response ->
                inspectHead(candidate, response, start)?.let { return@withContext it }
            }
            // HEAD gave no verdict: fall back to a ranged GET.
            val get = Request.Builder().url(candidate.url).get().header("Range", "bytes=0-262143").build()
            probeClient.executeGitHubRequest(get).use { response -> inspectGet(candidate, response, start) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            RouteProbeResult(candidate, false, elapsedMs(start), null, "network_or_redirect")
        }
    }

    private fun inspectHead(
        candidate: GitHubRouteCandidate,
        response: Response,
        start: Long,
    ): RouteProbeResult? = when {
        // 405 and 501 mean HEAD is not supported, so null asks for the GET fallback. A 2xx with a
        // bad size or type also returns null and gets the same second check.
        response.code == 405 || response.code == 501 -> null
        response.code in 200..299 -> {
            val length = response.header("Content-Length")?.toLongOrNull() ?: -1L
            // For an APK an unknown length (-1) is accepted, otherwise the length must be between
            // 1 and MAX_APK_SIZE_BYTES. Other files need a known length no greater than
            // PROBE_MAX_BYTES, so a JSON reply without Content-Length moves on to the GET.
            val sizeOk = if (candidate.url.expectsApk()) length < 0 || length in 1L..GitHubPayloads.MAX_APK_SIZE_BYTES else length in 0L..PROBE_MAX_BYTES
            if (sizeOk && response.hasExpectedContentType(candidate.url)) RouteProbeResult(candidate, true, elapsedMs(start), response.code) else null
        }
        else -> RouteProbeResult(candidate, false, elapsedMs(start), response.code, "http_${response.code}")
    }

    /**
     * An unknown length (-1) never counts as too large. Only non-APK bodies are read, up to
     * PROBE_MAX_BYTES. If that read returns null while a body exists, the route is reported as
     * body_too_large.
     */
    private fun inspectGet(candidate: GitHubRouteCandidate, response: Response, start: Long): RouteProbeResult {
        val body = response.body
        val length = body?.contentLength() ?: -1L
        val isApk = candidate.url.expectsApk()
        val tooLarge = length > if (isApk) GitHubPayloads.MAX_APK_SIZE_BYTES else PROBE_MAX_BYTES
        val emptyApk = isApk && length == 0L
        val contentTypeOk = response.hasExpectedContentType(candidate.url)
        val bytes = if (!isApk && !tooLarge && body != null) body.source().readBytesUpTo(PROBE_MAX_BYTES) else null
        val metadataLooksInvalid = !isApk && bytes == null && body != null && !tooLarge
        val textOk = isApk || bytes != null
        val available = response.code in 200..299 && !tooLarge && !emptyApk && !metadataLooksInvalid && textOk && contentTypeOk
        // The first matching reason wins, so a 404 reports http_404 even when the Content-Type is
        // also wrong.
        val reason = when {
            response.code !in 200..299 -> "http_${response.code}"
            tooLarge || metadataLooksInvalid -> "body_too_large"
            emptyApk -> "empty_body"
            !contentTypeOk -> "unexpected_content_type"
            else -> null
        }
        return RouteProbeResult(candidate, available, elapsedMs(start), response.code, reason)
    }

    private fun Response.hasExpectedContentType(url: HttpUrl): Boolean {
        // Parameters are dropped and case is folded, so "Application/JSON; charset=utf-8" becomes
        // "application/json". A missing header fails the check.
        val type = header("Content-Type")?.substringBefore(';')?.trim()?.lowercase() ?: return false
        return when {
            url.expectsApk() -> type in ACCEPTED_APK_CONTENT_TYPES
            // A .json file may also come as text/plain; the release API needs a json type, as its
            // reader does. Other non-APK files need only a non-empty Content-Type.
            url.expectsJson() -> type == "application/json" || type == "text/json" || type.endsWith("+json") || type == "text/plain" && url.encodedPath.endsWith(".json", ignoreCase = true)
            else -> type.isNotEmpty()
        }
    }

    /**
     * Rounds nanoseconds to the nearest millisecond, so 1_499_999 ns gives 1 and 1_500_000 ns
     * gives 2.
     */
    private fun elapsedMs(start: Long): Long = ((System.nanoTime() - start) / 1_000_000.0).roundToLong()

    companion object {
        val GITHUB_CANONICAL_HOSTS = setOf("github.com", "api.github.com", "raw.githubusercontent.com")
        val GITHUB_ASSET_HOSTS = setOf("github.com")
        val GITHUB_DOWNLOAD_REDIRECT_HOSTS = setOf("objects.githubusercontent.com", "release-assets.githubusercontent.com")
        val GITHUB_PROXY_HOSTS = setOf("ghp.ci", "gh-proxy.com", "ghfast.top", "ghproxy.net")
        val ACCEPTED_APK_CONTENT_TYPES = setOf(
            "application/vnd.android.package-archive",
            "application/octet-stream",
            "binary/octet-stream",
            "application/x-android-package-archive"
        )

        val DEFAULT_PROXY_ROUTES = listOf(
            ProxyRouteSpec("ghp.ci", "https://ghp.ci/", ProxyTransform.Prefix),
            ProxyRouteSpec("gh-proxy", "https://gh-proxy.com/", ProxyTransform.Prefix),
            ProxyRouteSpec("ghfast", "https://ghfast.top/", ProxyTransform.Prefix),
            ProxyRouteSpec("ghproxy", "https://ghproxy.net/", ProxyTransform.Prefix),
        )

        fun buildCandidates(
            canonicalUrl: String,
            builtInRoutes: List<ProxyRouteSpec> = DEFAULT_PROXY_ROUTES,
            userRoutes: List<ProxyRouteSpec> = emptyList()
        ): List<GitHubRouteCandidate> {
            val canonical = canonicalUrl.trim().toHttpUrlOrNull() ?: return emptyList()
            if (!isAllowedCanonicalUrl(canonical)) return emptyList()
            return buildList {
                add(ProxyRouteSpec("direct", canonical.toString(), ProxyTransform.Direct))
                addAll(builtInRoutes)
                addAll(userRoutes)
            }.mapNotNull { route ->
                if (!isValidRouteName(route.name)) return@mapNotNull null
                val transform = if (route.transform == ProxyTransform.Direct) {
                    // A Direct spec survives only when it is named "direct" and its base parses to
                    // the same HttpUrl as the canonical URL. Any other Direct entry is dropped.
                    if (route.name.trim() == "direct" && route.baseUrl.trim().toHttpUrlOrNull() == canonical) route.transform else return@mapNotNull null
                } else if (route.isValidProxySpec()) route.transform else return@mapNotNull null
                val url = route.transform(canonical) ?: return@mapNotNull null
                // The built URL is checked again, because a transform can yield a host or port
                // that the spec check did not cover.
                if (!url.isSafeRouteUrl()) null
                else GitHubRouteCandidate(route.name.trim(), url, transform == ProxyTransform.Direct)
            }.distinctBy { it.url.toString() }
        }

        // The result's host decides the rule: a URL landing on a GitHub host must pass the
        // canonical checks, and any other URL must be on a listed proxy host over https on port
        // 443.
        private fun HttpUrl.isSafeRouteUrl(): Boolean = if (host in GITHUB_CANONICAL_HOSTS) isAllowedCanonicalUrl(this) else
            host in GITHUB_PROXY_HOSTS &&
                scheme == "https" &&
                port == 443 &&
                UriParser.validator.matchesHost(toString(), GITHUB_PROXY_HOSTS)

        // A proxy base must be https on port 443 on a listed proxy host, with no user info, query
        // or fragment.
        private fun ProxyRouteSpec.isValidProxySpec(): Boolean {
            if (!isValidRouteName(name.trim())) return false
            val base = baseUrl.trim().toHttpUrlOrNull() ?: return false
            return base.scheme == "https" &&
                base.port == 443 &&
                base.host in GITHUB_PROXY_HOSTS &&
                base.username.isEmpty() &&
                base.password.isEmpty() &&
                base.query == null &&
                base.fragment == null &&
                UriParser.validator.matchesHost(base.toString(), GITHUB_PROXY_HOSTS)
        }

        // A name is valid after trimming when it has 1 to MAX_ROUTE_NAME_LENGTH characters and no
        // control characters.
        private fun isValidRouteName(name: String): Boolean {
            val trimmed = name.trim()
            return trimmed.isNotEmpty() && trimmed.length <= MAX_ROUTE_NAME_LENGTH && trimmed.none { it.isISOControl() }
        }

        private fun ProxyRouteSpec.transform(url: HttpUrl): HttpUrl? {
            return when (transform) {
                ProxyTransform.Direct -> url
                ProxyTransform.Prefix -> {
                    // Trailing slashes are stripped and then one is added, so bases with and
                    // without a final slash give the same URL.
                    val prefix = baseUrl.trim().trimEnd('/')
                    if (prefix.isBlank()) null else "$prefix/$url".toHttpUrlOrNull()
                }
                ProxyTransform.ReplaceHost -> {
                    val base = baseUrl.trim().toHttpUrlOrNull() ?: return null
                    val basePath = base.encodedPath.trimEnd('/')
                    // For example, a base path "/gh/" becomes "/gh", and with a URL path
                    // "/o/r/x.apk" the result is "/gh/o/r/x.apk". The URL's query is carried over.
                    val path = if (basePath.isEmpty()) url.encodedPath else basePath + url.encodedPath
                    url.newBuilder()
                        .scheme(base.scheme)
                        .host(base.host)
                        .port(base.port)
                        .encodedPath(path)
                        .build()
                }
            }
        }

        // Stricter than isAllowedCanonicalUrl: only asset hosts qualify, and the whole encoded
        // path must match RELEASE_ASSET_PATH.
        fun isAllowedAssetUrl(url: HttpUrl): Boolean = url.scheme == "https" &&
            url.port == 443 &&
            url.host in GITHUB_ASSET_HOSTS &&
            url.username.isEmpty() &&
            url.password.isEmpty() &&
            url.query == null &&
            url.fragment == null &&
            RELEASE_ASSET_PATH.matches(url.encodedPath)

        fun isAllowedCanonicalUrl(url: HttpUrl): Boolean = url.scheme == "https" &&
            url.port == 443 &&
            url.host in GITHUB_CANONICAL_HOSTS &&
            url.username.isEmpty() &&
            url.password.isEmpty() &&
            url.query == null &&
            url.fragment == null

        private fun HttpUrl.expectsApk(): Boolean = encodedPath.endsWith(".apk", ignoreCase = true)

        // "/repos/o/r/releases/latest" expects JSON, while "/o/r/releases/download/v1/app.apk"
        // does not.
        private fun HttpUrl.expectsJson(): Boolean =
            encodedPath.endsWith(".json", ignoreCase = true) ||
                (encodedPath.contains("/releases/", ignoreCase = true) && !encodedPath.contains("/releases/download/", ignoreCase = true))
    }
}
