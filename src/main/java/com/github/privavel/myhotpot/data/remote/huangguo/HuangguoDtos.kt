/*
 * Turns Huangguo provider HTML pages, JSON responses and HLS playlists into Drama records, episode
 * lists and stream URLs. Regular expressions scan the HTML directly: card blocks are cut out by
 * class markers, then attributes and text are read from each block. Each result is built as a
 * HuangguoDramaCardDto and converted with dramaFromCard. Listing parsers key results by provider
 * source id in insertion-ordered maps and merge duplicates with mergeDramaMetadata, so card
 * markup, detail links and JSON-LD on one page fold into one entry per drama. Playlist helpers
 * read M3U8 text line by line, and candidate media URLs are resolved with resolveProviderUrl and
 * filtered by isHuangguoMediaUrl.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.core.model.mergeDramaMetadata
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import unnamed.HostMatcher
import unnamed.jsonBoolean
import unnamed.jsonInt
import unnamed.jsonStringList
import java.math.BigDecimal
import java.math.BigInteger
import java.net.URI
import java.security.MessageDigest
import java.util.Locale

/**
 * Shared by classBlock and htmlElementBlock, which read group 1 as the closing-tag marker and
 * group 2 as the tag name.
 */
private val tagPattern = Regex("")

/**
 * Removes comments, script and style bodies so card and link patterns cannot match text inside
 * them; the lazy `.*?` with `(?is)` stops at the nearest closing tag across newlines.
 */
private val nonContentPattern =
    Regex("(?is)<!--.*?-->|<script\\b[^>]*>.*?</script\\s*>|<style\\b[^>]*>.*?</style\\s*>")

/**
 * Matches only the opening div whose class list holds the hg-drama-card token; splitAiCardBlocks
 * uses each match start as a card boundary.
 */
private val aiCardStartPattern =
    Regex("(?is)<div\\b[^>]*class=[\\\"'][^\\\"']*\\bhg-drama-card\\b[^\\\"']*[\\\"'][^>]*>")

/**
 * Group 1 is the whole href and group 2 is the segment after /detail/, ending before a slash,
 * query or fragment; for href="/detail/abc?x=1" group 2 is "abc".
 */
private val detailHrefPattern =
    Regex("(?is)<a\\b[^>]*href=[\\\"']([^\\\"']*/detail/([^\\\"'/?#]+)[^\\\"']*)[\\\"'][^>]*>.*?</a>")

/**
 * The lazy body ends at the first </article>, so an article nested inside a card cuts the card
 * short.
 */
private val videoCardPattern =
    Regex("(?is)<article\\b[^>]*class=[\\\"'][^\\\"']*\\bvideo-card\\b[^\\\"']*[\\\"'][^>]*>.*?</article>")

private val anyArticlePattern = Regex("(?is)<article\\b[^>]*>.*?</article>")

/**
 * Group 2 is the segment after the last matched /series/ or /video/ path part; callers re-derive
 * the id with videoSourceId from group 1.
 */
private val videoLinkPattern =
    Regex("(?is)<a\\b[^>]*href=[\\\"']([^\\\"']*/(?:series|video)/([^\\\"'/?#]+)[^\\\"']*)[\\\"'][^>]*>.*?</a>")

private val aiEpisodeLinkPattern =
    Regex("(?is)<a\\b[^>]*href=[\\\"']([^\\\"']*/video/[^\\\"']+)[\\\"'][^>]*>.*?</a>")

private val titlePattern = Regex("(?is)<title[^>]*>(.*?)</title>")

private val ogTitleMetaPattern =
    Regex("(?is)<meta\\b[^>]*(?:name|property)=[\\\"']og:title[\\\"'][^>]*content=[\\\"']([^\\\"']+)[\\\"'][^>]*>")

private val h1Pattern = Regex("")

private val descriptionMetaPattern =
    Regex("(?is)<meta\\b[^>]*(?:name|property)=[\\\"'](?:description|og:description)[\\\"'][^>]*content=[\\\"']([^\\\"']+)[\\\"'][^>]*>")

private val imageMetaPattern =
    Regex("(?is)<meta\\b[^>]*(?:name|property)=[\\\"'](?:og:image|twitter:image)[\\\"'][^>]*content=[\\\"']([^\\\"']+)[\\\"'][^>]*>")

private val jsonLdScriptPattern =
    Regex("(?is)<script\\b[^>]*type=[\\\"']application/ld\\+json[\\\"'][^>]*>(.*?)</script\\s*>")

private val episodeNumberPattern = Regex("")

/**
 * Group 2 is the height; for RESOLUTION=1920x1080 the callers read 1080.
 */
private val resolutionPattern = Regex("(?i)RESOLUTION\\s*=\\s*(\\d+)x(\\d+)")

/**
 * find returns the earliest of AVERAGE-BANDWIDTH or BANDWIDTH on the line, so the average value
 * wins when it is written first.
 */
private val bandwidthPattern = Regex("(?i)(?:AVERAGE-)?BANDWIDTH\\s*=\\s*(\\d+)")

private val dataHlsPattern = Regex("")

private val dataPlaySourcePattern = Regex("(?is)data-play-src=[\\\"']([^\\\"']+)[\\\"']")

private val videoInitialDataPattern =
    Regex("(?is)<script\\b[^>]*id=[\\\"']videoInitialData[\\\"'][^>]*>(.*?)</script>")

private val episodePagePattern = Regex("")

/**
 * Accepts quoted or bare keys followed by ':' or '=' and a quoted URL ending in .m3u8 or .mp4 plus
 * any query, e.g. videoUrl: "/v/a.m3u8?t=1".
 */
private val mediaFieldPattern =
    Regex("(?is)[\\\"']?(?:videoSrc|videoUrl|playUrl|src|url)[\\\"']?\\s*[:=]\\s*[\\\"']([^\\\"']+\\.(?:m3u8|mp4)(?:[^\\\"']*)?)[\\\"']")

private val sourceIdPattern = Regex("")

/**
 * Keys skipped by the JSON card walk, so nested people objects with a name and an id are not read
 * as dramas.
 */
private val nonDramaJsonNestedKeys = setOf(
    "author",
    "authors",
    "creator",
    "creators",
    "actor",
    "actors",
    "user",
    "users",
    "owner"
)

/**
 * Covers both EXT-X-KEY and EXT-X-SESSION-KEY tags, up to the end of the line.
 */
private val extKeyLinePattern = Regex("(?i)#EXT-X-(?:SESSION-)?KEY:[^\\r\\n]*")

private val extKeyMethodPattern = Regex("")

private val extKeyUriPattern = Regex("")

/**
 * Gives a page fingerprint that ignores card order and duplicates, or null when the list is empty.
 */
fun huangguoPageSignature(dramas: List<Drama>): String? {
    return sha256PageSignature(dramas)
}

private fun sha256PageSignature(dramas: List<Drama>): String? {
    // Deduplicating and sorting ids first makes [b, a, a] and [a, b] hash to the same value; ids
    // are joined with newlines, UTF-8 encoded, hashed with SHA-256 and each digest byte is
    // formatted and concatenated.
    val dramaIds = dramas.map { it.id }.distinct().map { it.value }.sorted()
    if (dramaIds.isEmpty()) {
        return null
    }
    return MessageDigest.getInstance("SHA-256")
        .digest(dramaIds.joinToString(separator = "\n").toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { "".format(Locale.ROOT, it) }
}

/**
 * Collects AI drama cards from a listing page in three passes: card blocks, stray detail links,
 * then JSON-LD. All three feed one map, so an id seen twice is merged, not repeated.
 */
fun parseHuangguoAIDramaCards(
    html: String,
    baseUrl: String,
    category: String
): List<Drama> {
    // Scripts are stripped here only for the card and link passes; the JSON-LD pass below reads
    // the raw html because it needs the script bodies.
    val content = nonContentPattern.replace(html, "")
    // Insertion order is kept, so output follows the first appearance of each drama on the page.
    val cards = linkedMapOf<String, Drama>()

    fun add(card: Drama) {
        // Cards whose id yields no provider source id are dropped; a repeat id is merged into the
        // card already stored.
        val id = StableIds.providerSourceId(card.id) ?: return
        cards[id] = cards[id]?.mergeHuangguoCard(card) ?: card
    }
    splitAiCardBlocks(content).forEach { block ->
        val trackId = extractAttr(block, "data-track-id")
        val detailId = extractAttr(block, "href").detailIdFromString() ?: ""
        // The tracking id is preferred; the id from the detail href is used only when the tracking
        // attribute is blank.
        val rawId = firstNonEmpty(trackId, detailId)
        val videoId = rawId.cleanId()
        if (!videoId.isValidAIId()) {
            return@forEach
        }
        // Candidates are in priority order and the first usable one wins; an empty result later
        // falls back to the id itself.
        val heading = firstHuangguoTitle(
            videoId,
            extractAttr(block, "data-track-title"),
            classText(block, "hg-drama-card__title"),
            extractAttr(block, "data-search-hot"),
            classText(block, "hg-search-suggest__hot-title"),
            extractAttr(block, "title"),
            extractAttr(block, ""),
            extractAttr(block, "aria-label")
        )
        val episodeBlock = classBlock(block, "hg-drama-card__episode")
        val episodeText =
            firstNonEmpty(extractAttr(episodeBlock, "data-ep-base"), episodeBlock.cleanText())
        // A missing or zero episode number becomes null instead of a count of 0.
        val episodeIndex = episodeText.episodeIndex(0).takeIf { it > 0 }
        // Badge and episode text are joined with one space after blanks are dropped; if both are
        // blank the remark is empty.
        val updateHint = listOf(
            classText(block, "hg-drama-card__badge"),
            episodeText
        ).filter { !it.isBlank() }.joinToString(separator = " ").let { if (it.isBlank()) "" else it }
        add(
            HuangguoDramaCardDto(
                providerId = videoId,
                title = heading.ifEmpty { videoId },
                description = firstNonEmpty(
                    classText(block, "hg-drama-card__desc"),
                    block.extractDescription()
                ),
                coverUrl = resolveProviderUrl(
                    baseUrl,
                    firstNonEmpty(
                        extractAttr(block, "data-src"),
                        extractAttr(block, "data-original"),
                        extractAttr(block, "src")
                    )
                ).validCoverUrl(),
                episodeCount = episodeIndex,
                category = firstNonEmpty(extractAttr(block, "data-track-type-name"), category),
                remark = updateHint,
                score = firstNonEmpty(
                    classText(block, "hg-drama-card__score"),
                    firstMatch(scorePattern, block)
                ).normalizeScore(),
                views = firstNonEmpty(
                    firstMatch(viewsPattern, block),
                    classText(
                        block,
                        "hg-drama-card__views"
                    ),
                    classText(block, "hg-drama-card__play")
                ).normalizeViews(),
                onlineDate = firstMatch(datePattern, block).normalizeDate(),
                tags = block.extractTags()
            ).dramaFromCard()
        )
    }
    // Second pass: detail links outside card blocks still produce entries, and links inside cards
    // merge with the entry already built.
    detailHrefPattern.findAll(content).forEach { match ->
        val videoId = (match.groupValues.getOrNull(2) ?: "").cleanId()
        if (!videoId.isValidAIId()) {
            return@forEach
        }
        val block = match.value
        val heading = firstHuangguoTitle(
            videoId,
            block.cardTitle(videoId),
            block.cleanText()
        )
        // Unlike the card pass, a link with no usable title is skipped, not titled with its id.
        if (heading.isBlank()) {
            return@forEach
        }
        add(
            HuangguoDramaCardDto(
                providerId = videoId,
                title = heading,
                coverUrl = resolveProviderUrl(baseUrl, extractAttr(block, "data-src", "data-original", "src"))
                    .validCoverUrl(),
                category = category
            ).dramaFromCard()
        )
    }

    // JSON-LD entries carry only id, title and category, and they merge into any existing entries.
    parseHuangguoAIJsonLd(html, category).forEach(::add)

    return cards.values.toList()
}

fun parseHuangguoAIJsonCards(
    json: String,
    baseUrl: String,
    category: String
): HuangguoParsedCatalogPage {
    // Malformed JSON gives an empty page, not an exception.
    val root = runCatching { Json.parseToJsonElement(json) }.getOrNull()
        ?: return HuangguoParsedCatalogPage(emptyList())
    val cards = linkedMapOf<String, Drama>()

    // Depth-first walk; an object that yields a drama with a source id is stored and its children
    // are not visited, so nested episode objects are not read as separate dramas.
    fun walk(value: JsonElement) {
        if (value is JsonArray) {
            value.forEach { walk(it) }
        } else if (value is JsonObject) {
            val drama = dramaFromAIObject(value, baseUrl, category)
            if (drama != null) {
                val id = StableIds.providerSourceId(drama.id)
                if (id != null) {
                    cards[id] = cards[id]?.mergeHuangguoCard(drama) ?: drama
                    return
                }
            }
            // Objects that are not dramas are searched further, except under person-like keys.
            for ((key, child) in value) {
                if (key !in nonDramaJsonNestedKeys) {
                    walk(child)
                }
            }
        }
    }
    walk(root)
    // Takes the first "pagination" object found depth-first, checking a node's own key before its
    // children.
    val pagination = root.findNestedObject("pagination")
    // A zero or negative page count becomes null, meaning unknown.
    val totalPages =
        pagination?.jsonInt("pages", "total_pages", "totalPages")?.takeIf { it > 0 }
    return HuangguoParsedCatalogPage(cards.values.toList(), totalPages)
}

/**
 * Maps one JSON object to a Drama, or null when it has no valid id or no usable title.
 */
private fun dramaFromAIObject(
    value: JsonObject,
    baseUrl: String,
    category: String
): Drama? {
    var rawId = value.firstJsonString("", "videoId", "video_id", "", "slug")
    // With no id field, the first primitive value holding a /detail/ path supplies the id, e.g. a
    // "link" of "/detail/abc".
    if (rawId.isBlank()) {
        val found = value.values.asSequence()
            .mapNotNull { (it as? JsonPrimitive)?.content }
            .mapNotNull { it.detailIdFromString() }
            .firstOrNull()
        if (found != null) {
            rawId = found
        }
    }
    // The id field may itself be a detail URL; its detail segment is used, otherwise the raw
    // value.
    val videoId = (rawId.detailIdFromString() ?: rawId).cleanId()
    if (!videoId.isValidAIId()) {
        return null
    }
    val title = value.firstJsonString(
        "title",
        "name",
        "videoTitle",
        "video_title",
        "videoName",
        "video_name"
    )
    if (title.isUnusableTitle(videoId)) {
        return null
    }
    // firstJsonInt accepts numeric strings too; the first positive value among these keys wins.
    val episodeCount = value.firstJsonInt(
        "episode_count",
        "episodeCount",
        "total_episodes",
        "totalEpisodes",
        "totalEpisode",
        "total_episode",
        "episodes",
        "total"
    )
    // An explicit remark wins; otherwise one is built from the episode count, with different
    // wording when is_finished is true.
    val remark = firstNonEmpty(
        value.firstJsonString("vod_remarks", "remark", "remarks"),
        episodeCount?.let {
            if (value.firstJsonBoolean("is_finished") == true) {
                "" + it + ""
            } else {
                "" + it + ""
            }
        } ?: ""
    )
    // A blank score becomes null, so no score is set.
    val rating = value.firstJsonString("score", "rating").takeIf { !it.isBlank() }
    return HuangguoDramaCardDto(
        providerId = videoId,
        title = title,
        description = value.firstJsonString("desc", "description", "intro", "summary"),
        coverUrl = resolveProviderUrl(
            baseUrl,
            value.firstJsonString(
                "cover",
                "coverUrl",
                "cover_url",
                "coverImage",
                "cover_image",
                "image",
                "imageUrl",
                "thumbnail",
                "poster",
                "posterUrl"
            )
        ).validCoverUrl(),
        episodeCount = episodeCount,
        category = category,
        remark = remark,
        score = rating
            ?.let { if (!it.contains("")) it + "" else it }
            ?.normalizeScore(),
        views = value.firstJsonString(
            "views",
            "view_count",
            "viewCount",
            "view_num",
            "viewNum",
            "views_text",
            "view_count_text",
            "play_count",
            "playCount",
            "play_num",
            "playNum",
            "play_count_text",
            "hits",
            "hit_count",
            "plays",
            "play"
        ).normalizeViews(),
        onlineDate = value.firstJsonString(
            "onlineDate",
            "online_date",
            "online_time",
            "onlineTime",
            "publish_date",
            "publishDate",
            "publish_time",
            "publishTime",
            "release_date",
            "releaseDate"
        ).normalizeDate(),
        tags = value.firstJsonStrings(
            "tags",
            "tag",
            "categories",
            "category"
        )
    ).dramaFromCard()
}

/**
 * Each ld+json script is parsed on its own, and a malformed one adds nothing without stopping the
 * rest.
 */
private fun parseHuangguoAIJsonLd(html: String, category: String): List<Drama> {
    return Regex("(?is)<script[^>]*type=[\\\"']application/ld\\+json[\\\"'][^>]*>(.*?)</script>")
        .findAll(html)
        .flatMap { match ->
            val value = runCatching { Json.parseToJsonElement(match.groupValues[1].decodeHtml()) }.getOrNull()
                ?: return@flatMap emptySequence()
            buildList {
                // Unlike the JSON card walk, descent continues below a matching object, so nested
                // items with their own detail URLs are also added.
                fun walk(item: JsonElement) {
                    if (item is JsonArray) {
                        item.forEach { walk(it) }
                    } else if (item is JsonObject) {
                        val name = item.firstJsonString("name")
                        val detailId =
                            item.firstJsonString("url", "").detailIdFromString() ?: ""
                        if (detailId.isValidAIId() && !name.isUnusableTitle(detailId)) {
                            add(
                                HuangguoDramaCardDto(
                                    providerId = detailId,
                                    title = name,
                                    category = category
                                ).dramaFromCard()
                            )
                        }
                        item.values.forEach { walk(it) }
                    }
                }
                walk(value)
            }.asSequence()
        }
        .toList()
}

/**
 * Returns the segment after the last "detail" path part, or null if there is none or it cleans to
 * blank. Example: "/detail/abc/ep?x=1" gives path "/detail/abc/ep", parts [detail, abc, ep], and
 * the result "abc". Text that URI rejects is split as a raw path.
 */
internal fun String.detailIdFromString(): String? {
    val decoded = decodeHtml()
    val path = runCatching { URI(decoded).path }.getOrNull() ?: decoded
    val parts = path.trim('/').split('/')
    val detailIndex = parts.indexOfLast { it == "detail" }
    if (detailIndex < 0) return null
    return parts.getOrNull(detailIndex + 1)?.cleanId()?.takeIf { !it.isBlank() }
}

/**
 * Finds the first opening tag whose class attribute, split into tokens, holds exactly marker, and
 * returns that whole element; "" when none. Token matching keeps "hg-drama-card__title" from
 * matching "hg-drama-card__title-x".
 */
private fun classBlock(html: String, marker: String): String {
    tagPattern.findAll(html).forEach { match ->
        // Closing tags carry a non-empty first group and are skipped.
        if (match.groupValues[1].isNotEmpty()) {
            return@forEach
        }
        // Reads the class attribute of this single tag only, so classes on nested tags are checked
        // on their own matches.
        val classes = extractAttr(match.value, "class").split(Regex("")).filter { !it.isBlank() }
        if (marker in classes) {
            return htmlElementBlock(html, match.range.first, match.range.last + 1, match.groupValues[2])
        }
    }
    return ""
}

private fun classText(html: String, marker: String): String {
    return classBlock(html, marker).cleanText()
}

/**
 * Names are tried in order, and the first attribute present wins even if its value is empty. The
 * value is entity-decoded and trimmed. The name is escaped, so dashes and other characters match
 * literally.
 */
private fun extractAttr(block: String, vararg names: String): String {
    for (name in names) {
        val match = Regex("" + Regex.escape(name) + "").find(block)
        val value = match?.groupValues?.getOrNull(1)
        if (value != null) {
            return value.decodeHtml().trim()
        }
    }
    return ""
}

/**
 * Delegates straight to extractAttr with the same name order.
 */
private fun extractClosestAttr(block: String, vararg names: String): String {
    return extractAttr(block, *names)
}

/**
 * Derives an episode key from an episode href relative to the drama id. "/video/abc/3" with
 * detailId abc gives "3"; "/video/abc" gives "", which the caller replaces with an auto key;
 * "/video/xyz/2" gives "xyz-2".
 */
private fun String.aiEpisodeKey(detailId: String): String {
    val path = runCatching { URI(decodeHtml()).path }.getOrNull() ?: this
    val parts = path.trim('/').removePrefix("video/").split('/')
    return when {
        parts.size > 1 && parts.first() == detailId -> parts.last().cleanId()
        parts.size == 1 && parts.first() == detailId -> ""
        else -> parts.joinToString(separator = "-").cleanId()
    }
}

/**
 * Uses the same title priority as the card pass, with the last three attributes checked as one
 * group.
 */
private fun String.cardTitle(providerId: String): String {
    return firstHuangguoTitle(
        providerId,
        extractAttr(this, "data-track-title"),
        classText(this, "hg-drama-card__title"),
        extractAttr(this, "data-search-hot"),
        classText(this, "hg-search-suggest__hot-title"),
        extractAttr(this, "title", "", "aria-label")
    )
}

/**
 * Strips surrounding whitespace, slashes and quotes, then drops query and fragment: " 'abc?x=1#t'
 * " becomes "abc".
 */
private fun String.cleanId(): String {
    return decodeHtml()
        .trim()
        .trim('/', '\t', '\r', '\n', '"', '\'')
        .substringBefore('?')
        .substringBefore('#')
}

private fun String.cleanText(): String {
    // Style and script bodies are removed before entity decoding, so their code cannot leak into
    // titles or descriptions.
    val withoutNonContent = replace(Regex("(?is)<style\\b.*?</style>"), " ")
        .replace(Regex("(?is)<script\\b.*?</script>"), " ")
    return withoutNonContent.decodeHtml()
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .trim()
}

/**
 * Decodes only this fixed list of entities, case-insensitively and one after another; any other
 * named or numeric entity is left unchanged.
 */
private fun String.decodeHtml(): String {
    return replace("", " ", ignoreCase = true)
        .replace("", "&", ignoreCase = true)
        .replace("", "<", ignoreCase = true)
        .replace("", ">", ignoreCase = true)
        .replace("&quot;", "\"", ignoreCase = true)
        .replace("&#39;", "'", ignoreCase = true)
        .replace("", "'", ignoreCase = true)
}

private fun collectJsonLdObjects(value: JsonElement, output: MutableList<JsonObject>) {
    when (value) {
        is JsonArray -> value.forEach { collectJsonLdObjects(it, output) }
        is JsonObject -> {
            if ("@type" in value || "name" in value) {
                output += value
            }
            value.values.forEach { collectJsonLdObjects(it, output) }
        }
        else -> Unit
    }
}

/**
 * Keeps only the text after the last slash, so a type written as "schema.org/VideoObject" reads as
 * "VideoObject"; array types become a set.
 */
private fun JsonObject.jsonLdTypes(): Set<String> {
    return when (val type = this["@type"]) {
        null -> emptySet()
        is JsonPrimitive -> setOf(type.content.substringAfterLast('/'))
        is JsonArray -> type.mapNotNull { (it as? JsonPrimitive)?.content?.substringAfterLast('/') }.toSet()
        else -> emptySet()
    }
}

/**
 * Returns a string's trimmed text, the first usable entry of an array, or an object's
 * url/contentUrl, then its nested image/thumbnailUrl; null for blank values and other kinds.
 */
private fun jsonLdUrlValue(value: JsonElement?): String? {
    when (value) {
        is JsonPrimitive -> {
            val text = value.content.trim()
            if (!text.isBlank()) {
                return text
            }
        }
        is JsonArray -> {
            for (item in value) {
                val text = jsonLdUrlValue(item)
                if (text != null) {
                    return text
                }
            }
        }
        is JsonObject -> {
            val text = firstNonEmpty(
                value.firstJsonString("url", "contentUrl"),
                value.firstJsonUrl("image", "thumbnailUrl")
            )
            if (!text.isBlank()) {
                return text
            }
        }
        else -> Unit
    }
    return null
}

/**
 * Accepts a JSON-LD url only if it resolves to the same path as the detail page, ignoring trailing
 * slashes: "/detail/abc/" matches a page at ".../detail/abc". A different non-blank host must
 * belong to the provider.
 */
private fun jsonLdMatchesDetail(
    urlValue: String,
    detailUri: URI,
    baseUrl: String,
    provider: String
): Boolean {
    if (urlValue.isBlank()) {
        return false
    }
    val resolved = runCatching { URI(resolveProviderUrl(baseUrl, urlValue)) }.getOrNull()
        ?: return false
    val host = resolved.host ?: ""
    // The provider argument picks the host list: huangguo-video checks HUANGGUO_VIDEO_HOSTS and
    // other providers in that branch are rejected, while the else branch checks HUANGGUO_AI_HOSTS
    // or HuangguoAIRoutes.isKnownHost.
    if (!host.isBlank() && !host.equals(detailUri.host, ignoreCase = true)) {
        if (provider != "") {
            if (provider != "huangguo-video") {
                return false
            }
            if (HUANGGUO_VIDEO_HOSTS.none { HostMatcher.matches(host, it) }) {
                return false
            }
        } else if (HUANGGUO_AI_HOSTS.none { HostMatcher.matches(host, it) } &&
            !HuangguoAIRoutes.isKnownHost(host)
        ) {
            return false
        }
    }
    return resolved.path.trimEnd('/') == detailUri.path.trimEnd('/')
}

/**
 * Depth-first search returning the first object under key, preferring a direct child over deeper
 * matches.
 */
private fun JsonElement.findNestedObject(key: String): JsonObject? {
    if (this is JsonObject) {
        val direct = this[key] as? JsonObject
        if (direct != null) {
            return direct
        }
        for (child in values) {
            val nested = child.findNestedObject(key)
            if (nested != null) {
                return nested
            }
        }
    } else if (this is JsonArray) {
        for (child in this) {
            val nested = child.findNestedObject(key)
            if (nested != null) {
                return nested
            }
        }
    }
    return null
}

/**
 * The first usable candidate is returned trimmed; "" when all are unusable.
 */
private fun firstHuangguoTitle(providerId: String, vararg titles: String): String {
    return titles.firstOrNull { !it.isUnusableTitle(providerId) }?.trim() ?: ""
}

private fun JsonObject.firstJsonBoolean(vararg keys: String): Boolean? {
    for (key in keys) {
        val value = jsonBoolean(key)
        if (value != null) {
            return value
        }
    }
    return null
}

private fun JsonObject.firstJsonInt(vararg keys: String): Int? {
    for (key in keys) {
        // Strings such as "12" parse; "0", "-1", "3.0" or "12 eps" are skipped and the next key is
        // tried.
        val value = (this[key] as? JsonPrimitive)?.content?.trim()?.toIntOrNull()?.takeIf { it > 0 }
        if (value != null) {
            return value
        }
    }
    return null
}

private fun JsonObject.firstJsonString(vararg keys: String): String {
    for (key in keys) {
        // Only primitive values are read; arrays and objects under a key are passed over.
        val value = (this[key] as? JsonPrimitive)?.content?.trim()
        if (value != null && value.isNotEmpty()) {
            return value
        }
    }
    return ""
}

private fun JsonObject.firstJsonStrings(vararg keys: String): List<String> {
    return jsonStringList(*keys)
}

private fun JsonObject.firstJsonUrl(vararg keys: String): String {
    for (key in keys) {
        val value = jsonLdUrlValue(this[key])
        if (value != null && !value.isBlank()) {
            return value
        }
    }
    return ""
}

/**
 * Returns the whole match, not a capture group, so callers get the full matched text.
 */
private fun firstMatch(pattern: Regex, text: String): String {
    return pattern.find(text)?.value?.trim() ?: ""
}

/**
 * Whitespace-only values count as empty, and the chosen value is returned trimmed.
 */
private fun firstNonEmpty(vararg values: String): String {
    return values.firstOrNull { it.trim().isNotEmpty() }?.trim() ?: ""
}

// Returns the element opened at [start], following nested tags with the same name.
private fun htmlElementBlock(html: String, start: Int, contentStart: Int, tagName: String): String {
    // Depth starts at 1 for the opening tag already read. A same-name opening tag adds one unless
    // it ends with "/>", a closing tag subtracts one, and reaching zero returns. For
    // <div><div></div></div> the second closing tag ends the block.
    var depth = 1
    tagPattern.findAll(html, contentStart).forEach { match ->
        if (match.groupValues[2].equals(tagName, ignoreCase = true)) {
            if (match.groupValues[1].isNotEmpty()) {
                depth--
            } else if (!match.value.trimEnd().endsWith("/>")) {
                depth++
            }
            if (depth == 0) {
                return html.substring(start, match.range.last + 1)
            }
        }
    }
    // An element left open returns only its opening tag.
    return html.substring(start, contentStart)
}

private fun String.isValidAIId(): Boolean {
    return sourceIdPattern.matches(this)
}

/**
 * A token must be non-blank, at most 100 characters, free of control characters and contain no
 * colon; "abc:1" fails.
 */
private fun isValidToken(value: String): Boolean {
    if (!value.isBlank() && value.length <= 100) {
        if (value.any { it.isISOControl() }) {
            return false
        }
        return !value.contains(':')
    }
    return false
}

/**
 * Needs a "series" or "video" prefix and a valid token after the first slash: "series/abc" passes,
 * "clip/abc" and "video/" fail.
 */
private fun isValidVideoId(value: String): Boolean {
    val parts = value.split('/', limit = 2)
    return parts.size == 2 && setOf("series", "video").contains(parts[0]) && isValidToken(parts[1])
}

/**
 * Takes the first positive capture group of the first match; with no match or no positive group
 * the fallback is returned.
 */
private fun String.episodeIndex(fallback: Int): Int {
    val match = episodeNumberPattern.find(this) ?: return fallback
    return match.groupValues.drop(1)
        .firstNotNullOfOrNull { it.toIntOrNull()?.takeIf { number -> number > 0 } }
        ?: fallback
}

private fun String.extractDescription(): String {
    val description = descriptionMetaPattern.find(this)?.groupValues?.getOrNull(1)?.decodeHtml()
    return (description ?: "").trim()
}

/**
 * Text of each element with the hg-tag class, read lazily up to the first closing tag, cleaned,
 * with blanks removed and order-preserving deduplication.
 */
private fun String.extractTags(): List<String> {
    return Regex("(?is)<[^>]+class=[\\\"'][^\\\"']*\\bhg-tag\\b[^\\\"']*[\\\"'][^>]*>(.*?)</[^>]+>")
        .findAll(this)
        .mapNotNull { it.groupValues.getOrNull(1)?.cleanText() }
        .filter { it.isNotBlank() }
        .distinct()
        .toList()
}

/**
 * Sums every #EXTINF duration: segments of 4.5 and 6 seconds give 10.5 s, which is 10500 ms.
 * Unparseable values add nothing, the fraction of a millisecond is truncated, and a total of 0
 * returns null.
 */
fun m3u8DurationMs(playlist: String): Long? {
    var seconds = 0.0
    for (match in Regex("#EXTINF:([0-9]+(?:\\.[0-9]+)?)").findAll(playlist)) {
        seconds += match.groupValues[1].toDoubleOrNull() ?: 0.0
    }
    val millis = (seconds * 1000.0).toLong()
    return millis.takeIf { it > 0L }
}

/**
 * Converts the card to a Drama with cleaned, length-capped fields; an id StableIds rejects yields
 * a Drama with the fixed id "invalid:invalid".
 */
private fun HuangguoDramaCardDto.dramaFromCard(provider: String = ""): Drama {
    val trimmedId = providerId.trim()
    val dramaId = StableIds.providerDramaId(provider, trimmedId)
        ?: return Drama(DramaId("invalid:invalid"), "")
    // A title that cleans to nothing falls back to the trimmed provider id.
    val cleanTitle = TextNormalizer.clean(title, 512) ?: trimmedId
    return Drama(
        id = dramaId,
        title = cleanTitle,
        description = TextNormalizer.clean(description),
        coverUrl = coverUrl,
        category = TextNormalizer.clean(category, 128),
        tags = TextNormalizer.tags(tags),
        totalEpisodes = episodeCount?.takeIf { it > 0 },
        releaseStatus = TextNormalizer.releaseStatus(remark, null),
        score = TextNormalizer.clean(score, 64),
        views = TextNormalizer.clean(views, 128),
        onlineDate = TextNormalizer.normalizeDate(onlineDate),
        remark = TextNormalizer.clean(remark, 128),
        sourceRefs = listOf(ContentSourceRef(provider, trimmedId))
    )
}

private fun Drama.mergeHuangguoCard(other: Drama): Drama {
    // Passes the incoming card first and the stored one second; mergeDramaMetadata decides which
    // fields win.
    return mergeDramaMetadata(other, this)
}

private fun String.normalizeDate(): String {
    // Only the first datePattern match in the trimmed text is used; "" when none matches or
    // TextNormalizer rejects it.
    val match = datePattern.find(trim()) ?: return ""
    return TextNormalizer.normalizeDate(match.value)?.toString() ?: ""
}

/**
 * Returns the resolved, quote-stripped URL only if it passes a case-insensitive substring check
 * and isHuangguoMediaUrl; null lets callers try their next candidate.
 */
private fun normalizeProviderMediaUrl(baseUrl: String, rawUrl: String): String? {
    val url = resolveProviderUrl(baseUrl, rawUrl).trim().trim('"', '\'')
    if (!url.contains("", ignoreCase = true) && !url.contains("", ignoreCase = true)) {
        return null
    }
    return url.takeIf { isHuangguoMediaUrl(it) }
}

private fun String.normalizeScore(): String {
    return trim().replace(Regex(""), "")
}

private fun String.normalizeViews(): String {
    // Blank input gives "", otherwise the trimmed text, possibly reformatted below.
    var text = trim()
    if (text.isBlank()) {
        return ""
    }
    if (!text.contains("")) {
        if (text.contains('w', ignoreCase = true) || text.contains('\u4e07')) {
            return text + ""
        }
        val raw = text.toDoubleOrNull()
        if (raw != null && raw > 0.0) {
            // Going through the Double string and toPlainString avoids scientific notation: 1.0E7
            // becomes 10000000 and 12.50 becomes 12.5.
            val decimal = BigDecimal(raw.toString())
            val plain = if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros()
            text = plain.toPlainString() + ""
        }
    }
    return text
}

private val datePattern = Regex("")

private val scorePattern = Regex("")

private val viewsPattern = Regex("")

private val detailRemarkPattern = Regex("")

/**
 * Reads the videoInitialData script as JSON. A direct video field is used first; otherwise the
 * episode map is tried, starting with the current episode. Null when nothing passes the media URL
 * check.
 */
private fun parseAIVideoInitialData(html: String, pageUrl: String): String? {
    val raw = videoInitialDataPattern.find(html)?.groupValues?.getOrNull(1) ?: return null
    val data = runCatching { Json.parseToJsonElement(raw.decodeHtml()) as? JsonObject }.getOrNull()
        ?: return null
    val direct = normalizeProviderMediaUrl(pageUrl, data.firstJsonString("videoSrc", "videoUrl", "playUrl"))
    if (direct != null) {
        return direct
    }
    val episodes = data[""] as? JsonObject ?: return null
    // The page URL's path is used; if the URL cannot be parsed, the whole string is searched
    // instead.
    val path = runCatching { URI(pageUrl).path ?: "" }.getOrDefault(pageUrl)
    // The episode in the page path wins; the JSON's own episode field is used only when the path
    // has none.
    var currentEpisode = episodePagePattern.find(path)?.groupValues?.getOrNull(1) ?: ""
    if (currentEpisode.isBlank()) {
        currentEpisode = data.firstJsonString("", "episode")
    }
    // The current episode is tried first, the rest in episode order.
    val candidates = buildList {
        if (!currentEpisode.isBlank()) {
            add(currentEpisode)
        }
        addAll(
            episodes.keys
                .filter { it != currentEpisode }
                .sortedWith(compareBy { it.episodeIndex(Int.MAX_VALUE) })
        )
    }
    for (key in candidates) {
        val url = normalizeProviderMediaUrl(pageUrl, (episodes[key] as? JsonPrimitive)?.content ?: "")
        if (url != null) {
            return url
        }
    }
    return null
}

/**
 * Falls back through initial JSON data, a data-play-src attribute, then any script field that
 * holds a media URL; "" when none passes the media URL check.
 */
fun parseAIVideoUrl(html: String, pageUrl: String): String {
    val initial = parseAIVideoInitialData(html, pageUrl)
    if (initial != null) {
        return initial
    }
    val playSource = dataPlaySourcePattern.find(html)?.groupValues?.getOrNull(1)
    if (playSource != null) {
        val url = normalizeProviderMediaUrl(pageUrl, playSource)
        if (url != null) {
            return url
        }
    }
    for (match in mediaFieldPattern.findAll(html)) {
        val url = normalizeProviderMediaUrl(pageUrl, match.groupValues[1])
        if (url != null) {
            return url
        }
    }
    return ""
}

fun parseDataHls(html: String, pageUrl: String): String {
    val raw = dataHlsPattern.find(html)?.groupValues?.getOrNull(1)
    return raw?.let { normalizeProviderMediaUrl(pageUrl, it) } ?: ""
}

/**
 * Builds the episode list from /video/ links, deduplicated by both key and resolved URL. An index
 * comes from the title number or, without one, the next sequential slot. A collision moves up to
 * the next free index, so two titles both numbered 1 become 1 and 2. The result is sorted by
 * index, then key.
 */
fun parseHuangguoAIEpisodes(html: String, baseUrl: String, detailId: String): List<HuangguoEpisodeDto> {
    val seen = HashSet<String>()
    val usedIndexes = HashSet<Int>()
    return aiEpisodeLinkPattern.findAll(html)
        .mapNotNull { match ->
            val href = match.groupValues[1]
            val url = resolveProviderUrl(baseUrl, href)
            val block = match.value
            val rawKey = href.aiEpisodeKey(detailId)
            // A link pointing at the drama itself gets "auto-N", where N is one more than the
            // number of indexes used so far.
            val key = if (rawKey.isBlank()) "auto-" + (usedIndexes.size + 1) else rawKey
            if (seen.add(key) && seen.add(url)) {
                val title = firstNonEmpty(extractAttr(block, "title", "aria-label"), block.cleanText())
                val episodeIndex = title.episodeIndex(0)
                var index = if (episodeIndex <= 0) usedIndexes.size + 1 else episodeIndex
                while (!usedIndexes.add(index)) {
                    index++
                }
                HuangguoEpisodeDto(key, title, url, index)
            } else {
                null
            }
        }
        .sortedWith(compareBy<HuangguoEpisodeDto> { it.index }.thenBy { it.key })
        .toList()
}

/**
 * Keeps only AES-128 key tags, takes the first non-blank URI group and resolves it against
 * baseUrl. Only URLs starting with "http" are kept, deduplicated in order.
 */
fun parseHuangguoAes128KeyUris(playlist: String, baseUrl: String): List<String> {
    return extKeyLinePattern.findAll(playlist)
        .mapNotNull { match ->
            val method = extKeyMethodPattern.find(match.value)?.groupValues?.getOrNull(1)
            if (!method.equals("AES-128", ignoreCase = true)) {
                return@mapNotNull null
            }
            val uriMatch = extKeyUriPattern.find(match.value) ?: return@mapNotNull null
            val rawUri = uriMatch.groupValues.drop(1).firstOrNull { !it.isBlank() } ?: return@mapNotNull null
            val resolved = resolveProviderUrl(baseUrl, rawUri)
            if (resolved.startsWith("http")) resolved else null
        }
        .distinct()
        .toList()
}

/**
 * Reads JSON-LD objects of type WebPage, VideoObject, TVSeries or Movie whose url matches the
 * page; null when none match or the page URL cannot be parsed.
 */
private fun parseHuangguoDetailMetadata(
    html: String,
    pageUrl: String,
    provider: String,
    providerId: String
): HuangguoDetailMetadata? {
    val detailUri = runCatching { URI(pageUrl) }.getOrNull() ?: return null
    var title = ""
    var description = ""
    var coverUrl = ""
    var onlineDate = ""
    var found = false
    for (match in jsonLdScriptPattern.findAll(html)) {
        val root = runCatching { Json.parseToJsonElement(match.groupValues[1].decodeHtml()) }.getOrNull()
            ?: continue
        val objects = ArrayList<JsonObject>()
        collectJsonLdObjects(root, objects)
        for (obj in objects) {
            val types = obj.jsonLdTypes()
            if (types.none { setOf("WebPage", "VideoObject", "TVSeries", "Movie").contains(it) }) {
                continue
            }
            if (!jsonLdMatchesDetail(obj.firstJsonString("url", ""), detailUri, pageUrl, provider)) {
                continue
            }
            var name = obj.firstJsonString("name", "headline")
            if (name.isBlank() || name.isUnusableTitle(providerId)) {
                continue
            }
            // A VideoObject seen after a title is set keeps that earlier title, so a page or
            // series name is not replaced by an episode name.
            if (!title.isBlank() && "WebPage" !in types && "TVSeries" !in types && "Movie" !in types) {
                name = title
            }
            // Description and cover keep the first non-blank value found.
            if (description.isBlank()) {
                description = obj.firstJsonString("description")
            }
            if (coverUrl.isBlank()) {
                coverUrl = obj.firstJsonUrl("image", "thumbnailUrl")
            }
            val date = firstNonEmpty(
                obj.firstJsonString("uploadDate"),
                obj.firstJsonString("datePublished")
            ).normalizeDate()
            // Dates fill an empty slot, but a VideoObject's upload or publish date replaces an
            // earlier date.
            if (!date.isBlank() && (onlineDate.isBlank() || "VideoObject" in types)) {
                onlineDate = date
            }
            found = true
            title = name
        }
    }
    return if (found) HuangguoDetailMetadata(title, description, coverUrl, onlineDate) else null
}

/**
 * Builds one Drama from a detail page, or null when the id is invalid for the canonical provider
 * or no usable title exists. Title sources in order: JSON-LD metadata, h1, og:title, then the
 * title tag.
 */
fun parseHuangguoDramaPage(
    html: String,
    pageUrl: String,
    provider: String,
    providerId: String,
    category: String? = null,
    episodeCount: Int? = null
): Drama? {
    val canonicalProvider = ContentSourceRegistry.canonicalProvider(provider)
    val id = providerId.trim().trim('/')
    if (!ContentSourceRegistry.isValidProviderId(canonicalProvider, id)) {
        return null
    }
    val metadata = parseHuangguoDetailMetadata(html, pageUrl, canonicalProvider, id)
    // The meta block is searched in the stripped html, so script text cannot supply a false match.
    val metaBlock = classBlock(nonContentPattern.replace(html, ""), "hg-web-detail__meta")
    val metaText = metaBlock.cleanText()
    // An episode count is read from the page only on one provider branch; otherwise the
    // episodeCount argument is used.
    val pageEpisodeCount = if (canonicalProvider == "") {
        firstNonEmpty(extractAttr(metaBlock, "data-ep-base"), metaText).episodeIndex(0).takeIf { it > 0 }
    } else {
        null
    }
    val score = firstNonEmpty(
        classText(metaBlock, "hg-web-detail__score"),
        firstMatch(scorePattern, metaText)
    ).normalizeScore()
    val views = firstMatch(viewsPattern, metaText).normalizeViews()
    val remark = firstMatch(detailRemarkPattern, metaText)
    val metadataTitle = metadata?.title ?: ""
    val h1Title = h1Pattern.find(html)?.groupValues?.getOrNull(1)?.cleanText() ?: ""
    val ogTitle = ogTitleMetaPattern.find(html)?.groupValues?.getOrNull(1)?.decodeHtml() ?: ""
    val pageTitle = titlePattern.find(html)?.groupValues?.getOrNull(1)?.cleanText() ?: ""
    val title = firstHuangguoTitle(id, metadataTitle, h1Title, ogTitle, pageTitle)
    if (title.isBlank()) {
        return null
    }
    val metadataCover = metadata?.coverUrl ?: ""
    val imageMeta = imageMetaPattern.find(html)?.groupValues?.getOrNull(1) ?: ""
    // The JSON-LD cover wins over og/twitter image meta, and the result must pass the image host
    // check.
    val coverUrl = resolveProviderUrl(pageUrl, firstNonEmpty(metadataCover, imageMeta)).validCoverUrl()
    val description = firstNonEmpty(metadata?.description ?: "", html.extractDescription())
    val metadataDate = metadata?.onlineDate ?: ""
    val dateText = if (!metaText.contains("")) null else metaText
    val onlineDate = firstNonEmpty(metadataDate, (dateText ?: "").normalizeDate())
    val tags = html.extractTags()
    return HuangguoDramaCardDto(
        providerId = id,
        title = title,
        description = description,
        coverUrl = coverUrl,
        episodeCount = pageEpisodeCount ?: episodeCount,
        category = category,
        remark = if (!remark.isBlank()) remark else null,
        score = score,
        views = views,
        onlineDate = onlineDate,
        tags = tags
    ).dramaFromCard(canonicalProvider)
}

/**
 * Lists master-playlist variants: a tag line records the height, and the next non-comment line is
 * its URI. Variants are deduplicated by URL, keeping the first, and stably sorted by height
 * descending. RESOLUTION=1280x720 gives quality 720; a variant without a height gets null and
 * sorts last.
 */
fun parseHuangguoMasterVariants(playlist: String, playlistUrl: String): List<HuangguoMasterVariant> {
    val baseUri = runCatching { URI(playlistUrl) }.getOrNull() ?: return emptyList()
    val variants = ArrayList<HuangguoMasterVariant>()
    var expectingUri = false
    var height = 0
    for (rawLine in playlist.lineSequence()) {
        val line = rawLine.trim()
        if (line.isEmpty()) {
            continue
        }
        if (line.startsWith("", ignoreCase = true)) {
            height = resolutionPattern.find(line)?.groupValues?.getOrNull(2)?.toIntOrNull() ?: 0
            expectingUri = true
            continue
        }
        if (!line.startsWith("#") && expectingUri) {
            // Relative lines such as "720p/index.m3u8" resolve against the playlist URL, giving a
            // sibling path.
            val resolved = runCatching { baseUri.resolve(line).toString() }.getOrNull()
            if (resolved != null) {
                val url = normalizeProviderMediaUrl(playlistUrl, resolved)
                if (url != null) {
                    variants.add(HuangguoMasterVariant(url, height.takeIf { it > 0 }))
                }
            }
            // The flag is cleared even when the URL is rejected, so later lines are not read as
            // this variant's URI.
            expectingUri = false
        }
    }
    return variants.distinctBy { it.url }.sortedWith(compareByDescending { it.quality ?: 0 })
}

/**
 * Reads video-card articles, falling back to any article whose text mentions video-card. Only the
 * first series/video link in each block counts, and a repeated source id is dropped. Category
 * comes from the path prefix.
 */
fun parseHuangguoVideoCards(html: String, baseUrl: String): List<Drama> {
    var blocks = videoCardPattern.findAll(html).map { it.value }.toList()
    if (blocks.isEmpty()) {
        blocks = anyArticlePattern.findAll(html)
            .map { it.value }
            .filter { it.contains("video-card", ignoreCase = true) }
            .toList()
    }
    val seen = LinkedHashSet<String>()
    return blocks.mapNotNull { block ->
        val match = videoLinkPattern.find(block) ?: return@mapNotNull null
        val (path, sourceId) = videoSourceId(match.groupValues[1])
        if (!isValidVideoId(sourceId) || !seen.add(sourceId)) {
            return@mapNotNull null
        }
        val text = firstNonEmpty(extractAttr(block, "title", "", "aria-label"), block.cleanText())
        val title = if (text.isBlank()) sourceId else text
        val category = if (path.startsWith("series/")) "series" else "video"
        HuangguoDramaCardDto(
            providerId = sourceId,
            title = title,
            description = firstNonEmpty(
                extractAttr(block, "data-description", "description"),
                block.extractDescription()
            ),
            coverUrl = resolveProviderUrl(
                baseUrl,
                extractClosestAttr(block, "data-src", "data-original", "src")
            ).validCoverUrl(),
            category = category,
            remark = firstNonEmpty(classText(block, "bg-black/55"), classText(block, "text-gold-dim"))
        ).dramaFromCard("huangguo-video")
    }
}

/**
 * Only /video/ links become episodes. Blocks are video-card articles or, when there are none, the
 * bare links.
 */
fun parseHuangguoVideoEpisodes(html: String, baseUrl: String): List<HuangguoEpisodeDto> {
    val cards = videoCardPattern.findAll(html).map { it.value }.toList()
    val blocks = if (cards.isEmpty()) videoLinkPattern.findAll(html).map { it.value }.toList() else cards
    val seen = HashSet<String>()
    return blocks.mapNotNull { block ->
        val match = videoLinkPattern.find(block) ?: return@mapNotNull null
        val (path, sourceId) = videoSourceId(match.groupValues[1])
        if (!path.startsWith("video/") || !isValidToken(sourceId)) {
            return@mapNotNull null
        }
        val url = resolveProviderUrl(baseUrl, match.groupValues[1])
        if (!seen.add(sourceId) || !seen.add(url)) {
            return@mapNotNull null
        }
        val title = firstNonEmpty(extractAttr(block, "title", ""), block.cleanText())
        // Each accepted episode adds two entries to seen (id and URL), so halving its size numbers
        // them 1, 2, 3 in page order when the title has no number.
        val fallbackIndex = seen.size / 2
        HuangguoEpisodeDto(sourceId, title, url, title.episodeIndex(fallbackIndex), parseDataHls(block, baseUrl))
    }.sortedWith(compareBy<HuangguoEpisodeDto> { it.index }.thenBy { it.key })
}

private fun resolveProviderUrl(baseUrl: String, rawUrl: String): String {
    val value = rawUrl.decodeHtml().trim().replace("\\/", "/")
    if (value.isBlank()) {
        return ""
    }
    val uri = runCatching {
        if (value.startsWith("//")) URI("https:" + value) else URI(value)
    }.getOrNull() ?: return ""
    val absolute = runCatching {
        if (!uri.isAbsolute) URI(baseUrl).resolve(uri) else uri
    }.getOrNull() ?: return ""
    return runCatching {
        URI("https", absolute.userInfo, absolute.host, absolute.port, absolute.path, absolute.query, null).toString()
    }.getOrElse { absolute.toString() }
}

/**
 * Picks the variant with the greatest height, then bandwidth, then earliest position. A variant at
 * height 1080 with bandwidth 0 beats height 720 at 5000000. Variants with neither value are
 * ignored, and a bandwidth beyond Int range reads as 0.
 */
fun selectBestM3u8Variant(playlist: String, playlistUrl: String): String? {
    data class Candidate(val url: String, val height: Int, val bandwidth: Int, val order: Int)

    val baseUri = runCatching { URI(playlistUrl) }.getOrNull() ?: return null
    val candidates = ArrayList<Candidate>()
    var pending: Pair<Int, Int>? = null
    for (rawLine in playlist.lineSequence()) {
        val line = rawLine.trim()
        if (line.isEmpty()) {
            continue
        }
        if (line.startsWith("", ignoreCase = true)) {
            val height = resolutionPattern.find(line)?.groupValues?.getOrNull(2)?.toIntOrNull() ?: 0
            val bandwidth = bandwidthPattern.find(line)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
            pending = Pair(height, bandwidth)
            continue
        }
        val info = pending
        if (!line.startsWith("#") && info != null) {
            val resolved = runCatching { baseUri.resolve(line).toString() }.getOrNull()
            val url = resolved?.let { normalizeProviderMediaUrl(playlistUrl, it) }
            if (url != null) {
                val (height, bandwidth) = info
                if (height > 0 || bandwidth > 0) {
                    candidates.add(Candidate(url, height, bandwidth, candidates.size))
                }
            }
            // Each tag line pairs with at most one URI line.
            pending = null
        }
    }
    return candidates
        .sortedWith(
            compareByDescending<Candidate> { it.height }
                .thenByDescending { it.bandwidth }
                .thenBy { it.order }
        )
        .firstOrNull()
        ?.url
}

/**
 * Each card's search stops at the next card's start, so a missing closing tag cannot absorb the
 * following card; if no closing tag is found, only the opening tag is returned.
 */
private fun splitAiCardBlocks(html: String): List<String> {
    val starts = aiCardStartPattern.findAll(html).toList()
    return starts.mapIndexed { index, match ->
        val end = starts.getOrNull(index + 1)?.range?.first ?: html.length
        htmlElementBlock(html.substring(0, end), match.range.first, match.range.last + 1, "div")
    }
}

/**
 * A title is usable only when it is non-empty, differs from the provider id and two fixed values,
 * contains no markup-like fragment such as class= or hg-search prefixes, and passes a check
 * against one fixed phrase.
 */
private fun String.isUnusableTitle(providerId: String): Boolean {
    val value = trim()
    if (value.isNotEmpty() && value != providerId && value != "" && value != "") {
        val markup =
            Regex("(?i)(?:\\b(?:class|type|title|aria-label)\\s*=|(?:data|ata)-search-input|hg-search(?:__|-))")
        if (!markup.containsMatchIn(value) &&
            (!value.contains("") || !value.contains("\u6682\u65e0\u641c\u7d22\u8bb0\u5f55"))
        ) {
            return false
        }
    }
    return true
}

/**
 * Returns null, not "", so a rejected or blank cover leaves the Drama without one.
 */
private fun String.validCoverUrl(): String? {
    return takeIf { !it.isBlank() && isHuangguoImageUrl(it) }
}

/**
 * Uses the last "series" or "video" path segment and the one after it: "/series/abc/?x" yields
 * "series/abc". A missing kind or id yields blanks, which the callers reject.
 */
private fun videoSourceId(href: String): Pair<String, String> {
    val path = runCatching { URI(href.decodeHtml()).path }.getOrNull()
    val parts = (path ?: href).trim('/').split('/')
    val kindIndex = parts.indexOfLast { it == "series" || it == "video" }
    val kind = parts.getOrNull(kindIndex) ?: ""
    val id = (parts.getOrNull(kindIndex + 1) ?: "").cleanId()
    return if (!kind.isBlank() && !id.isBlank()) {
        Pair(kind + "/" + id, kind + "/" + id)
    } else {
        Pair("", "")
    }
}
