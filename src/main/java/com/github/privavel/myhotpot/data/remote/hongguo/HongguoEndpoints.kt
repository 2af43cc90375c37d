/*
 * Builds request URLs for an app API, a website and a fallback service, and throws
 * IllegalArgumentException for anything outside their allow-lists. Each public builder passes its
 * base through validatedBase, then joins the path and query and parses the result again to recheck
 * the host. rankingUrl delegates to webUrl. commentPath only returns a path, and its prefix is
 * what lets appUrl accept it.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.HONGGUO_MAX_RANKING_PAGE
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.requireNumericProviderId
import unnamed.UriParser
import unnamed.Url

object HongguoEndpoints {
    fun appUrl(
        base: String = "https://api5-normal-sinfonlineb.fqnovel.com",
        path: String,
        query: String = "",
    ): String {
        // Only the three fixed paths, or a path starting with the comment prefix as commentPath
        // builds, are accepted; the path must bring its own leading slash, since none is added
        // here.
        val supportedPath = path in setOf(CATALOG, DETAIL, VIDEO_MODEL) || path.startsWith(COMMENT_LIST_PREFIX)
        if (!supportedPath) {
            throw IllegalArgumentException("未知红果 App 端点")
        }
        val normalizedBase = validatedBase(base, appHosts, "红果 App 基地址无效")
        // The query is appended as given, without encoding, and a blank query adds no "?".
        val url = if (query.isBlank()) normalizedBase + path else normalizedBase + path + "?" + query
        val parsed = UriParser.parse(url)
        // The ?. turns an unparseable URL into null, which is not in appHosts, so that case throws
        // too.
        if (parsed?.host !in appHosts) {
            throw IllegalArgumentException("红果 App 端点无效")
        }
        return url
    }

    /**
     * Trims the id and hands it to requireNumericProviderId before embedding it, so " 42 ", if
     * accepted, becomes /novel/commentapi/comment/list/42/v1/.
     */
    fun commentPath(providerId: String): String {
        val normalizedProviderId = providerId.trim()
        requireNumericProviderId(normalizedProviderId)
        return "$COMMENT_LIST_PREFIX$normalizedProviderId$COMMENT_LIST_SUFFIX"
    }

    fun webUrl(
        base: String = "https://hongguoduanju.com",
        path: String,
        query: String = "",
    ): String {
        // Unlike appUrl, any path is allowed here, and a missing leading slash is added: "detail"
        // becomes "/detail".
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        val normalizedBase = validatedBase(base, webHosts, "红果网页基地址无效")
        val url = if (query.isBlank()) normalizedBase + normalizedPath else normalizedBase + normalizedPath + "?" + query
        val parsed = UriParser.parse(url)
        // This final check also accepts subdomains of the web hosts, although validatedBase has
        // already required an exact host.
        if (parsed == null || !UriParser.isHostOrSubdomainOf(parsed.host, webHosts)) {
            throw IllegalArgumentException("红果网页端点无效")
        }
        return url
    }

    fun rankingUrl(
        rankingPath: String,
        page: Int = 1,
        base: String = "https://hongguoduanju.com",
    ): String {
        val knownPath = rankingPath in HONGGUO_RANKING_PATHS
        val validPage = page in 1..HONGGUO_MAX_RANKING_PAGE
        if (!knownPath || !validPage) {
            // When both checks fail, the list message is shown, because takeIf falls back to the
            // page text only for a known path; a known path with page 0 reports the page.
            throw IllegalArgumentException("红果榜单${"无效".takeIf { !knownPath } ?: "页码无效"}")
        }
        return webUrl(base, "$WEB_RANK_PREFIX$rankingPath", "page=$page")
    }

    fun fallbackUrl(
        id: String,
        base: String = "https://fallback.example/api/hongguo/play",
    ): String {
        val separator = if (base.contains("?")) "&" else "?"
        val builtBase = validatedBase(base, fallbackHosts, "红果备用地址无效")
        // The id goes through Url.encodeQueryComponent before it is appended as the id parameter.
        val url = "$builtBase$separator" + "id=${Url.encodeQueryComponent(id)}"
        val parsed = UriParser.parse(url)
        if (parsed?.host !in fallbackHosts) {
            throw IllegalArgumentException("红果备用端点无效")
        }
        return url
    }

    private fun validatedBase(base: String, hosts: Set<String>, message: String): String {
        // Trims whitespace and trailing slashes, so a base ending in "/" does not double the slash
        // when a path is joined.
        val normalizedBase = base.trim().trimEnd('/')
        val parsed = UriParser.parse(normalizedBase)
        // Requires https, a host exactly in the given set with no subdomains, and no query or
        // fragment, so a path can be appended directly.
        val valid = parsed != null && parsed.scheme == "https" && parsed.host in hosts && parsed.query == null && parsed.fragment == null
        if (!valid) {
            throw IllegalArgumentException(message)
        }
        return normalizedBase
    }

    const val COMMENT_LIST_PREFIX = "/novel/commentapi/comment/list/"
    const val COMMENT_LIST_SUFFIX = "/v1/"
    const val CATALOG = "/reading/distribution/category/landpage/v/"
    const val DETAIL = "/novel/player/video_detail/v1/"
    const val VIDEO_MODEL = "/novel/player/video_model/v1/"

    const val WEB_DETAIL = "/detail"
    const val WEB_SEARCH_PREFIX = "/search/"
    const val WEB_PLAYER_PREFIX = "/player/"
    const val WEB_SUGGESTION = "/incent_resource/suggestion"
    const val WEB_RANK_PREFIX = "/rank/"
    const val SUGGESTION_APP_ID = "8662"
    const val SUGGESTION_SEARCH_COUNT = 50
    const val SUGGESTION_DISPLAY_COUNT = 10

    /**
     * These exact host sets are what validatedBase checks.
     */
    val appHosts = setOf("api5-normal-sinfonlineb.fqnovel.com")
    val webHosts = setOf("hongguoduanju.com", "www.hongguoduanju.com")
    private val fallbackHosts = setOf("fallback.example")
    /**
     * Unlike the host sets above, these entries are bare domains rather than full hosts.
     */
    val mediaHostSuffixes = setOf(
        "byteimg.com", "bytecdn.cn", "ibytedtos.com", "snssdk.com",
        "fqnovel.com", "fqnovelpic.com", "ixigua.com", "douyinvod.com",
    )
}
