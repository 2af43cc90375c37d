/*
 * Wraps one short-drama source, turning its JSON search, catalog and detail responses into Drama
 * values and playable chapters. Search and catalog POST a JSON body to the search path, and detail
 * sends a GET to the detail path. Both go through get or post, which build the URL with address,
 * attach the fingerprint query and parse the response text. A null parse result, or a detail with
 * no usable data, becomes a MyHotpotFailure.InvalidPayload. The private receiver helpers at the
 * bottom read a field from the first matching key among several alternative names.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuHttpKt.duanjuMd5
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuJson.array
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuJson.objects
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuJson.parse
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuJson.str
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuJson.strings
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuMappers.chapter
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuMappers.queryComponent
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuMappers.sortChapters
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

internal class DuanjuGuanguo(
    private val transport: DuanjuHttp,
    private val clock: () -> Long
) {
    /**
     * Always asks for page 1 with an empty subject. Items without any id key are dropped by drama
     * rather than failing the search.
     */
    suspend fun search(keyword: String): List<Drama> {
        val root = post(SEARCH_PATH, searchBody(page = 1, word = keyword, subject = ""))
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.GUANGUO.displayName}搜索返回内容异常")
        return root.objects("data").mapNotNull { drama(it) }
    }

    suspend fun catalog(page: Int, category: String): Pair<List<Drama>, Boolean> {
        // Pages above MAX_PAGE return at once without a request, and report that no further page
        // exists.
        if (page > MAX_PAGE) return emptyList<Drama>() to false
        val root = post(SEARCH_PATH, searchBody(page, word = "", subject = category.trim()))
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.GUANGUO.displayName}目录返回内容异常")
        val dramas = root.objects("data").mapNotNull { drama(it) }
        // More pages are assumed only when a page is full: 30 items gives true and 29 gives false.
        // A full last page therefore costs one extra request.
        return dramas to (dramas.size >= PAGE_SIZE)
    }

    suspend fun detail(oneId: String): ProviderDetail {
        val source = DuanjuSource.GUANGUO
        // DETAIL_PAGE_SIZE of 1000 is meant to fetch every episode in a single request, because
        // detail never asks for a second page.
        val query = query(mapOf("oneId" to oneId, "page" to "1", "pageSize" to "$DETAIL_PAGE_SIZE",
            "userId" to "0", "queryAll" to "true"))
        val data = get(DETAIL_PATH, query)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}详情返回内容异常")
        val title = data.str("title")
        // This only fails when the title and the episode array are both missing. A titled response
        // with no playable episodes passes here and fails at the chapters check below.
        if (title.isEmpty() && data.array("data") == null) {
            throw MyHotpotFailure.InvalidPayload(
                "${source.displayName}详情接口当前返回空数据，该源暂时无法查看分集，请稍后重试或改用其他站源"
            )
        }
        val tags = strings(data["shortPlayTag"])
        val drama = source.drama(oneId, title, data.str("description"),
            coverOf(source.baseUrl, data, "vertPoster", "horzPoster"), tags.joinToString(", "), tags,
            views = viewsText(data.int("viewCount")))
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val chapters = data.objects("data").mapIndexedNotNull { index, item ->
            episodeUrl(item).takeIf { it.isNotEmpty() }?.let {
                chapter(source, oneId,
                    item.int("playOrder", "episodeOrder", "index", "episode").takeIf { it > 0 } ?: (index + 1),
                    item.str("title", "name"), it, null, source.baseReferer)
            }
        }
        if (chapters.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        // Keeps the larger of the declared count and the number of chapters found. A declared 80
        // with 60 playable gives 80, and a declared 0 gives 60.
        val total = data.int("totalEpisodeCount").takeIf { it > chapters.size } ?: chapters.size
        return ProviderDetail(drama.copy(totalEpisodes = total), sortChapters(chapters))
    }

    /**
     * Returns null when none of the three id keys holds a value. List items use the horizontal
     * poster first, while detail uses the vertical one first.
     */
    private fun drama(item: JsonObject): Drama? {
        val source = DuanjuSource.GUANGUO
        val oneId = item.str("oneId", "one_id", "id")
        if (oneId.isEmpty()) return null
        val tags = strings(item["shortPlayTag"])
        return source.drama(oneId, item.str("title", "name"),
            item.str("description", "desc"), coverOf(source.baseUrl, item, "horzPoster", "vertPoster", "cover"),
            tags.joinToString(", "), tags, item.int("episodeCount", "totalEpisodeCount"),
            views = viewsText(item.int("viewCount")))
    }

    // 没有直链时取清晰度最高的地址
    private fun episodeUrl(item: JsonObject): String {
        val direct = item.str("playUrl", "videoUrl", "play_url")
        if (direct.isNotEmpty()) return direct
        return item.objects("videoClarityList")
            .mapNotNull {
                val url = it.str("playUrl", "videoUrl", "url")
                if (url.isEmpty()) null
                else it.int("clarity", "quality", "definition").takeIf { clarity -> clarity >= 0 }?.let { clarity -> clarity to url }
            }
            .maxByOrNull { it.first }
            ?.second
            .orEmpty()
    }

    private fun clientInfo(): String {
        val timestamp = clock().toString()
        // Keeps only the last ten digits, so a clock value of 1700000000123 hashes "0000000123".
        // query calls this once per request, so each request carries a fresh value.
        val key = if (timestamp.length > 10) timestamp.takeLast(10) else timestamp
        return duanjuMd5(key)
    }

    private suspend fun get(path: String, query: Map<String, String>): JsonObject? {
        val source = DuanjuSource.GUANGUO
        val response = transport.execute(
            DuanjuRequest(source, url = address(path, query), referer = source.baseReferer,
                headers = mapOf("Content-Type" to JSON_CONTENT_TYPE))
        )
        return parse(response.text())
    }

    private suspend fun post(path: String, body: String): JsonObject? {
        val source = DuanjuSource.GUANGUO
        val response = transport.execute(
            DuanjuRequest(source, "POST", address(path, query()), source.baseReferer,
                headers = mapOf("Content-Type" to JSON_CONTENT_TYPE),
                body = body.toByteArray())
        )
        return parse(response.text())
    }

    private fun address(path: String, query: Map<String, String>): String {
        // The trailing slash is trimmed because every path constant starts with '/', which avoids
        // a double slash.
        val base = DuanjuSource.GUANGUO.baseUrl.trimEnd('/')
        return buildString {
            append(base)
            append(path)
            if (query.isNotEmpty()) {
                append('?')
                // Keys and values are each encoded with queryComponent. The map's insertion order
                // fixes the parameter order.
                append(query.entries.joinToString("&") {
                    "${queryComponent(it.key)}=${queryComponent(it.value)}"
                })
            }
        }
    }

    private fun query(extra: Map<String, String> = emptyMap()): Map<String, String> =
        LinkedHashMap<String, String>(FINGERPRINT.size + extra.size + 1).apply {
            putAll(FINGERPRINT)
            put("clientInfo", clientInfo())
            putAll(extra)
        }

    /**
     * String fields pass through quote, while page and pageSize go into the JSON as raw numbers.
     */
    private fun searchBody(page: Int, word: String, subject: String): String =
        """{"audience":${quote(AUDIENCE)},"order":${quote(ORDER)},"page":$page,"pageSize":$PAGE_SIZE,"searchWord":${quote(word)},"subject":${quote(subject)}}"""

    private fun viewsText(views: Int): String = when {
        views <= 0 -> ""
        // 12345 views become "1.2" followed by the 万 suffix, and Locale.ROOT keeps a dot as the
        // decimal separator. 9999 stays a plain count, and zero or a negative value gives an empty
        // string.
        views >= VIEWS_WAN_THRESHOLD -> "${String.format(Locale.ROOT, "%.1f", views / 10_000.0)}万次播放"
        else -> "${views}次播放"
    }

    private companion object {
        // 附加到每个请求查询参数中的固定客户端指纹
        val FINGERPRINT = linkedMapOf(
            "version_code" to "1500",
            "version_name" to "1.5.0",
            "device_name" to "Pixel 8 Pro",
            "device_type" to "phone",
            "is_first_day" to "true",
            "is_first_24h" to "true",
            "app_launch_way" to "icon",
            "default_homepage" to "homepage_interaction",
            "device_owning_firm" to "Google",
            "font_scale" to "default",
            "os_type" to "1"
        )
        const val SEARCH_PATH = "/drama/home/search"
        const val DETAIL_PATH = "/drama/home/shortVideoDetail"
        const val JSON_CONTENT_TYPE = "application/json; charset=utf-8"
        const val AUDIENCE = "全部"
        const val ORDER = "最新"
        const val PAGE_SIZE = 30
        const val DETAIL_PAGE_SIZE = 1000
        const val MAX_PAGE = 500
        const val VIEWS_WAN_THRESHOLD = 10_000
    }
}

// Receiver-style readers over DuanjuJson, as this file calls them.
private fun JsonObject?.str(vararg keys: String): String = DuanjuJson.str(this, *keys)

/**
 * All four helpers take a nullable receiver and forward it as the first argument, so a lookup can
 * run directly on an optional object.
 */
private fun JsonObject?.int(vararg keys: String): Int = DuanjuJson.int_(this, *keys)

private fun JsonObject?.objects(vararg keys: String): List<JsonObject> = DuanjuJson.objects(this, *keys)

private fun JsonObject?.array(vararg keys: String): JsonArray? = DuanjuJson.array(this, *keys)
