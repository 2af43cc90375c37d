/*
 * Turns one page of a Hongguo ranking board, taken from server-rendered HTML, into a
 * HongguoRankingPage. parseHongguoRanking finds the router loader keyed "rank_<path>/page" through
 * HongguoWebParser and checks it against the board and page. It then takes the content object from
 * the loader itself or, when that is empty, from a mergeLoaderData script tag, and last from a
 * router-data "r" script tag. Pagination and every rank item are checked strictly, and any
 * mismatch throws HongguoRankingPayloadException. rankingDrama maps each item to a Drama; script
 * tags and their attributes are read with two regexes and a small entity decoder.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.isHongguoImageUrl
import unnamed.JsonAccess
import unnamed.array
import unnamed.bool
import unnamed.element
import unnamed.int
import unnamed.obj
import unnamed.parseJsonObject
import unnamed.string
import unnamed.strings
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Size cap of 20 * 1024 * 1024 = 20,971,520 characters, passed to parseJsonObject when the
 * mergeLoaderData payload string is parsed.
 */
private const val MAX_RANKING_HTML_CHARS = 20 * 1024 * 1024
/**
 * Upper bound both for the requested page and for the totalPages the payload reports.
 */
private const val MAX_RANKING_PAGES = 500
/**
 * Sets the rank window of each page: page 3 must hold ranks 41 through 60.
 */
private const val RANKING_PAGE_SIZE = 20
val HONGGUO_RANKING_BOARDS = listOf(
    HongguoRankingBoard("hongguo-hot", "hot-drama", "总热播榜", "hongguo"),
    HongguoRankingBoard("hongguo-real", "hot-real-drama", "真人剧榜", "real"),
    HongguoRankingBoard("hongguo-comic", "hot-comic-drama", "漫剧榜", "comic"),
    HongguoRankingBoard("hongguo-ai", "hot-ai-drama", "AI剧榜", "ai"),
)
/**
 * Throws instead of returning partial data, so a result always passed every check below.
 */
fun parseHongguoRanking(html: String, board: HongguoRankingBoard, page: Int): HongguoRankingPage {
    if (page !in 1..MAX_RANKING_PAGES) throw rankingPayloadException()
    val loaderKey = "rank_${board.path}/page"
    val router = HongguoWebParser.parseRouterData(html) ?: throw rankingPayloadException()
    val loader = HongguoWebParser.findLoader(router, loaderKey) ?: throw rankingPayloadException()
    // Both values are compared as strings, so a loader for another board or page is rejected even
    // if its content looks valid.
    if (loader.string("rankKey") != board.upstreamKey || loader.string("pageNum") != page.toString()) {
        throw rankingPayloadException()
    }
    // The content may be inline in the loader, or moved into a separate script tag.
    val directContent = loader.obj("content")
    // An empty inline object counts as absent and sends the lookup on to the script tags.
    val content = if (directContent != null && !directContent.isEmpty()) {
        loader.obj("content") ?: throw rankingPayloadException()
    } else {
        val merged = parseMergeLoaderData(html, loaderKey)
        when {
            // A matching merge tag without usable content gets its own exception type, separate
            // from a format change.
            merged.found -> merged.content ?: throw rankingStrippedException()
            else -> parseRouterDataFunction(html, loaderKey) ?: throw rankingPayloadException()
        }
    }
        if (content.bool("isSuccess") != true) throw rankingPayloadException()
        val items = content.array("rankList") ?: throw rankingPayloadException()
        val pagination = content.obj("pagination") ?: throw rankingPayloadException()
        val actualPage = pagination.int("pageNum") ?: throw rankingPayloadException()
        val totalPages = pagination.int("totalPages") ?: throw rankingPayloadException()
        // Example: a request for page 3 is rejected when totalPages is 2, or when pagination says
        // pageNum 2.
        if (actualPage != page || page > totalPages || totalPages > MAX_RANKING_PAGES) throw rankingPayloadException()
        val seenIds = HashSet<String>()
        // Starts at the last rank of the previous page, so on page 3 the first rank must be above
        // 40.
        var previousRank = (page - 1) * RANKING_PAGE_SIZE
        val dramas = items.map { raw ->
            val item = raw as? JsonObject ?: throw rankingPayloadException()
            // seriesId is preferred and id is the fallback; if both are present they must be
            // equal.
            val id = item.string("seriesId", "id") ?: throw rankingPayloadException()
            val providerId = item.string("id")
            // seenIds.add returns false for a repeat, so a duplicate id rejects the whole page.
            if (!StableIds.isNumericProviderId(id) || (providerId != null && providerId != id) || !seenIds.add(id)) {
                throw rankingPayloadException()
            }
            val rank = item.int("rank") ?: throw rankingPayloadException()
            // Ranks must rise strictly and stay within this page's range.
            if (rank <= previousRank || rank > page * RANKING_PAGE_SIZE) throw rankingPayloadException()
            previousRank = rank
            // The title is required; a null from rankingDrama also fails the page.
            rankingDrama(item, id, item.string("title", maxLength = 512) ?: throw rankingPayloadException())
                ?: throw rankingPayloadException()
        }
        // Only the last page may be empty.
        if (dramas.isEmpty() && page < totalPages) throw rankingPayloadException()
        return HongguoRankingPage(
            board = board,
            page = page,
            items = dramas,
            totalPages = totalPages,
            updatedText = loader.string("updatedText", maxLength = 128),
        )
}
/**
 * Separates "no matching tag" (found false) from "tag present but no payload" (found true, content
 * null).
 */
private data class EmbeddedContent(val found: Boolean, val content: JsonObject?)

private fun rankingPayloadException(): HongguoRankingPayloadException {
    return HongguoRankingPayloadException("红果榜单格式或分页已变化，请稍后重试")
}

private fun rankingStrippedException(): HongguoRankingStrippedException {
    return HongguoRankingStrippedException("红果榜单本页未内联赛单数据")
}

/**
 * Parse errors and roots that are not arrays both give null.
 */
private fun parseJsonArray(raw: String): JsonArray? {
    return raw.runCatching {
        JsonAccess.json.parseToJsonElement(this) as? JsonArray
    }.getOrNull()
}

// found is true once the matching mergeLoaderData script was seen, even if it carried no content.
private fun parseMergeLoaderData(html: String, loaderKey: String): EmbeddedContent {
    // Scans every opening script tag. The first tag that matches name, source and loaderKey
    // settles the result, even if it yields nothing.
    scriptTags.findAll(html).forEach { match ->
        val tag = match.value
        if (tag.htmlAttribute("data-fn-name") != "mergeLoaderData" || tag.htmlAttribute("data-script-src") != "modern-run-window-fn") return@forEach
        val args = parseJsonArray(tag.htmlAttribute("data-fn-args")) ?: return@forEach
        if (args.size != 2 || args.stringAt(0) != loaderKey) return@forEach
        // If the second argument is not an array, the tag still counts as found, with no content.
        val patches = args.getOrNull(1) as? JsonArray ?: return EmbeddedContent(true, null)
        for (patch in patches) {
            val patchObject = patch as? JsonObject ?: continue
            // The first patch with key "content" and routerDataFnName "p" decides. Its first
            // argument is JSON text that is parsed again.
            if (patchObject.string("key") != "content" || patchObject.string("routerDataFnName") != "p") continue
            val payload = patchObject.array("routerDataFnArgs")?.getOrNull(0) as? JsonPrimitive
                ?: return EmbeddedContent(true, null)
            // A null from parseJsonObject is kept as content, which leads to the stripped
            // exception in the caller.
            return EmbeddedContent(true, parseJsonObject(MAX_RANKING_HTML_CHARS, payload.content))
        }
        return EmbeddedContent(true, null)
    }
    return EmbeddedContent(false, null)
}

/**
 * Accepts only args shaped [loaderKey, "content", object]. The first such tag ends the scan, and
 * its third argument becomes null if it is not an object.
 */
private fun parseRouterDataFunction(html: String, loaderKey: String): JsonObject? {
    scriptTags.findAll(html).forEach { match ->
        val tag = match.value
        if (tag.htmlAttribute("data-fn-name") != "r" || tag.htmlAttribute("data-script-src") != "modern-run-router-data-fn") return@forEach
        val args = parseJsonArray(tag.htmlAttribute("data-fn-args")) ?: return@forEach
        if (args.size != 3 || args.stringAt(0) != loaderKey || args.stringAt(1) != "content") return@forEach
        return args.getOrNull(2) as? JsonObject
    }
    return null
}

/**
 * Returns null when StableIds rejects the id or when the title cleans to nothing.
 */
private fun rankingDrama(item: JsonObject, id: String, title: String): Drama? {
    val dramaId = StableIds.hongguoDramaId(id) ?: return null
    val tags = item.strings("tags")
    val description = item.string("description", "desc", "intro")
    // Example: "评分 9.1" becomes "9.1". A blank result becomes null, and the text is capped at 64
    // characters.
    val rating = item.string("scoreText", "score")?.removePrefix("评分")?.trim()?.takeIf { it.isNotBlank() }?.take(64)
    val heat = item.string("heatText", "heat", "hot")?.take(128)
    // The episode count is the length of episodeVids. An empty or missing array gives null, so no
    // "共N集" status is built.
    val episodeCount = item.array("episodeVids")?.size?.takeIf { it > 0 }
    // The first image value found is dropped unless isHongguoImageUrl accepts it.
    val poster = rankingImageValue(item.element("cover"))?.takeIf { isHongguoImageUrl(it) }
    val status = episodeCount?.let { "共${it}集" }
    return Drama(
        id = dramaId,
        title = TextNormalizer.clean(title, 512) ?: return null,
        description = TextNormalizer.clean(description),
        coverUrl = poster,
        category = tags.firstOrNull(),
        tags = TextNormalizer.tags(tags),
        totalEpisodes = episodeCount,
        releaseStatus = TextNormalizer.releaseStatus(status, null),
        score = TextNormalizer.clean(rating, 64),
        heat = TextNormalizer.clean(heat, 128),
        remark = status,
        sourceRefs = listOf(ContentSourceRef("hongguo", id)),
    )
}

/**
 * Returns the trimmed, entity-decoded value of the first attribute with this name, ignoring case.
 * A missing attribute gives "", so every comparison against a required name fails.
 */
private infix fun String.htmlAttribute(name: String): String {
    return htmlAttributePattern.findAll(this).firstOrNull { it.groupValues[1].equals(name, ignoreCase = true) }?.groupValues?.get(3)?.decodeHtmlEntities()?.trim() ?: ""
}

private fun String.decodeHtmlEntities(): String {
    // &amp; goes last, so an escaped entity such as &amp;quot; stays the literal text &quot;.
    return replace("&nbsp;", " ", ignoreCase = true).replace("&lt;", "<", ignoreCase = true)
        .replace("&gt;", ">", ignoreCase = true).replace("&quot;", "\"", ignoreCase = true).replace("&#39;", "'", ignoreCase = true)
        .replace("&#x27;", "'", ignoreCase = true).replace("&amp;", "&", ignoreCase = true)
}

/**
 * Gives null for an index out of range or a non-primitive. For a JSON string it gives the unquoted
 * text.
 */
private fun JsonArray.stringAt(index: Int): String? {
    return (this.getOrNull(index) as? JsonPrimitive)?.content
}

/**
 * Lookup order for rankingImageValue: an earlier key wins when several are present.
 */
private val RANKING_IMAGE_KEYS = arrayOf(
    "url",
    "uri",
    "url_list",
    "urlList",
    "src",
    "path",
    "cover",
    "cover_url",
    "coverUrl",
    "image",
    "image_url",
    "imageUrl",
    "img",
    "pic",
    "picture",
    "poster",
    "thumb",
    "thumbnail",
)

/**
 * Searches depth-first and takes the first non-empty string. Example: {"url_list":["","a"]} skips
 * the missing "url" and "uri", then yields "a".
 */
private fun rankingImageValue(element: JsonElement?): String? {
    return when (element) {
        is JsonPrimitive -> element.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
        is JsonArray -> element.asSequence().mapNotNull(::rankingImageValue).firstOrNull()
        is JsonObject -> RANKING_IMAGE_KEYS.asSequence().mapNotNull { rankingImageValue(element[it]) }.firstOrNull()
        else -> null
    }
}

/**
 * Matches only opening tags, because every needed value sits in the tag's attributes;
 * case-insensitive and dot-all.
 */
private val scriptTags = Regex("(?is)<script\\b[^>]*>")

/**
 * Group 1 is the name, group 2 the quote character, and group 3 the value up to the same quote;
 * unquoted attributes are not matched.
 */
private val htmlAttributePattern = Regex("(?is)\\b([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*([\\\"'])(.*?)\\2")
