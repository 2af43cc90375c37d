/*
 * Fetches catalog pages, search results and episode lists for one short-drama source over HTTP and
 * maps the JSON into Drama and Chapter models. Each public method merges the fixed query
 * parameters with its own and sends them through request via the injected transport. The drama
 * helper turns each record into a Drama and drops records without an id. Detail makes two calls,
 * chapter list then book record, and resolves each episode's play URL through episodeUrl. Missing
 * or unparsable payloads raise InvalidPayload; search and detail also raise it on empty results,
 * while the catalog may return an empty page.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.serialization.json.JsonObject

internal class DuanjuXingguo(private val transport: DuanjuHttp) {
    /**
     * Returns one page of dramas plus a flag for whether another page may exist; start is sent
     * unchanged as pageNum.
     */
    suspend fun catalog(start: Int, category: String): Pair<List<Drama>, Boolean> {
        val source = DuanjuSource.XINGGUO
        val imageReferer = source.baseUrl
        // A blank category falls back to the source default, which must also pass the digits-only
        // check below.
        val sourceCategory = category.trim().ifEmpty { source.defaultCategory }
        if (!NUMERIC.matches(sourceCategory)) {
            throw MyHotpotFailure.InvalidPayload("${source.displayName}分类无效")
        }
        val payload = request(
            "/novel-api/app/pageModel/getResourceById",
            fixedParams() + mapOf(
                "resourceId" to sourceCategory,
                "pageNum" to start.toString(),
                "pageSize" to PAGE_SIZE.toString(),
            ),
        ) ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.XINGGUO.displayName}目录返回内容异常")
        val dramas = DuanjuJson.objects(DuanjuJson.obj(payload, "data"), "datalist")
            .mapNotNull { drama(it, imageReferer) }
        // The flag compares the count left after id-less records are dropped: 50 kept gives true,
        // 49 gives false, so a full page with one id-less record reports no further page.
        return dramas to (dramas.size >= PAGE_SIZE)
    }

    suspend fun detail(dramaId: String): ProviderDetail {
        val source = DuanjuSource.XINGGUO
        val imageReferer = source.baseUrl
        val safeDramaId = dramaId.trim()
        if (safeDramaId.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}剧集 ID 无效")
        val payload = request(
            "/novel-api/basedata/book/getChapterList",
            fixedParams() + mapOf("bookId" to safeDramaId),
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // The chapter list names no book, so the title, intro and cover come from the book's record.
        val book = request("/novel-api/basedata/book/getBookInfo", fixedParams() + mapOf("bookId" to safeDramaId))
        val baseDrama = DuanjuJson.obj(book, "data")?.let { drama(it, imageReferer) } ?: source.drama(
            id = dramaId,
            title = "",
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val chapters = DuanjuJson.objects(payload, "data").mapIndexedNotNull { index, raw ->
            val url = episodeUrl(raw)
            if (url.isEmpty()) {
                null
            } else {
                // Uses the first positive of chapterNum, sort or index, else the entry's position
                // in the raw list plus one, so the third raw entry with no number becomes 3 even
                // if an earlier entry was skipped.
                val number = DuanjuJson.int_(raw, "chapterNum", "sort", "index").takeIf { it > 0 } ?: (index + 1)
                DuanjuMappers.chapter(
                    source,
                    dramaId,
                    number,
                    "",
                    url,
                    null,
                    source.baseReferer,
                )
            }
        }
        if (chapters.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        return ProviderDetail(
            drama = baseDrama.copy(totalEpisodes = chapters.size.takeIf { it > 0 } ?: baseDrama.totalEpisodes),
            chapters = DuanjuMappers.sortChapters(chapters),
        )
    }

    suspend fun search(keyword: String): List<Drama> {
        val query = keyword.trim()
        if (query.isEmpty()) throw MyHotpotFailure.InvalidPayload("${DuanjuSource.XINGGUO.displayName}搜索关键词为空")
        val imageReferer = DuanjuSource.XINGGUO.baseUrl
        val payload = request(
            "/novel-api/basedata/book/searchBook",
            fixedParams() + mapOf(
                "key" to query,
                "pageNum" to "1",
                "pageSize" to SEARCH_PAGE_SIZE.toString(),
            ),
        ) ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.XINGGUO.displayName}搜索返回内容异常")
        // Keyed by drama id, so the first occurrence of a repeated id is kept and later ones
        // dropped.
        val seen = mutableSetOf<Any>()
        val dramas = DuanjuJson.objects(DuanjuJson.obj(payload, "data"), "datalist")
            .mapNotNull { drama(it, imageReferer) }
            .filter { seen.add(it.id) }
        if (dramas.isEmpty()) throw MyHotpotFailure.InvalidPayload("${DuanjuSource.XINGGUO.displayName}未搜索到相关剧集")
        return dramas
    }

    private suspend fun request(path: String, params: Map<String, String>): JsonObject? {
        val source = DuanjuSource.XINGGUO
        // Both keys and values are percent-encoded, and pairs follow map order: fixed parameters
        // first, then the caller's, which replace any fixed key of the same name.
        val query = params.entries.joinToString("&") {
            "${DuanjuMappers.queryComponent(it.key)}=${DuanjuMappers.queryComponent(it.value)}"
        }
        val response = transport.execute(
            DuanjuRequest(
                source = source,
                url = "${source.baseUrl.trimEnd('/')}${if (path.startsWith("/")) path else "/$path"}?$query",
                referer = source.baseReferer,
            ),
        )
        // Callers treat a null result as a malformed response and throw.
        return DuanjuJson.parse(response.text())
    }

    private fun drama(raw: JsonObject, imageReferer: String): Drama? {
        // Takes id, else bookId; a record with neither cannot be addressed later and is skipped.
        val id = DuanjuJson.str(raw, "id", "bookId")
        if (id.isEmpty()) return null
        // A heat of 12 becomes "12" with a fixed suffix; zero or negative heat leaves the field
        // null.
        val popularity = DuanjuJson.int_(raw, "heat").takeIf { it > 0 }?.let { "${it}万播放" }
        return DuanjuSource.XINGGUO.drama(
            id = id,
            title = DuanjuJson.str(raw, "name", "title"),
            description = DuanjuJson.str(raw, "introduction", "desc"),
            cover = coverOf(imageReferer, raw, "icon", "cover"),
            totalEpisodes = DuanjuJson.int_(raw, "chapterCount", "total"),
            heat = popularity,
        )
    }

    // Falls back to the nested play lists when the entry has no direct URL.
    private fun episodeUrl(raw: JsonObject?): String {
        if (raw == null) return ""
        // Direct URL keys are tried in order, and the first non-empty value wins.
        DuanjuJson.str(raw, "shortPlayUrl", "playUrl", "url").takeIf { it.isNotEmpty() }?.let { return it }
        // Searches depth-first, shortPlayList entries before chapterShortPlayVoList, and returns
        // the first non-empty URL found at any depth.
        listOf("shortPlayList", "chapterShortPlayVoList").forEach { key ->
            DuanjuJson.objects(raw, key).forEach { nested ->
                episodeUrl(nested).takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return ""
    }

    private companion object {
        /**
         * Anchored so the whole category must be one or more ASCII digits.
         */
        val NUMERIC = Regex("^[0-9]+$")

        const val PRODUCT_ID = "YOUR_PRODUCT_ID"
        const val VEST_ID = "YOUR_VEST_ID"
        const val TOKEN = "YOUR_TOKEN"
        /**
         * Also the threshold for the catalog's more-pages flag.
         */
        const val PAGE_SIZE = 50
        const val SEARCH_PAGE_SIZE = 20

        // Query parameters sent with every request.
        fun fixedParams(): Map<String, String> = mapOf(
            "productId" to PRODUCT_ID,
            "vestId" to VEST_ID,
            "channel" to "oppo19",
            "osType" to "android",
            "version" to "20",
            "token" to TOKEN,
        )
    }
}
