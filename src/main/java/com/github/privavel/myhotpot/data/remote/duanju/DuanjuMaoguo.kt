/*
 * Calls one duanju site's JSON API and maps its answers to Drama, category and ProviderDetail
 * values. Categories, catalog pages and search go to the source's base URL; detail goes to a
 * separate read host. Every call passes through get, which appends the time as "t",
 * percent-encodes the query and parses the body. A null parse fails the call with InvalidPayload.
 * Items and episodes that cannot be mapped are dropped rather than failing the whole answer.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.serialization.json.JsonObject

/**
 * Maoguo's JSON API: categories, lists and search on the store host, a drama with its episodes on
 * the read host. Every request carries the time in seconds as "t".
 */
internal class DuanjuMaoguo(
    private val transport: DuanjuHttp,
    private val clock: () -> Long,
) {
    /**
     * Categories with a blank id or name are left out.
     */
    suspend fun categories(): List<DuanjuCategory> {
        val root = get(DuanjuSource.MAOGUO.baseUrl, CATEGORIES_PATH, emptyMap())
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.MAOGUO.displayName}未返回有效分类")
        return DuanjuJson.objects(DuanjuJson.obj(root, "data"), "list").mapNotNull { item ->
            val id = DuanjuJson.str(item, "id")
            val name = DuanjuJson.str(item, "name")
            if (id.isEmpty() || name.isEmpty()) null else DuanjuCategory(id, name)
        }
    }

    /**
     * A blank category falls back to the source's default "0". The page number is sent as given,
     * and the Boolean is the answer's has_more flag.
     */
    suspend fun catalog(page: Int, category: String): Pair<List<Drama>, Boolean> {
        val query = mapOf(
            "category_id" to category.trim().ifEmpty { DuanjuSource.MAOGUO.defaultCategory },
            "page" to page.toString(),
            "page_size" to PAGE_SIZE.toString(),
        )
        val root = get(DuanjuSource.MAOGUO.baseUrl, LIST_PATH, query)
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.MAOGUO.displayName}目录返回内容异常")
        val data = DuanjuJson.obj(root, "data")
        // Rows that drama rejects are dropped, so a page can hold fewer than PAGE_SIZE items while
        // has_more is still true.
        return DuanjuJson.objects(data, "list").mapNotNull(::drama) to DuanjuJson.bool(data, "has_more")
    }

    /**
     * Only the first page of up to PAGE_SIZE results is fetched; no further pages are requested.
     */
    suspend fun search(q: String): List<Drama> {
        val query = mapOf("keyword" to q.trim(), "page" to "1", "page_size" to PAGE_SIZE.toString())
        val root = get(DuanjuSource.MAOGUO.baseUrl, SEARCH_PATH, query)
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.MAOGUO.displayName}搜索返回内容异常")
        return DuanjuJson.objects(DuanjuJson.obj(root, "data"), "list").mapNotNull(::drama)
    }

    suspend fun detail(id: String): ProviderDetail {
        val source = DuanjuSource.MAOGUO
        val root = get(READ_BASE_URL, DETAIL_PATH, mapOf("playlet_id" to id))
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}详情返回内容异常")
        val data = DuanjuJson.obj(root, "data")
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // The answer's own id wins. The requested id is used only when the answer has none.
        val drama = drama(data, id) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // Episodes without a video link are skipped; a missing number takes the list position.
        val chapters = DuanjuJson.objects(data, "episodes").mapIndexedNotNull { index, item ->
            val url = DuanjuJson.str(item, "video_url").ifEmpty { return@mapIndexedNotNull null }
            // The index counts every listed episode, skipped ones included. For example, a third
            // item with sort 0 becomes episode 3 even if the first item had no video link.
            val number = DuanjuJson.int_(item, "sort").takeIf { it > 0 } ?: (index + 1)
            DuanjuMappers.chapter(source, id, number, DuanjuJson.str(item, "title"), url, null, source.baseReferer)
        }
        // A drama with no playable episode fails here instead of returning an empty chapter list.
        if (chapters.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        return ProviderDetail(drama, DuanjuMappers.sortChapters(chapters))
    }

    /**
     * Tags serve both as the tag list and, joined, as the category; ["A", "B"] gives "A, B".
     */
    private fun drama(item: JsonObject, fallbackId: String = ""): Drama? {
        val tags = DuanjuJson.strings(item["tags"])
        return DuanjuSource.MAOGUO.drama(
            id = DuanjuJson.str(item, "id").ifEmpty { fallbackId },
            title = DuanjuJson.str(item, "title"),
            description = DuanjuJson.str(item, "intro"),
            cover = coverOf(DuanjuSource.MAOGUO.baseUrl, item, "cover"),
            category = tags.joinToString(", "),
            tags = tags,
            totalEpisodes = DuanjuJson.int_(item, "total"),
        )
    }

    /**
     * Adding "t" last replaces any "t" already in the query. The clock gives milliseconds, so
     * 12_345_678 is sent as t=12345.
     */
    private suspend fun get(base: String, path: String, query: Map<String, String>): JsonObject? {
        val source = DuanjuSource.MAOGUO
        val parameters = (query + ("t" to (clock() / 1_000L).toString())).entries.joinToString("&") {
            "${DuanjuMappers.queryComponent(it.key)}=${DuanjuMappers.queryComponent(it.value)}"
        }
        val response = transport.execute(
            DuanjuRequest(source, url = "$base$path?$parameters", referer = source.baseReferer)
        )
        return DuanjuJson.parse(response.text())
    }

    /**
     * PAGE_SIZE is used by both catalog and search.
     */
    private companion object {
        const val READ_BASE_URL = "https://api-read.qmplaylet.com"
        const val CATEGORIES_PATH = "/api/v1/playlet/categories"
        const val LIST_PATH = "/api/v1/playlet/list"
        const val SEARCH_PATH = "/api/v1/playlet/search"
        const val DETAIL_PATH = "/api/v1/playlet/detail"
        const val PAGE_SIZE = 20
    }
}
