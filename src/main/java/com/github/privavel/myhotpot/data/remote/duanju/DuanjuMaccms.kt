/*
 * Scrapes MacCMS-style short-drama websites into Drama, chapter and playback data. Catalog and
 * search build a per-source page address, fetch it through the DuanjuHttp transport, and turn the
 * HTML into Drama cards keyed by a numeric id read from each card link. Detail tries a fixed list
 * of candidate addresses in order and returns the first one that yields a drama and at least one
 * playable chapter. Playback reads a stream address from script text and normalizes it. The class
 * keeps no state besides the transport, and the companion object holds the selector lists and
 * regexes used by every parser.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import java.net.URI

class DuanjuMaccms(private val transport: DuanjuHttp) {
    /**
     * One anchor taken from an episode list; key and url both return href, which may be relative
     * and is resolved against the detail page address in detail.
     */
    class Episode(val href: String, val title: String) {
        val key: String get() = href
        val url: String get() = href
    }

    /**
     * The keyword is not a search term here: catalogAddress uses it as a category or tid value.
     * The Boolean is true exactly when this page produced at least one card.
     */
    suspend fun catalog(source: DuanjuSource, page: Int, keyword: String): Pair<List<Drama>, Boolean> {
        // Sources with no catalog address give an empty page and false instead of throwing, unlike
        // search.
        val raw = catalogAddress(source, page, keyword) ?: return Pair(
            emptyList(),
            false
        )
        val referer = source.baseReferer
        val html = fetchPage(source, raw, referer)
        val dramas = cards(html, source, referer)
        return Pair(dramas, dramas.isNotEmpty())
    }

    /**
     * Each candidate is skipped when its fetch throws MyHotpotFailure, when it lists no episodes,
     * when source.drama returns null, or when no episode resolves to a chapter. The first
     * candidate that passes all of these wins. If none does, the last recorded failure is thrown.
     */
    suspend fun detail(source: DuanjuSource, id: String): ProviderDetail {
        val referer = source.baseReferer
        var lastFailure: MyHotpotFailure? = null

        for (address in detailCandidates(source, id)) {
            val html = try {
                fetchPage(source, address, referer)
            } catch (failure: MyHotpotFailure) {
                lastFailure = failure
                continue
            }

            val items = episodes(html)
            if (items.isEmpty()) {
                lastFailure = MyHotpotFailure.InvalidPayload(source.displayName + "未解析到分集列表")
                continue
            }

            // A null drama skips the candidate without touching lastFailure, so an earlier failure
            // message is kept.
            val drama = source.drama(
                id = id,
                title = detailTitle(html),
                description = detailIntro(html),
                cover = detailCover(html, address),
                category = detailCategory(html),
                totalEpisodes = items.size
            ) ?: continue

            // Episodes whose href cannot be made absolute are dropped. The label falls back to the
            // href when the anchor text is empty, and the 1-based position (3 for the third
            // anchor) is passed to episodeNumber as its second argument.
            val chapters = items
                .mapIndexedNotNull { index, episode ->
                    val url = DuanjuMappers.absolute(address, episode.url) ?: return@mapIndexedNotNull null
                    val label = episode.title.ifEmpty { episode.href }
                    DuanjuMappers.chapter(
                        source,
                        id,
                        DuanjuMappers.episodeNumber(label, index + 1),
                        episode.title,
                        url,
                        url,
                        referer
                    )
                }

            if (chapters.isNotEmpty()) {
                return ProviderDetail(drama, DuanjuMappers.sortChapters(chapters))
            }

            lastFailure = MyHotpotFailure.InvalidPayload(
                source.displayName + "未解析到可播放分集"
            )
        }

        // When detailCandidates returns an empty list, the loop never runs and lastFailure stays
        // null, so the generic not-found message is thrown.
        throw lastFailure ?: MyHotpotFailure.InvalidPayload(
            source.displayName + "未找到该剧的详情页"
        )
    }

    /**
     * A blank keyword also makes searchAddress return null, so it throws the same failure as an
     * unsupported source.
     */
    suspend fun search(source: DuanjuSource, keyword: String): List<Drama> {
        val raw = searchAddress(source, keyword)
            ?: throw MyHotpotFailure.InvalidPayload(
                source.displayName + "暂不支持在线搜索"
            )
        val html = fetchPage(source, raw, source.baseReferer)
        return cards(html, source, source.baseReferer)
    }

    /**
     * The page URL itself is sent as the referer. A null or empty extracted address ends in
     * UnsupportedMedia.
     */
    suspend fun playbackUrl(source: DuanjuSource, pageUrl: String): String {
        val html = fetchPage(source, pageUrl, pageUrl)
        return playbackUrlFromBody(html)?.takeIf { it.isNotEmpty() }
            ?: throw MyHotpotFailure.UnsupportedMedia(
                source.displayName + "未返回有效播放地址，请刷新章节后重试"
            )
    }

    /**
     * Builds the list page address for each source, using the trimmed keyword as a category or tid
     * and falling back to a fixed default when it is blank. For example, PIGUO with page 1 and a
     * blank keyword gives "$base/p/66/c/" followed by pathSegment("67") with no query string.
     */
    private fun catalogAddress(source: DuanjuSource, page: Int, keyword: String): String? {
        // Every template adds its own "/", so a trailing slash on baseUrl is removed to avoid
        // "//".
        val base = source.baseUrl.trimEnd('/')
        val search = keyword.trim()
        return when (source) {
            DuanjuSource.HUAGUO -> {
                // HUAGUO's first unfiltered page is the site root; every other page goes through
                // search.html.
                if (page <= 1 && search.isEmpty()) "$base/" else {
                    val tid = search.ifEmpty { "27" }
                    "$base/search.html?page=$page&searchtype=5&tid=${DuanjuMappers.queryComponent(tid)}&year="
                }
            }

            DuanjuSource.WUGUO -> {
                // first() throws NoSuchElementException if the static WUGUO category list is
                // empty.
                val category = search.ifEmpty { DuanjuCategories.staticCategories(DuanjuSource.WUGUO).first().id }
                "$base/index.php/vod/search/class/${DuanjuMappers.pathSegment(category)}/page/$page.html"
            }

            DuanjuSource.PIGUO -> {
                val category = search.ifEmpty { "67" }
                if (page <= 1) {
                    "$base/p/66/c/${DuanjuMappers.pathSegment(category)}"
                } else {
                    "$base/p/66/c/${DuanjuMappers.pathSegment(category)}?year=&page=$page"
                }
            }

            else -> null
        }
    }

    private fun searchAddress(source: DuanjuSource, keyword: String): String? {
        val base = source.baseUrl.trimEnd('/')
        // The return inside ifEmpty leaves the function, so a blank keyword yields null before the
        // source is examined.
        val query = keyword.trim().ifEmpty { return null }
        return when (source) {
            DuanjuSource.HUAGUO -> "$base/search.html?searchword=${DuanjuMappers.queryComponent(query)}"
            DuanjuSource.WUGUO -> "$base/index.php/vod/search/page/1/wd/${DuanjuMappers.pathSegment(query)}.html"
            DuanjuSource.PIGUO -> "$base/q/${DuanjuMappers.pathSegment(query)}?page=1"
            else -> null
        }
    }

    /**
     * The order of each list is the order in which detail tries them. The id is escaped with
     * pathSegment before it is inserted.
     */
    private fun detailCandidates(source: DuanjuSource, id: String): List<String> {
        val base = source.baseUrl.trimEnd('/')
        val identifier = DuanjuMappers.pathSegment(id)
        return when (source) {
            DuanjuSource.HUAGUO -> listOf(
                "$base/zywview/$identifier.html",
                "$base/zywdetail/$identifier.html",
                "$base/detail/$identifier.html"
            )

            DuanjuSource.WUGUO -> listOf(
                "$base/index.php/vod/detail/id/$identifier.html",
                "$base/dramaDetail/$identifier.html",
                "$base/detail/$identifier.html"
            )

            DuanjuSource.PIGUO -> listOf(
                "$base/movie/$identifier",
                "$base/p/66/d/$identifier"
            )

            else -> emptyList()
        }
    }

    /**
     * Every page request uses PAGE_TIMEOUT_MS. Transport failures propagate unchanged, and detail
     * catches them as MyHotpotFailure.
     */
    private suspend fun fetchPage(source: DuanjuSource, url: String, refer: String): String {
        return transport.execute(
            DuanjuRequest(
                source = source,
                url = url,
                referer = refer,
                timeoutMs = PAGE_TIMEOUT_MS
            )
        ).text()
    }

    /**
     * Card elements are chosen by class; anchorBlocks is used only when no class matches. A card
     * is kept only if it has a link, a title and an id from sourceIdFromUrl, and page order is
     * preserved.
     */
    private fun cards(html: String, source: DuanjuSource, refer: String): List<Drama> {
        val cardElements = DuanjuHtml.elementsByClass(html, CARD_CLASSES)
            .ifEmpty { anchorBlocks(html) }

        // An id already seen drops the later card, so the first card for a drama wins.
        val seen = linkedSetOf<String>()
        return cardElements.mapNotNull { card ->
            val url = card.linkOf(refer).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val title = card.titleOf().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val id = sourceIdFromUrl(url) ?: return@mapNotNull null
            if (!seen.add(id)) return@mapNotNull null

            val remark = card.cardRemark()
            source.drama(
                id = id,
                title = title,
                cover = card.cardCover(url),
                // A remark without digits tells no episode count.
                totalEpisodes = if (remark.any(Char::isDigit)) DuanjuMappers.episodeNumber(remark, 0) else 0,
                remark = remark
            )
        }
    }

    // Walks back from each detail link to the nearest enclosing <li>/<div> that contains it.
    private fun anchorBlocks(html: String): List<DuanjuHtml.Element> {
        // Indexes found below refer to this cleaned text, not to the raw html.
        val document = DuanjuHtml.cleanMarkup(html)
        // Keyed by the block's start and end offsets, so several detail links inside one block
        // produce a single element, in the order first found.
        val result = linkedMapOf<Pair<Int, Int>, DuanjuHtml.Element>()
        DuanjuHtml.anchors(document, DETAIL_LINK).forEach { anchor ->
            // The page may carry the href with its & written as &amp;.
            val linkIndex = document.indexOf(anchor.attr("href")).takeIf { it >= 0 }
                ?: document.indexOf(anchor.attr("href").replace("&", "&amp;"))
            // Links whose href appears in the text neither raw nor with &amp; are skipped.
            if (linkIndex < 0) return@forEach
            var tagIndex = linkIndex
            while (tagIndex > 0) {
                // lastIndexOf searches backward from tagIndex, so maxOf picks whichever of <li or
                // <div starts closer before the link. It is -1 only when neither exists.
                val opening = maxOf(
                    document.lastIndexOf("<li", tagIndex),
                    document.lastIndexOf("<div", tagIndex)
                )
                if (opening < 0) break
                // The name is read up to the first non-alphanumeric character, so "<link" gives
                // "link" and "<divider" gives "divider". Either one ends the search for this
                // anchor.
                val tag = document.substring(opening + 1)
                    .takeWhile { it.isLetterOrDigit() }
                    .lowercase()
                if (tag != "li" && tag != "div") {
                    break
                }
                val openingEnd = document.indexOf('>', opening)
                val contentStart = openingEnd + 1
                val closing = DuanjuHtml.findClosingTag(document, contentStart, tag)
                // A block that closes before the link is an earlier sibling, not a container, so
                // the search moves further back.
                if (closing != null && closing > linkIndex) {
                    result[opening to closing] = DuanjuHtml.Element(
                        tag,
                        DuanjuHtml.parseAttributes(document.substring(opening + 1 + tag.length, openingEnd)),
                        document.substring(contentStart, closing)
                    )
                    break
                }
                // Restarting one character before this opening means the next lastIndexOf cannot
                // find the same tag again.
                tagIndex = opening - 1
            }
        }
        return result.values.toList()
    }

    /**
     * Container classes are tried in list order, and the first class that yields any episode
     * decides the result. Within a class, hrefs are deduplicated and anchors whose text contains
     * "APP" or "下载" are dropped.
     */
    private fun episodes(html: String): List<Episode> {
        val document = DuanjuHtml.cleanMarkup(html)
        EPISODE_CONTAINERS.forEach { className ->
            val items = mutableListOf<Episode>()
            // The set is rebuilt for each class. An href is recorded before the EPISODE_LINK test,
            // so a repeat of a rejected href is also skipped.
            val seen = hashSetOf<String>()
            DuanjuHtml.elementsByClass(document, listOf(className)).forEach { container ->
                DuanjuHtml.allAnchors(container.inner).forEach { anchor ->
                    val href = anchor.attr("href")
                    if (href.isEmpty() || !seen.add(href)) return@forEach
                    if (!EPISODE_LINK.containsMatchIn(href)) return@forEach
                    val title = anchor.text()
                    if (title.contains("APP") || title.contains("下载")) return@forEach
                    items += Episode(href, title)
                }
            }
            if (items.isNotEmpty()) return items
        }

        // Fallback when no container gives episodes: every anchor in the whole document that
        // matches EPISODE_LINK, with the same duplicate and text filters.
        val seen = hashSetOf<String>()
        return DuanjuHtml.anchors(document, EPISODE_LINK)
            .mapNotNull { anchor ->
                val href = anchor.attr("href")
                if (href.isEmpty() || !seen.add(href)) return@mapNotNull null
                val title = anchor.text()
                if (title.contains("APP") || title.contains("下载")) null else Episode(href, title)
            }
    }

    /**
     * The first title class with non-empty text wins; otherwise the page's title text is used.
     * Both results pass through cleanTitle.
     */
    private fun detailTitle(html: String): String {
        DETAIL_TITLE_CLASSES.forEach { className ->
            DuanjuHtml.firstByClass(html, className)?.text()?.takeIf(String::isNotEmpty)?.let { return cleanTitle(it) }
        }
        return cleanTitle(DuanjuHtml.titleText(html))
    }

    /**
     * Intro text is capped at 2000 characters. Without a matching class it uses the first meta
     * description, or an empty string.
     */
    private fun detailIntro(html: String): String {
        DETAIL_INTRO_CLASSES.forEach { className ->
            DuanjuHtml.firstByClass(html, className)?.text()?.takeIf(String::isNotEmpty)?.let { return it.take(2000) }
        }
        return DuanjuHtml.metaContents(html, "name", "description").firstOrNull()?.take(2000).orEmpty()
    }

    /**
     * Cover classes are searched before every image on the page. For each image the lazy-load
     * attributes are tried before src, and the first value DuanjuMappers.cover accepts is
     * returned. Here referer is the detail address used as the base URL.
     */
    private fun detailCover(html: String, referer: String): String? {
        for (className in DETAIL_COVER_CLASSES) {
            DuanjuHtml.elementsByClass(html, listOf(className)).forEach { element ->
                DuanjuHtml.images(element.inner).forEach { image ->
                    listOf("data-original", "data-src", "src").forEach { attribute ->
                        DuanjuMappers.cover(referer, image.attr(attribute))?.let { return it }
                    }
                }
            }
        }
        DuanjuHtml.images(html).forEach { image ->
            listOf("data-original", "data-src", "src").forEach { attribute ->
                DuanjuMappers.cover(referer, image.attr(attribute))?.let { return it }
            }
        }
        return null
    }

    /**
     * Joins the non-empty anchor texts of the first element of each class, e.g. tags "A" and "B"
     * give "A, B". Classes are tried in order and an empty string means none matched.
     */
    private fun detailCategory(html: String): String {
        DETAIL_CATEGORY_CLASSES.forEach { className ->
            val category = DuanjuHtml.firstByClass(html, className)
                ?.inner
                ?.let { DuanjuHtml.allAnchors(it) }
                ?.map(DuanjuHtml.Element::text)
                ?.filter(String::isNotEmpty)
                .orEmpty()
            if (category.isNotEmpty()) return category.joinToString(", ")
        }
        return ""
    }

    companion object {
        /**
         * 20 seconds per page fetch.
         */
        const val PAGE_TIMEOUT_MS = 20_000L

        val CARD_CLASSES = listOf(
            "col-lg-2", "col-xl-2", "module-item", "module-poster-item",
            "public-list-box", "videoBox", "detail-list-item", "col-md-6",
            "col-6", "listItem",
            "FeaturedList_featuredItem", "BrowseList_listItem",
            "SecondList_secondListItem", "vodlist__item", "v_list",
            "entry-wrapper", "TagBookList_tagItem"
        )
        /**
         * Tried in order inside a card; the first class with non-empty text becomes the remark.
         */
        val REMARK_CLASSES = listOf(
            "meta-post-type2", "imagelabel", "module-item-note",
            "pic-text", "lastChapter",
            "SecondList_totalChapterNum", "SecondList_bookType"
        )
        val DETAIL_TITLE_CLASSES = listOf(
            "module-info-heading", "detail-title", "video-info-title", "page-title"
        )
        val DETAIL_INTRO_CLASSES = listOf(
            "module-info-introduction-content", "detail-content",
            "video-info-content", "introduction_introEllipsis"
        )
        val DETAIL_COVER_CLASSES = listOf(
            "module-item-pic", "detail-pic", "video-info-pic", "pic"
        )
        val DETAIL_CATEGORY_CLASSES = listOf(
            "module-info-tag-link", "detail-tag", "video-info-actor"
        )
        /**
         * Order matters: episodes returns the episodes of the first class here that produces any.
         */
        val EPISODE_CONTAINERS = listOf(
            "content__playlist", "playlink", "pcDrama_catalogItem",
            "catalogItem", "playlist", "tab-pane", "playList"
        )
        /**
         * Case-insensitive; matches paths such as "/play/", "/vod/play/", "/vodplay/" and
         * "/drama-play", or an episode_id query parameter.
         */
        val EPISODE_LINK = Regex("""(?i)/(?:vod/)?play/|/vodplay/|/drama-play|episode_id=""")
        /**
         * Detail-style path prefixes, optionally after "/index.php/vod"; anchorBlocks uses it to
         * choose which links to wrap.
         */
        val DETAIL_LINK = Regex("""(?i)/(?:index\.php/vod/)?(?:detail|vod|show|view|movie|drama|zywview|xzyxvd)/""")

        /**
         * (?s) lets the lazy body cross newlines, so the capture ends at the first "}" followed
         * only by whitespace and </script>.
         */
        val PLAYER_DATA = Regex("""(?s)player_aaaa\s*=\s*(\{.*?\})\s*</script>""")
        val PLAYER_URL_FIELD = Regex("""(?i)"url"\s*:\s*"([^"]+)"""")
        val LEGACY_URL = Regex("""(?i)\$\.url\s*=\s*"([^"]+)"""")
        /**
         * Unlike PLAYER_URL_FIELD, this only accepts "url" values containing .m3u8 or .mp4.
         */
        val JSON_URL = Regex("""(?i)"url"\s*:\s*"([^"]+\.(?:m3u8|mp4)[^"]*)"""")
        val BARE_URL = Regex("""(?i)(https?://[^\s"'<>]+\.(?:m3u8|mp4)[^\s"'<>]*)""")

        /**
         * Takes the numeric segment after a known prefix, e.g. "/vod/123.html" becomes "/vod/123/"
         * in sourceIdFromUrl and yields "123".
         */
        val DETAIL_PATH = Regex(
            """(?i)/(?:voddetail|detail|show|vod|drama|movie|tv)/([0-9]+)(?:[-./]|$)"""
        )
        val UNICODE_ESCAPE = Regex("""\\?u([0-9a-fA-F]{4})""")
        val NUMERIC = Regex("^[0-9]+$")

        private fun DuanjuHtml.Element.cardRemark(): String {
            REMARK_CLASSES.forEach { className ->
                DuanjuHtml.firstByClass(inner, className)?.text()?.takeIf(String::isNotEmpty)?.let { return it }
            }
            return ""
        }

        /**
         * Image attributes are tried first, lazy-load before src. After that, only data-original
         * and data-src on anchors are checked.
         */
        private fun DuanjuHtml.Element.cardCover(refer: String): String? {
            DuanjuHtml.images(inner).forEach { image ->
                listOf("data-original", "data-src", "src").forEach { attribute ->
                    DuanjuMappers.cover(refer, image.attr(attribute))?.let { return it }
                }
            }
            DuanjuHtml.allAnchors(inner).forEach { anchor ->
                listOf("data-original", "data-src").forEach { attribute ->
                    DuanjuMappers.cover(refer, anchor.attr(attribute))?.let { return it }
                }
            }
            return null
        }

        /**
         * Uses the first anchor href that is non-empty, not javascript:, and resolves to a
         * non-empty absolute URL. An empty string means none, which makes cards drop the card.
         */
        private fun DuanjuHtml.Element.linkOf(refer: String): String {
            return DuanjuHtml.allAnchors(inner)
                .mapNotNull { anchor ->
                    anchor.attr("href")
                        .takeIf { it.isNotEmpty() && !it.startsWith("javascript:", ignoreCase = true) }
                }
                .firstNotNullOfOrNull { url -> DuanjuMappers.absolute(refer, url)?.takeIf(String::isNotEmpty) }
                .orEmpty()
        }

        /**
         * Every child element and image is checked for a title attribute before any is checked for
         * alt. Child elements come before images, and the first anchor text is the last resort.
         */
        private fun DuanjuHtml.Element.titleOf(): String {
            listOf("title", "alt").forEach { attribute ->
                (DuanjuHtml.childElements(inner) + DuanjuHtml.images(inner))
                    .firstNotNullOfOrNull { it.attr(attribute).takeIf(String::isNotEmpty) }
                    ?.let { return it }
            }
            return DuanjuHtml.allAnchors(inner)
                .firstNotNullOfOrNull { it.text().takeIf(String::isNotEmpty) }
                .orEmpty()
        }

        /**
         * The player_aaaa object is tried first. If it has no "url" field, the legacy, JSON and
         * bare patterns are tried on the whole page, in that order.
         */
        private fun playbackUrlFromBody(html: String): String? {
            PLAYER_DATA.find(html)
                ?.groupValues
                ?.getOrNull(1)
                ?.let { payload ->
                    PLAYER_URL_FIELD.find(payload)
                        ?.groupValues
                        ?.getOrNull(1)
                        ?.let { return normalizePlaybackUrl(it) }
                }

            listOf(LEGACY_URL, JSON_URL, BARE_URL).forEach { pattern ->
                pattern.find(html)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.let { return normalizePlaybackUrl(it) }
            }
            return null
        }

        // Some playlists carry an escaped (\uXXXX) path segment before the file name; decode it and rebuild the m3u8 address.
        internal fun normalizePlaybackUrl(raw: String): String {
            var url = raw.replace("\\/", "/").trim().trim(',', '\\', '。', '，', ';', '；').trim()
            // An empty string goes back to the caller as is and is never null; playbackUrl refuses
            // it.
            if (url.isEmpty()) return ""
            // Only addresses containing "p." or "c1." are rewritten; all others are returned as
            // cleaned.
            if (url.contains("p.") || url.contains("c1.")) {
                val parts = url.split("/")
                if (parts.size >= 3) {
                    val prefix = parts.dropLast(2).joinToString("/")
                    val encoded = parts[parts.size - 2]
                    val decoded = unicodeDecode(encoded)
                    if (decoded != encoded) {
                        url = "$prefix/${DuanjuMappers.pathSegment(decoded)}/index.m3u8"
                    }
                }
            }
            return url
        }

        /**
         * Four strategies in order: DETAIL_PATH, the last all-digit segment, a dashed segment, and
         * an id query parameter. A URL that URI cannot parse gives null.
         */
        fun sourceIdFromUrl(url: String): String? {
            val path = runCatching { URI(url).path.orEmpty() }.getOrNull() ?: return null
            val normalized = path.removeSuffix(".html")
            DETAIL_PATH.find("$normalized/")?.groupValues?.getOrNull(1)?.let { return it }

            // Scanning from the end makes "/list/2/55" give "55".
            val segments = normalized.trim('/').split("/")
            for (index in segments.indices.reversed()) {
                val segment = segments[index].removeSuffix(".html")
                if (NUMERIC.matches(segment)) return segment
            }

            // For "/play/123-1-2.html", DETAIL_PATH and the digit scan fail, and the leading "123"
            // is taken. A dashed segment with no numeric part is passed over.
            segments.firstNotNullOfOrNull { segment ->
                val separator = segment.lastIndexOf('-')
                if (separator < 0) null else {
                    val tail = segment.substring(separator + 1).removeSuffix(".html")
                    // A MacCMS play link (123-1-2) leads with the vod id, not the episode.
                    segment.substringBefore('-').takeIf { NUMERIC.matches(it) } ?: tail.takeIf { NUMERIC.matches(it) }
                }
            }?.let { return it }

            val query = runCatching { URI(url).rawQuery.orEmpty() }.getOrElse { "" }
            // (?:^|&) anchors the name, so "vid=5" does not match but "a=1&id=5" gives "5".
            return Regex("(?:^|&)id=([0-9]+)")
                .find(query)
                ?.groupValues
                ?.get(1)
        }

        /**
         * Replaces each escape with its character; a match that cannot be converted stays as
         * written.
         */
        internal fun unicodeDecode(value: String): String {
            return value.replace(UNICODE_ESCAPE) { match ->
                match.groupValues[1].toIntOrNull(16)
                    ?.let { runCatching { String(Character.toChars(it)) }.getOrNull() }
                    ?: match.value
            }
        }

        /**
         * Cuts at the first " - " or " _ ". Then, for "-", "_" and "|", it cuts at the first
         * separator while the text after it is empty or holds an SEO marker, so "X|免费高清" becomes
         * "X". Next it strips known suffixes repeatedly, so "X全集在线观看" loses "在线观看" and then "全集".
         * Finally it trims separator characters, and if nothing is left it returns the trimmed raw
         * text.
         */
        fun cleanTitle(raw: String): String {
            var title = raw.trim()
            if (title.isEmpty()) return ""
            listOf(" - ", " _ ").forEach { separator ->
                title.indexOf(separator).takeIf { it >= 0 }?.let { title = title.substring(0, it).trim() }
            }
            listOf("-", "_", "|").forEach { separator ->
                var index = title.indexOf(separator)
                while (index >= 0 && tailIsSeo(title.substring(index + separator.length))) {
                    title = title.substring(0, index).trim()
                    index = title.indexOf(separator)
                }
            }

            var changed = true
            while (changed) {
                changed = false
                TITLE_SUFFIXES.forEach { suffix ->
                    if (title.endsWith(suffix) && title.length > suffix.length) {
                        title = title.removeSuffix(suffix).trim()
                        changed = true
                    }
                }
            }
            return title.trim('-', '_', '|', '·', '—', ' ').ifEmpty { raw.trim() }
        }

        private fun tailIsSeo(text: String): Boolean {
            val value = text.trim()
            // Any tail containing a marker counts, including the single character "网".
            return value.isEmpty() || SEO_MARKERS.any { value.contains(it) }
        }

        /**
         * List order matters in a pass, because a removal changes the title seen by later suffixes
         * in the same pass.
         */
        val TITLE_SUFFIXES = listOf(
            "在线观看", "免费观看", "高清完整版", "完整版", "全集", "在线播放", "高清", "免费"
        )
        val SEO_MARKERS = listOf(
            "短剧", "全集", "在线观看", "免费", "高清", "完整版", "视频", "剧场", "影院", "网"
        )
    }
}
