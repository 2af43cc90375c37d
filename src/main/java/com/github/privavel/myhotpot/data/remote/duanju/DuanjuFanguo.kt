/*
 * Fetches drama lists and episode details from the FANGUO source through DuanjuHttp and maps the
 * JSON into Drama and ProviderDetail. Both catalog and search call the search-list endpoint and
 * flatten result.elements[].contents[].duanjuVo into dramas. List items get their upstream source
 * appended to the id after '#', and detail splits it off again into separate query parameters.
 * Each request builds a percent-encoded query on the base URL and parses the response text. A
 * response that parses to null becomes InvalidPayload.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.serialization.json.JsonObject

internal class DuanjuFanguo(private val transport: DuanjuHttp) {
    suspend fun catalog(page: Int, category: String): Pair<List<Drama>, Boolean> {
        // A blank or whitespace-only category falls back to DEFAULT_KEYWORD, so the catalog always
        // sends some keyword.
        val keyword = category.trim().ifEmpty { DEFAULT_KEYWORD }
        val root = get(keyword, page)
            ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.FANGUO.displayName}目录返回内容异常")
        val result = DuanjuJson.obj(root, "result")
        // A result that omits hasMore reads as false.
        return collect(root) to DuanjuJson.bool(result, "hasMore")
    }

    suspend fun detail(id: String): ProviderDetail {
        val source = DuanjuSource.FANGUO
        // Ids carry the upstream source after '#'.
        val query = mapOf(
            "duanjuId" to id.substringBefore('#'),
            "source" to id.substringAfter('#', ""),
        )
        // For id "123#abc" the query is duanjuId=123 and source=abc; an id with no '#' sends the
        // whole id and an empty source.
        val root = get(DETAIL_PATH, query)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}详情返回内容异常")
        val payload = DuanjuJson.obj(root, "result")
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val tags = DuanjuJson.strings(payload.get("categories"))
        // A null result from source.drama becomes a failure. Release status comes from
        // updateStatus together with the total and current counts.
        val drama = source.drama(
            id,
            DuanjuJson.str(payload, "title", "name"),
            DuanjuJson.str(payload, "description", "desc", "intro"),
            coverOf(source.baseUrl, payload, "coverImageUrl", "cover_image_url", "cover"),
            tags.joinToString(", "),
            tags,
            DuanjuJson.int_(payload, "total", "totalEpisodeNum"),
            DuanjuMappers.releaseStatus(
                DuanjuJson.str(payload, "updateStatus"),
                DuanjuJson.int_(payload, "total"),
                DuanjuJson.int_(payload, "current"),
            ),
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // Entries with no play URL under any of the listed keys are dropped. A missing or
        // non-positive index falls back to the 1-based list position, so the third entry with
        // index 0 becomes episode 3.
        val chapters = DuanjuJson.objects(payload, "episodeList").mapIndexedNotNull { index, item ->
            val url = DuanjuJson.str(item, "playUrl", "play_url", "videoUrl").ifEmpty { return@mapIndexedNotNull null }
            val episode = DuanjuJson.int_(item, "index", "episode", "sort").takeIf { it > 0 } ?: index + 1
            DuanjuMappers.chapter(source, id, episode, DuanjuJson.str(item, "title", "name"), url, null, source.baseReferer)
        }
        // If every entry lacked a URL, this throws instead of returning a detail with nothing to
        // play.
        if (chapters.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        return ProviderDetail(drama, DuanjuMappers.sortChapters(chapters))
    }

    /**
     * Search only ever requests page 1.
     */
    suspend fun search(keyword: String): List<Drama> =
        collect(
            get(keyword)
                ?: throw MyHotpotFailure.InvalidPayload("${DuanjuSource.FANGUO.displayName}搜索返回内容异常"),
        )

    private suspend fun get(keyword: String, page: Int = 1): JsonObject? =
        get(LIST_PATH, listQuery(keyword, page))

    private suspend fun get(path: String, query: Map<String, String>): JsonObject? {
        val source = DuanjuSource.FANGUO
        // Each key and value is encoded on its own. mapOf keeps insertion order, so parameters go
        // out in the order listQuery declares them.
        val suffix = query.entries.joinToString("&") {
            "${DuanjuMappers.queryComponent(it.key)}=${DuanjuMappers.queryComponent(it.value)}"
        }
        // Because the paths begin with '/', trimming the trailing slash from the base URL avoids a
        // double slash.
        val url = source.baseUrl.trimEnd('/') + path + "?" + suffix
        val response = transport.execute(DuanjuRequest(source, referer = source.baseReferer, url = url))
        return DuanjuJson.parse(response.text())
    }

    /**
     * Paging moves through pageIndex while offset stays fixed at "0".
     */
    private fun listQuery(keyword: String, page: Int): Map<String, String> =
        mapOf(
            "reqType" to "search",
            "offset" to "0",
            "pageIndex" to page.toString(),
            "keyword" to keyword,
            "quickEngineVersion" to "-1",
            "scene" to "",
        )

    /**
     * Different contents can carry the same drama, and distinctBy keeps only the first occurrence
     * of each id.
     */
    private fun collect(root: JsonObject): List<Drama> =
        DuanjuJson.objects(DuanjuJson.obj(root, "result"), "elements")
            .flatMap { DuanjuJson.objects(it, "contents") }
            .mapNotNull { drama(DuanjuJson.obj(it, "duanjuVo")) }
            .distinctBy { it.id }

    private fun drama(item: JsonObject?): Drama? {
        val external = item ?: return null
        // An item with no id under any of the three keys is skipped.
        val raw = DuanjuJson.str(external, "duanjuId", "duanju_id", "id").ifEmpty { return null }
        val source = DuanjuJson.str(external, "source")
        val tags = DuanjuJson.strings(external.get("categories"))
        return DuanjuSource.FANGUO.drama(
            id = source.takeIf { it.isNotEmpty() }?.let { "$raw#$it" } ?: raw,
            title = DuanjuJson.str(external, "title", "name"),
            description = DuanjuJson.str(external, "description", "desc", "intro"),
            cover = coverOf(DuanjuSource.FANGUO.baseUrl, external, "coverImageUrl", "cover_image_url", "cover"),
            category = tags.joinToString(", "),
            tags = tags,
            totalEpisodes = DuanjuJson.int_(external, "total", "totalEpisodeNum"),
        )
    }

    private companion object {
        const val LIST_PATH = "/xifan/search/getSearchList"
        const val DETAIL_PATH = "/xifan/drama/getDuanjuInfo"
        const val DEFAULT_KEYWORD = "都市"
    }
}
