/*
 * Fetches the welcome configuration JSON from the route candidates given by GitHubRouteSelector.
 * If every route fails, it falls back to the copy cached in PreferencesStore, then to built-in
 * defaults. load tries the candidates in order. The first response that passes the status,
 * content-type, size and parse checks is saved, together with its license version and the route
 * name, and returned.
 */
package com.github.privavel.myhotpot.data.remote.github

import unnamed.PreferencesStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import unnamed.readBytesUpTo

class WelcomeConfigRepository(
    private val httpClient: OkHttpClient,
    private val routeSelector: GitHubRouteSelector,
    private val preferencesStore: PreferencesStore,
) {

    suspend fun cached(): WelcomeConfig? {
        return withContext(Dispatchers.IO) {
            preferencesStore.preferencesFlow.first().welcomeConfigJson
                ?.let(WelcomeConfigParser::parse)
        }
    }

    suspend fun load(): WelcomeConfig {
        return withContext(Dispatchers.IO) {
            // The cache is read before any request, so the fallback is the previously stored
            // config; it is used only if no route succeeds.
            val cachedConfig = cached()
            val candidates = routeSelector.orderedCandidates(
                GitHubEndpoints.REMOTE_CONFIG_URL,
            )
            for (candidate in candidates) {
                try {
                    val parsed = requestConfig(candidate)
                    preferencesStore.saveWelcomeConfig(parsed.rawJson, parsed.value.license.version)
                    // This runs only after parsing succeeded, so a route that returned bad data is
                    // never recorded.
                    preferencesStore.saveGitHubRoute(candidate.name)
                    return@withContext parsed.value
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    // try the next route
                }
            }
            // This also covers an empty candidate list; a missing cache yields the defaults, so
            // load never returns null.
            cachedConfig ?: WelcomeConfigDefaults.INSTANCE.fallback
        }
    }

    /**
     * Each rejection is thrown as an exception for load's loop to catch and move to the next
     * route.
     */
    private fun requestConfig(candidate: GitHubRouteCandidate): ParsedConfig {
        val request = Request.Builder()
            .url(candidate.url)
            .header("Accept", "application/json")
            .header("User-Agent", "myHotpot/0.3.6")
            .get()
            .build()

        httpClient.executeGitHubRequest(request).use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")

            val body = response.body ?: throw IOException("empty body")
            val contentType = response.header("Content-Type")
            if (!contentType.isConfigContentType()) throw IOException("unexpected content type")
            // An unknown length is -1 and passes this check; a declared 614400 bytes exceeds
            // 524288 and fails.
            if (body.contentLength() > MAX_CONFIG_BYTES) throw IOException("body too large")

            val source = body.source()
            // A null result counts as oversize, which bounds bodies whose length was undeclared or
            // understated.
            val bytes = source.readBytesUpTo(MAX_CONFIG_BYTES) ?: throw IOException("body too large")
            val rawJson = String(bytes, Charsets.UTF_8)
            return ParsedConfig(
                value = WelcomeConfigParser.parse(rawJson) ?: throw IOException("invalid config"),
                rawJson = rawJson,
            )
        }
    }

    private fun String?.isConfigContentType(): Boolean {
        // Parameters and case are dropped, so "Application/JSON; charset=utf-8" becomes
        // "application/json"; a missing header gives false.
        val mediaType = this?.substringBefore(';')?.trim()?.lowercase() ?: return false
        return mediaType == "application/json" ||
            mediaType == "text/json" ||
            mediaType.endsWith("+json") ||
            mediaType == "text/plain"
    }

    private data class ParsedConfig(
        val value: WelcomeConfig,
        val rawJson: String,
    )

    private companion object {
        /**
         * The 512 KiB limit is 524288 bytes.
         */
        const val MAX_CONFIG_BYTES = 512L * 1024L
    }
}
