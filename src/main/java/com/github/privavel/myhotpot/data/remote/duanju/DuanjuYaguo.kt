/*
 * Talks to one short-drama backend to serve catalog pages, categories, drama details and search
 * results, mapping its JSON into Drama, DuanjuCategory and ProviderDetail values. Every public
 * call goes through request, which first gets a bearer token from accessToken, then builds the
 * URL, sends it with the shared DuanjuHttp transport and parses the reply. The token and its
 * expiry are shared state guarded by one mutex, so concurrent calls reuse one cached token and at
 * most one login runs at a time. When a reply can't be parsed or lacks needed data, the call
 * throws MyHotpotFailure instead of returning partial results.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

/**
 * The clock supplies the current time in milliseconds and is read only to decide whether the
 * cached token has expired, so tests can drive expiry without waiting.
 */
internal class DuanjuYaguo(
    private val transport: DuanjuHttp,
    private val clock: () -> Long
) {
    /**
     * Held while reading or refreshing token and expiresAtMs, so these two fields change together.
     */
    private val mutex = Mutex()
    private var token: String? = null
    /**
     * Starts at zero with a null token, so the first request always logs in.
     */
    private var expiresAtMs = 0L

    suspend fun catalog(page: Int, categoryId: String): Pair<List<Drama>, Boolean> {
        val base = DuanjuSource.YAGUO.baseUrl
        // Category "9" is served from the ranking list, which has no further pages.
        return if (categoryId.trim() == "9") {
            val body = request("/cloud/v1/first_level_ranking/detail", mapOf("id" to "1"))
                ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.YAGUO.displayName}榜单返回内容异常")
            val items = DuanjuJson.objects(DuanjuJson.obj(body, "data"), "list")
                .mapNotNull { drama(it, base) }
            Pair(items, false)
        } else {
            // Numeric or blank ids are sent as they are and any other text becomes an empty id:
            // "12" stays "12", "abc" becomes "", and "  " becomes "".
            val id = categoryId.trim().takeUnless { it.isNotEmpty() && !it.matches(NUMERIC) }.orEmpty()
            val params = mapOf(
                "theater_class_id" to id,
                "type" to "1",
                "class2_ids" to "0",
                "page_num" to page.toString(),
                "page_size" to PAGE_SIZE.toString()
            )
            val body = request("/cloud/v2/theater/home_page", params)
                ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.YAGUO.displayName}目录返回内容异常")
            val data = DuanjuJson.obj(body, "data")
            val items = DuanjuJson.objects(data, "list")
                .mapNotNull { drama(it, base) }
            val total = DuanjuJson.int_(data, "total")
            // More pages exist only if the end flag is unset, this page had items, and total
            // exceeds page * PAGE_SIZE. With total 50, page 2 and page size 24, 48 < 50 gives true.
            val hasMore = !DuanjuJson.bool(data, "is_end") &&
                items.isNotEmpty() &&
                total > page * PAGE_SIZE
            Pair(items, hasMore)
        }
    }

    suspend fun categories(): List<DuanjuCategory> {
        val body = request("/cloud/v2/theater/classes")
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.YAGUO.displayName}未返回有效分类")
        val data = DuanjuJson.obj(body, "data")
        val groups = DuanjuJson.objects(data, "list")
            .ifEmpty { DuanjuJson.objects(body, "data") }
        val ids = HashSet<String>()
        return groups.flatMap { DuanjuJson.objects(it, "alg_class") }
            .mapNotNull { item ->
                val id = DuanjuJson.str(item, "id")
                val name = DuanjuJson.str(item, "class_name", "name")
                // A category is dropped when its id or name is empty, its id was already seen, or
                // its name is longer than 24 characters; ids.add returns false on a repeat, so
                // only the first entry for each id is kept.
                if (id.isEmpty() || name.isEmpty() || !ids.add(id) || name.length > 24) {
                    null
                } else {
                    DuanjuCategory(id, name)
                }
            }
    }

    suspend fun detail(id: String): ProviderDetail {
        val source = DuanjuSource.YAGUO
        val base = source.baseUrl
        val body = request(
            "/v2/theater_parent/detail",
            mapOf("theater_parent_id" to id)
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val data = DuanjuJson.obj(body, "data")
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val total = DuanjuJson.int_(data, "total")
        val current = DuanjuJson.int_(data, "current_num")
        val fallback = source.drama(
            id = id,
            title = DuanjuJson.str(data, "title", "share_title"),
            description = DuanjuJson.str(data, "descrip", "introduction", "share_title"),
            cover = coverOf(base, data, "cover_url", "share_cover", "cover"),
            totalEpisodes = total,
            // is_over 1 is a finished drama; otherwise the counts decide.
            status = DuanjuMappers.releaseStatus(if (DuanjuJson.int_(data, "is_over") == 1) "finished" else "", total, current)
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // Episodes without a video URL are skipped, but the index still counts them, so the
        // fallback numbering keeps each episode's position in the list.
        val chapters = DuanjuJson.objects(data, "theaters")
            .mapIndexedNotNull { index, item ->
                val url = DuanjuJson.str(item, "son_video_url", "video_url")
                if (url.isEmpty()) {
                    null
                } else {
                    DuanjuMappers.chapter(
                        source,
                        id,
                        DuanjuJson.int_(item, "num", "sort").takeIf { it > 0 } ?: (index + 1),
                        DuanjuJson.str(item, "son_title", "title"),
                        url,
                        null,
                        "${DuanjuSource.YAGUO.baseUrl.trimEnd('/')}/"
                    )
                }
            }
        // A detail with no playable episode fails instead of returning an empty list.
        if (chapters.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        }
        // The episode count comes from the playable chapters that were found: if the reply says 80
        // but only 78 entries have a URL, the drama reports 78.
        val drama = fallback.copy(totalEpisodes = chapters.size.takeIf { it > 0 } ?: fallback.totalEpisodes)
        return ProviderDetail(drama, DuanjuMappers.sortChapters(chapters))
    }

    suspend fun search(keyword: String): List<Drama> {
        val base = DuanjuSource.YAGUO.baseUrl
        val body = request(
            "/v3/search",
            method = "POST",
            body = """{"text":${quote(keyword)}}""".toByteArray(Charsets.UTF_8),
            extraHeaders = mapOf("Content-Type" to "application/json")
        ) ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.YAGUO.displayName}搜索返回内容异常")
        val data = DuanjuJson.obj(body, "data")
        // Search replies appear in two shapes; the nested "theater.search_data" list is used only
        // when "data.list" is empty.
        val raw = DuanjuJson.objects(data, "list").ifEmpty {
            DuanjuJson.objects(DuanjuJson.obj(data, "theater"), "search_data")
        }
        return raw.mapNotNull { drama(it, base) }
    }

    private fun drama(item: JsonObject, base: String): Drama? {
        // List items may wrap the drama in a "theater" object; when they do, fields are read from
        // that inner object.
        val node = DuanjuJson.obj(item, "theater") ?: item
        val id = DuanjuJson.str(node, "id", "theater_id", "theater_parent_id")
        // Items without any id can't be opened later, so they are dropped from catalog and search
        // results.
        if (id.isEmpty()) return null
        return DuanjuSource.YAGUO.drama(
            id = id,
            title = DuanjuJson.str(node, "title", "name"),
            description = DuanjuJson.str(node, "descrip", "introduction", "desc"),
            cover = coverOf(base, node, "cover_url", "son_cover_url", "cover"),
            category = DuanjuJson.strings(node["tags"]).joinToString(", "),
            tags = DuanjuJson.strings(node["tags"]),
            totalEpisodes = DuanjuJson.int_(node, "total", "total_num", "current_num")
        )
    }

    private suspend fun request(
        path: String,
        query: Map<String, String> = emptyMap(),
        method: String = "GET",
        body: ByteArray? = null,
        extraHeaders: Map<String, String> = emptyMap()
    ): JsonObject? {
        // The token is fetched before anything else, so a failed login throws before the request
        // itself is sent.
        val currentToken = accessToken()
        val source = DuanjuSource.YAGUO
        val url = buildString {
            append(source.baseUrl.trimEnd('/'))
            append(if (path.startsWith("/")) path else "/$path")
            if (query.isNotEmpty()) {
                append('?')
                // Keys and values are encoded separately and joined in map order, so for example
                // page 3 is sent as "page_num=3".
                append(query.entries.joinToString("&") { (key, value) ->
                    "${DuanjuMappers.queryComponent(key)}=${DuanjuMappers.queryComponent(value)}"
                })
            }
        }
        val response = transport.execute(
            DuanjuRequest(
                source = source,
                method = method,
                url = url,
                referer = "${source.baseUrl.trimEnd('/')}/",
                body = body,
                headers = extraHeaders + mapOf(
                    "authorization" to currentToken,
                    "platform" to "1",
                    "version_name" to VERSION_NAME
                )
            )
        )
        // Callers treat a null result here as a bad payload and throw InvalidPayload.
        return DuanjuJson.parse(response.text())
    }

    private suspend fun accessToken(): String = mutex.withLock {
        val cached = token
        val now = clock()
        // A token is reused until the clock reaches its expiry time; at that moment or later, a
        // new login runs while the mutex is still held.
        if (cached != null && now < expiresAtMs) return@withLock cached
        val fresh = login()
        token = fresh
        // Expiry is measured from the time read before login, so the login's own delay counts
        // against the token's lifetime.
        expiresAtMs = now + TOKEN_TTL_MS
        fresh
    }

    private suspend fun login(): String {
        val source = DuanjuSource.YAGUO
        val response = transport.execute(
            DuanjuRequest(
                source = source,
                method = "POST",
                url = "https://u.shytkjgs.com/user/v1/account/login",
                referer = "${source.baseUrl.trimEnd('/')}/",
                headers = mapOf("platform" to "1", "Content-Type" to "application/json"),
                body = """{"device":"YOUR_DEVICE_ID"}""".toByteArray(Charsets.UTF_8)
            )
        )
        val root = DuanjuJson.parse(response.text())
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}登录响应无法解析")
        val data = DuanjuJson.obj(root, "data")
        // The token is read from "data.token" first, then from a top-level "token"; if both are
        // empty, a Network failure is thrown.
        return DuanjuJson.str(data, "token")
            .ifEmpty { DuanjuJson.str(root, "token") }
            .ifEmpty {
                throw MyHotpotFailure.Network("${source.displayName}未返回有效的访问令牌")
            }
    }

    private companion object {
        const val PAGE_SIZE = 24
        const val VERSION_NAME = "3.8.3.1"
        /**
         * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
         */
        const val TOKEN_TTL_MS = 6L * 60L * 60L * 1_000L
        val NUMERIC = Regex("^[0-9]+$")
    }
}
