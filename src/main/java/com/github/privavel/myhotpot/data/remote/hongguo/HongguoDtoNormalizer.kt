/*
 * Turns Hongguo JSON response bodies into domain models: catalog pages, recommendation pages, and
 * drama details with their chapter lists. Each public parser checks the structure strictly. On the
 * first failed check it reports a Chinese message through reportProviderError and returns null, so
 * callers never get a partial result. The catalog, recommendation and both detail paths all use
 * drama() to parse a single record. The paging parsers take the next offset from next_offset, or
 * else from the request offset plus the raw item count, and reject cursors that do not move
 * forward.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.CatalogSnapshot
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.core.model.VideoId
import com.github.privavel.myhotpot.core.model.mergeDramas
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoDtosKt.CHAPTER_COVER_KEYS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoDtosKt.CHAPTER_DESCRIPTION_KEYS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoDtosKt.CHAPTER_DESCRIPTION_MAX_CHARS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoDtosKt.IMAGE_VALUE_KEYS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoDtosKt.TEXT_VALUE_KEYS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.isHongguoImageUrl
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import unnamed.JsonAccess
import unnamed.arrayItems
import unnamed.bool
import unnamed.boundedString
import unnamed.element
import unnamed.int
import unnamed.obj
import unnamed.reportProviderError
import unnamed.strictInt
import unnamed.string
import unnamed.strings

/**
 * Stateless, so every call works only on its arguments and the clock default.
 */
internal object HongguoDtoNormalizer {
    /**
     * SHA-256 lookup in pageSignature is the source of the declared exception; every other problem
     * is reported and turned into a null return.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun catalogPage(
        body: JsonObject,
        feed: HongguoFeed,
        sourceCursor: CatalogCursor = CatalogCursor(feed.key),
        fetchedAtMillis: Long = System.currentTimeMillis(),
    ): HongguoCatalogPage? {
        val data = body.obj("data") ?: run {
            fail("红果目录缺少数据"); return null
        }
        val rawItems = data["video_data"] as? JsonArray ?: run {
            fail("红果目录 video_data 格式异常"); return null
        }
        // Records that drama() rejects are skipped one by one, and each parsed drama is tagged
        // with only this feed's key.
        val dramas = rawItems.mapNotNull { drama(it, feed.displayName, fetchedAtMillis) }
            .map { it.copy(catalogFeedKeys = setOf(feed.key)) }
        // An empty array is accepted as an empty page, but a non-empty array with nothing
        // parseable is treated as a format failure.
        if (rawItems.isNotEmpty() && dramas.isEmpty()) {
            fail("红果目录没有可识别的剧集"); return null
        }
        val hasMore = data.bool("has_more") ?: run {
            fail("红果目录 has_more 格式异常"); return null
        }
        // Absent and malformed next_offset are told apart: a malformed value is fatal only while
        // has_more is true, otherwise the computed fallback is used.
        val hasNextOffset = data.containsKey("next_offset")
        val sourceNextOffset = data.strictInt("next_offset")
        if (hasNextOffset && sourceNextOffset == null && hasMore) {
            fail("红果目录 next_offset 格式异常"); return null
        }
        // Example: cursor offset 20, 10 raw items, no next_offset gives 30; the raw count is used,
        // so skipped records still advance the offset.
        val nextOffset = sourceNextOffset
            ?: (sourceCursor.offset + rawItems.size)
        // While more pages are claimed, the page must be non-empty and the offset must strictly
        // grow, or the next request would repeat the same position.
        if (nextOffset !in 0..HongguoRemoteClient.MAX_CATALOG_OFFSET ||
            (hasMore && (rawItems.isEmpty() || nextOffset <= sourceCursor.offset))
        ) {
            fail("红果目录游标无效"); return null
        }
        val signature = pageSignature(dramas)
        // A signature equal to the previous page's means the provider returned the same set of
        // dramas again; this is only fatal while more pages are claimed.
        if (hasMore && signature != null && signature == sourceCursor.pageSignature) {
            fail("红果目录页面重复"); return null
        }
        val lastItemId = dramas.lastOrNull()?.id
        val sessionId = sessionId(data)
        if (!validateSessionId(sessionId, "红果目录会话无效")) return null
        // Arguments are positional, so they must follow the parameter order of CatalogCursor's
        // copy.
        val cursor = sourceCursor.copy(
            feed.key,
            nextOffset,
            sessionId,
            lastItemId,
            signature,
            true,
            !hasMore,
            fetchedAtMillis,
        )
        return HongguoCatalogPage(feed, dramas, cursor)
    }

    /**
     * Parses the app detail response; the chapters must belong to the requested series, be unique,
     * and number exactly 1..n once sorted.
     */
    fun detail(body: JsonObject, dramaId: String, fetchedAtMillis: Long = System.currentTimeMillis()): HongguoDetail? {
        val seriesId = dramaId.trim().takeIf { StableIds.isNumericProviderId(it) } ?: run {
            fail("红果剧集 ID 无效"); return null
        }
        // Expects the record at data.video_data, not inside an array.
        val record = body.obj("data", "video_data") ?: run {
            fail("红果详情缺少数据"); return null
        }
        // Rejects a response describing a different series than the one requested.
        if (record.string("series_id_str", "series_id") != seriesId) {
            fail("红果详情与请求的剧集不一致"); return null
        }
        val drama = drama(record, fallbackTag = "短剧", fetchedAtMillis = fetchedAtMillis) ?: run {
            fail("红果详情剧集资料无效"); return null
        }
        val rows = detailRows(record)
        if (rows.isEmpty()) {
            fail("红果详情没有分集"); return null
        }
        val detailDramaId = StableIds.hongguoDramaId(seriesId)!!
        val chapters = ArrayList<Chapter>(rows.size)
        val videoIds = HashSet<String>()
        val episodeNumbers = HashSet<Int>()
        // Any bad row rejects the whole detail: a non-numeric vid, a missing or non-positive
        // episode, a foreign series id, or a duplicate.
        for (row in rows) {
            val videoId = row.string("vid") ?: run {
                fail("红果详情包含无效视频 ID"); return null
            }
            if (!StableIds.isNumericProviderId(videoId)) {
                fail("红果详情包含无效视频 ID"); return null
            }
            val episode = row.int("vid_index", "episode_index") ?: run {
                fail("红果详情包含无效分集编号"); return null
            }
            if (episode <= 0) {
                fail("红果详情包含无效分集编号"); return null
            }
            // Rows without a series id are accepted; only a conflicting one fails.
            val rowDramaId = row.string("series_id", "series_id_str")
            if (rowDramaId != null && rowDramaId != seriesId) {
                fail("红果详情包含其他剧集的分集"); return null
            }
            // A repeated vid or a repeated episode number both count as a duplicate.
            if (!videoIds.add(videoId) || !episodeNumbers.add(episode)) {
                fail("红果详情包含重复分集"); return null
            }
            val chapterId = StableIds.hongguoChapterId(seriesId, videoId)!!
            // Falls back to a generated "第N集" title when the row title is missing or cleans to
            // nothing.
            val title = TextNormalizer.clean(row.string("title", "episode_title"), 128) ?: "第${episode}集"
            chapters += Chapter(
                id = chapterId,
                seriesId = detailDramaId,
                videoId = VideoId(videoId),
                number = episode,
                title = title,
                videoUrl = "hongguo-cenc://$videoId",
                coverUrl = chapterCoverUrl(row),
                description = chapterDescription(row),
            )
        }
        if (chapters.isEmpty()) {
            fail("红果详情没有有效分集"); return null
        }
        // Fewer chapters than the declared count fails, while extra chapters are allowed; a count
        // of zero or less is ignored.
        val expectedEpisodes = record.strictInt("episode_cnt", "episode_count")?.takeIf { it > 0 }
        if (expectedEpisodes != null && chapters.size < expectedEpisodes) {
            fail("红果详情分集不完整"); return null
        }
        // After sorting, the numbers must run 1..n; for example 1,2,4 fails at index 2 because 4
        // is not 3.
        chapters.sortBy { it.number }
        for ((index, chapter) in chapters.withIndex()) {
            if (chapter.number != index + 1) {
                fail("红果详情分集编号不连续"); return null
            }
        }
        // A declared total is kept, and the chapter count fills in only when none was parsed.
        return HongguoDetail(drama.copy(totalEpisodes = drama.totalEpisodes ?: chapters.size), chapters)
    }

    /**
     * Returns null for non-objects or when no numeric series id is found; most optional fields
     * become null rather than failing.
     */
    fun drama(
        element: JsonElement,
        fallbackTag: String? = null,
        fetchedAtMillis: Long = System.currentTimeMillis(),
    ): Drama? {
        val root = element as? JsonObject ?: return null
        // Accepts both wrapped records (with an inner video_data) and flat ones; firstString tries
        // the inner object, then the outer.
        val source = root.obj("video_data") ?: root
        val seriesId = firstString(source, root, "series_id_str", "series_id", "keyword")
            ?.takeIf { StableIds.isNumericProviderId(it) } ?: return null
        val id = StableIds.hongguoDramaId(seriesId) ?: return null
        val title = firstString(source, root, "series_title", "series_name", "title", "name") ?: seriesId
        val synopsis = firstString(source, root, "series_intro", "video_desc", "intro", "description")
        val episodeText = firstString(source, root, "episode_right_text", "remark", "episode_desc")
        // Collects the name/title/content of each object in category_list; non-object entries are
        // dropped.
        val categoryTags = sequenceOf("category_list")
            .mapNotNull { source.element(it) }
            .flatMap { it.arrayItems().asSequence() }
            .mapNotNull { it as? JsonObject }
            .toList()
            .mapNotNull { it.string("name", "title", "content") }
        // Tags come from the plain tag lists, the category objects and the schema, and
        // TextNormalizer.tags normalizes them together.
        val jsonTags = source.strings("tags", "tag_list") + categoryTags + schemaTags(source)
        val tags = TextNormalizer.tags(jsonTags)
        // Category order: explicit field, then first tag, then the caller's fallback tag if
        // non-blank.
        val category = firstString(source, root, "category_name", "categoryName", "category")
            ?: tags.firstOrNull() ?: fallbackTag?.trim()?.takeIf(String::isNotEmpty)
        val episodeCount = source.int("episode_cnt", "episode_count", "total_episode", "total")?.takeIf { it > 0 }
        // Remark prefers the provider's episode text, otherwise builds "共N集" from a positive
        // episode count.
        val update = episodeText.cleanNullable(128)
            ?: episodeCount?.let { "共${it}集" }
        val date = normalizeOnlineDate(source, fetchedAtMillis)
        val rating = firstString(source, root, "score")
        val views = firstString(source, root, "series_play_cnt", "play_cnt", "views")
        val heat = normalizeHeat(source)
        // The second candidate looks only at the outer object, so if the inner cover fails the
        // image check, an outer cover can still be used.
        val posterValues = listOf(
            firstString(source, root, "series_cover", "cover", "cover_url", "coverUrl"),
            firstString(root, root, "series_cover", "cover", "cover_url", "coverUrl"),
        )
        // Only the first candidate that passes isHongguoImageUrl is kept; otherwise there is no
        // cover.
        val poster = posterValues.asSequence()
            .filterNotNull()
            .map(String::trim)
            .firstOrNull { isHongguoImageUrl(it) }
        return Drama(
            id = id,
            title = title.cleanNullable(512) ?: seriesId,
            description = TextNormalizer.clean(synopsis),
            coverUrl = poster,
            category = category.cleanNullable(128),
            tags = tags,
            totalEpisodes = episodeCount,
            releaseStatus = TextNormalizer.releaseStatus(episodeText, firstString(source, root, "series_status", "status")),
            score = rating.cleanNullable(64),
            views = views.cleanNullable(128),
            heat = heat,
            onlineDate = date,
            remark = update,
            sourceRefs = listOf(ContentSourceRef("hongguo", seriesId)),
        )
    }

    /**
     * Replaces this feed's cursor entry while keeping the other feeds' cursors; dramas are
     * combined through mergeDramas.
     */
    fun mergeCatalogPage(snapshot: CatalogSnapshot, page: HongguoCatalogPage): CatalogSnapshot {
        val cursors = snapshot.cursors + (page.feed.key to page.cursor)
        val dramas = snapshot.dramas.mergeDramas(page.items)
        return CatalogSnapshot(cursors, dramas)
    }

    /**
     * Parses the web-page detail. Chapter numbers come from each vid's position in vid_list, and
     * titles are always generated.
     */
    fun webDetail(
        body: JsonObject,
        dramaId: String,
        fetchedAtMillis: Long = System.currentTimeMillis(),
    ): HongguoDetail? {
        val seriesId = dramaId.trim().takeIf { StableIds.isNumericProviderId(it) } ?: run {
            fail("红果剧集 ID 无效"); return null
        }
        // Uses the loader's seriesDetail object when present, otherwise the loader object itself.
        val detail = HongguoWebParser.findLoader(body, "detail_page", "detail_")
            ?.let { it.obj("seriesDetail") ?: it }
            ?: run { fail("红果网页详情缺少数据"); return null }
        if (detail.string("series_id_str", "series_id") != seriesId) {
            fail("红果网页详情与请求的剧集不一致"); return null
        }
        val drama = drama(detail, fallbackTag = "短剧", fetchedAtMillis = fetchedAtMillis) ?: run {
            fail("红果网页详情资料无效"); return null
        }
        // A missing or non-array vid_list is fatal here, unlike the app detail's empty-row
        // handling.
        val videoIds = detail.element("vid_list") as? JsonArray ?: run {
            fail("红果网页详情缺少分集 ID 列表"); return null
        }
        // Entries may be bare ids or objects; only object entries carry a cover and description
        // into the chapter.
        val rows = videoIds.map { item ->
            when (item) {
                is JsonPrimitive -> item.content.trim() to null
                is JsonObject -> {
                    val videoId = item.string("vid", "video_id", "id") ?: run {
                        fail("红果网页详情包含缺少视频 ID 的分集"); return null
                    }
                    videoId to item
                }
                else -> {
                    fail("红果网页详情包含无效分集 ID"); return null
                }
            }
        }
        val detailDramaId = StableIds.hongguoDramaId(seriesId)!!
        val seen = HashSet<String>()
        // Numbering is by index, so a vid_list of [a, b, c] yields episodes 1, 2, 3 in that order.
        val chapters = rows.mapIndexed { index, (videoId, record) ->
            if (!StableIds.isNumericProviderId(videoId)) {
                fail("红果网页详情包含无效视频 ID")
                return null
            }
            if (!seen.add(videoId)) {
                fail("红果网页详情包含重复分集")
                return null
            }
            val episode = index + 1
            Chapter(
                id = StableIds.hongguoChapterId(seriesId, videoId)!!,
                seriesId = detailDramaId,
                videoId = VideoId(videoId),
                number = episode,
                title = "第$episode" + "集",
                videoUrl = "hongguo-cenc://$videoId",
                coverUrl = record?.let(::chapterCoverUrl),
                description = record?.let(::chapterDescription),
            )
        }
        // An empty vid_list ends here with a failure.
        if (chapters.isEmpty()) { fail("红果网页详情没有有效分集"); return null }
        return HongguoDetail(drama.copy(totalEpisodes = drama.totalEpisodes ?: chapters.size), chapters)
    }

    /**
     * Like catalogPage, but it drops dramas the client has already seen and does its offset
     * arithmetic in Long.
     */
    fun recommendationPage(
        body: JsonObject,
        query: HongguoRecommendationQuery,
        fetchedAtMillis: Long = System.currentTimeMillis(),
    ): HongguoRecommendationPage? {
        // The query's feed must match a known feed on both key and scene.
        val feed = HONGGUO_FEEDS.firstOrNull {
            it.key == query.feed.key && it.scene == query.feed.scene
        } ?: run { fail("未知红果推荐分类"); return null }
        if (query.offset !in 0..HongguoRemoteClient.MAX_CATALOG_OFFSET) {
            fail("红果推荐游标无效")
            return null
        }
        if (!validateSessionId(query.sessionId, "红果推荐会话无效")) return null
        // Caps the seen list at 540 entries before any conversion work.
        if (query.seen.size > 540) {
            fail("红果推荐过滤列表过长")
            return null
        }
        // Every seen entry must map through StableIds.seriesId; a single bad entry fails the whole
        // request.
        val seen = query.seen.mapTo(HashSet()) {
            StableIds.seriesId(it) ?: run {
                fail("红果推荐过滤 ID 无效")
                return null
            }
        }
        val data = body.obj("data") ?: run { fail("红果推荐缺少数据"); return null }
        val source = data["video_data"] as? JsonArray ?: run {
            fail("红果推荐 video_data 格式异常")
            return null
        }
        val all = source.mapNotNull { drama(it, feed.displayName, fetchedAtMillis) }
            .map { it.copy(catalogFeedKeys = setOf(feed.key)) }
        if (source.isNotEmpty() && all.isEmpty()) {
            fail("红果推荐没有可识别的剧集")
            return null
        }
        // Keeps unseen dramas only and removes duplicate ids within the page.
        val current = all.asSequence()
            .filter { it.isUnseen(seen) }
            .distinctBy(Drama::id)
            .toList()
        val hasMore = data.bool("has_more") ?: run {
            fail("红果推荐 has_more 格式异常")
            return null
        }
        val hasNextOffset = data.containsKey("next_offset")
        val sourceNextOffset = data.strictInt("next_offset")
        if (hasNextOffset && sourceNextOffset == null && hasMore) {
            fail("红果推荐 next_offset 格式异常")
            return null
        }
        // Long arithmetic keeps offset plus size from overflowing Int before the range check.
        val nextOffset = sourceNextOffset?.toLong() ?: (query.offset.toLong() + source.size.toLong())
        if (nextOffset !in 0L..HongguoRemoteClient.MAX_CATALOG_OFFSET.toLong() ||
            (hasMore && (source.isEmpty() || nextOffset <= query.offset.toLong()))
        ) {
            fail("红果推荐游标无效")
            return null
        }
        // Unlike the catalog, a page that claims more but has nothing new after filtering is
        // fatal.
        if (hasMore && current.isEmpty()) {
            fail("红果推荐页面没有新内容")
            return null
        }
        // Fits in Int because the range check above passed.
        val rawCursor = nextOffset.toInt()
        // The session id is checked twice: the query's before parsing, and the response's here.
        val responseSessionId = sessionId(data)
        if (!validateSessionId(responseSessionId, "红果推荐会话无效")) return null
        return HongguoRecommendationPage(
            feed = feed,
            items = current,
            nextOffset = rawCursor,
            sessionId = responseSessionId,
            hasMore = hasMore,
        )
    }

    /**
     * A drama whose id cannot be mapped to a series id counts as seen and is filtered out.
     */
    private fun Drama.isUnseen(seen: Set<String>): Boolean =
        StableIds.seriesId(id)?.let { it !in seen } ?: false

    /**
     * Accepts video_list as an array or as an object read through arrayItems; any non-object entry
     * reports an error and yields no rows.
     */
    private fun detailRows(root: JsonObject): List<JsonObject> {
        val source = root.element("video_list") ?: return emptyList()
        return when (source) {
            is JsonArray -> source.map {
                it as? JsonObject ?: run { fail("红果详情包含无效分集数据"); return emptyList() }
            }
            is JsonObject -> source.arrayItems().map {
                it as? JsonObject ?: run { fail("红果详情包含无效分集数据"); return emptyList() }
            }
            else -> emptyList()
        }
    }

    private fun schemaTags(source: JsonObject): List<String> {
        val schema = source.element("category_schema") ?: return emptyList()
        // A string schema holds embedded JSON; unparsable content yields no tags.
        val parsed = when (schema) {
            is JsonPrimitive -> runCatching { JsonAccess.json.parseToJsonElement(schema.content) }.getOrNull()
            else -> schema
        }
        // Only objects in the parsed array contribute, using their name or title.
        return parsed.arrayItems().mapNotNull { (it as? JsonObject)?.string("name", "title") }
    }

    /**
     * A missing or non-primitive session_id becomes an empty string, which validateSessionId
     * accepts.
     */
    private fun sessionId(data: JsonObject): String =
        (data.element("session_id") as? JsonPrimitive)?.content?.trim().orEmpty()

    /**
     * Rejects ids longer than the client's limit or containing ISO control characters.
     */
    private fun validateSessionId(sessionId: String, message: String): Boolean {
        if (sessionId.length > HongguoRemoteClient.MAX_SESSION_LENGTH || sessionId.any(Char::isISOControl)) {
            fail(message); return false
        }
        return true
    }

    private fun fail(message: String) = reportProviderError(message)

    /**
     * Searches keys in CHAPTER_COVER_KEYS order and returns the first trimmed value that passes
     * the image URL check.
     */
    private fun chapterCoverUrl(item: JsonObject): String? = CHAPTER_COVER_KEYS.asSequence()
        .flatMap { imageValues(item.element(it)) }
        .map(String::trim)
        .filter(String::isNotEmpty)
        .firstOrNull { isHongguoImageUrl(it) }

    /**
     * Returns the first value under CHAPTER_DESCRIPTION_KEYS that survives cleaning to the
     * description limit.
     */
    private fun chapterDescription(item: JsonObject): String? = CHAPTER_DESCRIPTION_KEYS.asSequence()
        .flatMap { textValues(item.element(it)) }
        .mapNotNull { it.cleanNullable(CHAPTER_DESCRIPTION_MAX_CHARS) }
        .firstOrNull()

    /**
     * All keys are tried on primary before any on fallback, so a low-priority key in primary beats
     * a high-priority one in fallback.
     */
    private fun firstString(primary: JsonObject, fallback: JsonObject, vararg keys: String): String? =
        primary.string(*keys) ?: fallback.string(*keys)

    /**
     * Walks arrays and nested objects depth-first; any primitive, including numbers, yields its
     * content.
     */
    private fun imageValues(element: JsonElement?): Sequence<String> = when (element) {
        is JsonPrimitive -> sequenceOf(element.content)
        is JsonArray -> element.asSequence().flatMap(::imageValues)
        is JsonObject -> IMAGE_VALUE_KEYS.asSequence()
            .flatMap { key -> imageValues(element[key]) }
        else -> emptySequence()
    }

    /**
     * Same walk, but only string primitives count as text.
     */
    private fun textValues(element: JsonElement?): Sequence<String> = when (element) {
        is JsonPrimitive -> if (element.isString) sequenceOf(element.content) else emptySequence()
        is JsonArray -> element.asSequence().flatMap(::textValues)
        is JsonObject -> TEXT_VALUE_KEYS.asSequence()
            .flatMap { key -> textValues(element[key]) }
        else -> emptySequence()
    }

    /**
     * A numeric, finite, non-negative score from hot_score_data (or else hot_score) wins. For
     * example {score:"-3", text:"热"} returns "热", and a lone hot_score "高" is still returned as
     * raw.
     */
    private fun normalizeHeat(source: JsonObject): String? {
        val heatData = source.obj("hot_score_data")
        val raw = source.boundedString("hot_score", maxLength = 64)
        val score = heatData?.boundedString("score", maxLength = 64) ?: raw
        val numeric = score
            ?.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it >= 0.0 }
        if (score != null && numeric != null) return score
        return heatData?.boundedString("text", maxLength = 128) ?: raw
    }

    /**
     * Order: epoch value, then date string, then sub_title_list markers read against the fetch day
     * in Asia/Shanghai.
     */
    private fun normalizeOnlineDate(source: JsonObject, fetchedAtMillis: Long): LocalDate? {
        val raw = source.boundedString("first_visible_time", maxLength = 64)
        TextNormalizer.epochDate(raw)?.let { return it }
        TextNormalizer.normalizeDate(raw)?.let { return it }
        val today = Instant.ofEpochMilli(fetchedAtMillis)
            .atZone(ZoneId.of("Asia/Shanghai"))
            .toLocalDate()
        for (entry in source.element("sub_title_list").arrayItems()) {
            val item = entry as? JsonObject ?: continue
            val text = item.boundedString("content", maxLength = 8192) ?: continue
            when {
                // Today and yesterday markers are relative to fetchedAtMillis; other texts ending
                // in "上新" are parsed as dates, and unparseable ones are skipped.
                text == "今日上新" -> return today
                text == "昨日上新" -> return today.minusDays(1)
                text.endsWith("上新") -> TextNormalizer.normalizeDate(text)?.let { return it }
            }
        }
        return null
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun pageSignature(items: List<Drama>): String? {
        val identity = items.map { it.id.value }.distinct().sorted()
        if (identity.isEmpty()) return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(identity.joinToString("\n").toByteArray(Charsets.UTF_8))
        // Masking with 0xFF keeps negative bytes as two lowercase hex digits.
        return digest.joinToString(separator = "") { byte ->
            String.format(Locale.ROOT, "%02x", byte.toInt() and 0xFF)
        }
    }

    /**
     * Lets nullable strings be cleaned to a length limit with a member-style call.
     */
    private fun String?.cleanNullable(maxRunes: Int): String? = TextNormalizer.clean(this, maxRunes)
}
