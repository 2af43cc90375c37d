/*
 * Builds and checks URLs for the two Huangguo sites, AI and video. Every URL builder first passes
 * its base through validatedHuangguoBase, which checks it against that site's host set. Each
 * builder then clamps or rejects its page, size, category or id arguments before joining the path.
 * generatedHuangguoAIMirrors makes extra AI mirror hosts that depend only on the seed. The
 * predicate functions sort arbitrary URLs by scheme and by host membership.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import java.security.MessageDigest
import unnamed.UriParser
import unnamed.UrlPathEncoder

const val HUANGGUO_AI_BASE_URL = "https://huangguoai.ai"
const val HUANGGUO_VIDEO_BASE_URL = "https://huangguo.video"

val HUANGGUO_AI_MIRRORS = listOf(
    "https://ttvoij.ediayikma.cc",
    "https://thu.ediayikma.cc",
    "https://pku.ediayikma.cc",
    "https://fdu.ediayikma.cc",
    "https://thu.agdkczeyx.cc",
)

val HUANGGUO_AI_HOSTS = setOf(
    "huangguoai.com",
    "ediayikma.cc",
    "agdkczeyx.cc",
)

val HUANGGUO_VIDEO_HOSTS = setOf(
    "huangguo.video",
    "cdn.huangguo.video",
)

val HUANGGUO_IMAGE_HOSTS = setOf(
    "huangguoai.com",
    "huangguo.video",
    "cdn.huangguo.video",
    "zzzznnn.lkkwip.cn",
    "lkkwip.cn",
    "pic.tuafjz.cn",
    "zdmhyg.cn",
    "tideember.cc",
    "xqjurgek.top",
    "d3rorc0p4i1kyz.cloudfront.net",
)

/**
 * Gives the same list for the same seed. It tries at most count * 4 ordinals, so it can return
 * fewer than count mirrors when labels repeat.
 */
fun generatedHuangguoAIMirrors(seed: String, count: Int): List<String> {
    if (count <= 0) return emptyList()
    val mirrors = ArrayList<String>(count)
    val seen = HashSet<String>()
    var ordinal = 0
    while (mirrors.size < count && ordinal < count * 4) {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$seed:$ordinal".toByteArray(Charsets.UTF_8))
        // SHA-256 yields 32 bytes, so hex is always 64 lowercase characters.
        val hex = digest.joinToString(separator = "") { byte ->
            (byte.toInt() and 0xff).toString(16).padStart(2, '0')
        }
        // Leading digits are stripped from the label; a too short result falls back to other hash characters.
        var label = hex.takeLast(6).trimStart('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        if (label.length < 4) {
            // Since hex is 64 characters long, dropping six and taking the last six gives the same
            // untrimmed tail. For example, "12345a" trims to "a" and falls back to "12345a".
            label = hex.drop(6).takeLast(6)
        }
        if (label.length > 6) {
            label = label.takeLast(6)
        }
        // A label that was already produced is skipped, but its ordinal still counts toward the
        // count * 4 limit.
        if (label.length >= 3 && seen.add(label)) {
            mirrors += "https://$label.ediayikma.cc"
        }
        ordinal++
    }
    return mirrors
}

const val HUANGGUO_BROWSER_USER_AGENT =
    "Mozilla/5.0 (iPhone; CPU iPhone OS 18_7 like Mac OS X) AppleWebKit/605.1.15 " +
        "(KHTML, like Gecko) Version/26.6 Mobile/15E148 Safari/604.1"

fun huangguoAiPageUrl(baseUrl: String, path: String, page: Int = 1): String {
    val base = validatedHuangguoBase(baseUrl, HUANGGUO_AI_HOSTS, "黄果 AI 基地址无效")
    val page = page.coerceAtLeast(1)
    // Pages below 1 become 1, so "/newest/" with page 0 gives "/newest/1/". "ranks/hot", "home"
    // and "ai-" paths ignore the page.
    val suffix = when (path.trim('/')) {
        "newest" -> "/newest/$page/"
        "recommend" -> "/recommend/$page/"
        "ranks/hot" -> "/ranks/hot/"
        "home" -> "/"
        else -> if (path.trim('/').startsWith("ai-")) {
            "/${path.trim('/')}/"
        } else {
            "/${path.trim('/')}/$page/"
        }
    }
    return "$base$suffix"
}

fun huangguoAiJsonUrl(baseUrl: String, categoryId: String, page: Int, size: Int = 24): String {
    // The length limit applies before slashes are trimmed.
    if (!categoryId.startsWith("ai-") || categoryId.length > 64) {
        throw IllegalArgumentException("黄果 AI 分类无效")
    }
    val base = validatedHuangguoBase(baseUrl, HUANGGUO_AI_HOSTS, "黄果 AI 基地址无效")
    val page = page.coerceAtLeast(1)
    // An out-of-range size is clamped, so 500 becomes 100 and 0 becomes 1.
    val size = size.coerceIn(1, 100)
    val encodedId = UrlPathEncoder.encode(categoryId.trim('/'))
    return "$base/api/videos/category/$encodedId?sort=hot&page=$page&size=$size"
}

fun huangguoAiDetailUrl(baseUrl: String, providerId: String): String {
    if (!HuangguoProviderIds.isAi(providerId)) {
        throw IllegalArgumentException("黄果 AI 剧集 ID 无效")
    }
    val base = validatedHuangguoBase(baseUrl, HUANGGUO_AI_HOSTS, "黄果 AI 基地址无效")
    val detailId = UrlPathEncoder.encode(providerId)
    return "$base/detail/$detailId/"
}

fun huangguoVideoCatalogUrl(baseUrl: String = HUANGGUO_VIDEO_BASE_URL, category: Int? = null): String {
    val base = validatedHuangguoBase(baseUrl, HUANGGUO_VIDEO_HOSTS, "黄果视频基地址无效")
    // A null category gives the unfiltered "/videos" URL.
    if (category != null && category !in 1..4) {
        throw IllegalArgumentException("黄果视频分类无效")
    }
    val query = category?.let { "?category=$it" }.orEmpty()
    return "$base/videos$query"
}

fun huangguoVideoDetailUrl(baseUrl: String = HUANGGUO_VIDEO_BASE_URL, providerId: String): String {
    // Surrounding whitespace and slashes are removed before the check, so " /abc/ " is tested and
    // used as "abc".
    val id = providerId.trim().trim('/')
    if (!HuangguoProviderIds.isVideo(id)) {
        throw IllegalArgumentException("黄果视频剧集 ID 无效")
    }
    val base = validatedHuangguoBase(baseUrl, HUANGGUO_VIDEO_HOSTS, "黄果视频基地址无效")
    return "$base/$id"
}

fun huangguoAuthority(url: String): String? = UriParser.parse(url)
    ?.let { "${it.scheme}://${it.authority}" }

fun isHuangguoImageUrl(url: String): Boolean = UriParser.parse(url)
    ?.scheme == "https" && UriParser.matchesAnyHost(url, HUANGGUO_IMAGE_HOSTS)

fun isHuangguoMediaUrl(url: String): Boolean = UriParser.parse(url)
    ?.scheme in setOf("http", "https") && UriParser.matchesAnyHost(url, emptySet())

fun isHuangguoProviderUrl(url: String): Boolean {
    val uri = UriParser.parse(url) ?: return false
    if (!UriParser.matchesAnyHost(url, emptySet())) return false
    // The host may match either site's host set or a host that HuangguoAIRoutes reports as known.
    return (HUANGGUO_AI_HOSTS + HUANGGUO_VIDEO_HOSTS).any { UriParser.hostMatches(uri.host, it) } ||
        HuangguoAIRoutes.isKnownHost(uri.host)
}

private fun validatedHuangguoBase(raw: String, allowedHosts: Set<String>, message: String): String {
    // Trailing slashes are removed, so callers can append paths that start with "/".
    val base = raw.trim().trimEnd('/')
    val uri = UriParser.parse(base)
    // Because && binds tighter than ||, the base is rejected when parsing fails, when its host is
    // in neither the allowed set nor the AI content hosts, when it is not https, or when it has a
    // query or fragment.
    if (uri == null || allowedHosts.none { UriParser.hostMatches(uri.host, it) }
        && !HuangguoAIRoutes.isContentHost(uri.host)
        || uri.scheme != "https"
        || uri.query != null
        || uri.fragment != null) {
        throw IllegalArgumentException(message)
    }
    return base
}
