package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentChapterRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuNiuguoKt.niuguoDecryptKey
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuNiuguoKt.niuguoDecryptResponse
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuNiuguoKt.niuguoRequestUri
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import unnamed.AppDispatchers

internal class DuanjuNiuguo(
    private val transport: DuanjuHttp,
    private val httpClient: OkHttpClient,
    private val dispatchers: AppDispatchers
) {
    suspend fun catalog(page: Int, category: String): Pair<List<Drama>, Boolean> {
        // Insertion order fixes the query string, and that exact URI also derives the decryption
        // key in fetchJson.
        val params = linkedMapOf(
            "class" to "",
            "order" to "最新",
            "type_id" to typeId(category),
            "area" to "",
            "year" to "",
            "state" to "",
            "wd" to "",
            "page" to page.toString()
        )
        val json = fetchJson("/list", params)
        val items = catalogItems(json)
        // Any non-empty page reports more pages, so paging only stops after a page comes back
        // empty.
        return Pair(items, items.isNotEmpty())
    }

    suspend fun search(keyword: String): List<Drama> {
        val params = linkedMapOf(
            "class" to "",
            "order" to "最新",
            "type_id" to "5",
            "area" to "",
            "year" to "",
            "state" to "",
            "wd" to keyword.trim(),
            "page" to "1"
        )
        return catalogItems(fetchJson("/list", params))
    }

    suspend fun detail(id: String): ProviderDetail {
        val source = DuanjuSource.NIUGUO
        val base = source.baseUrl
        val root = detailNode(fetchJson("/detail", mapOf("vod_id" to id)))
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // A null from drama is reported as an invalid ID rather than a missing payload.
        val drama = drama(id, root, base)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}剧集 ID 无效")

        val chapters = mutableListOf<Chapter>()
        val seen = HashSet<Int>()
        DuanjuJson.objects(root, "sources").forEach { sourceObject ->
            DuanjuJson.objects(sourceObject, "episodes").forEach { episode ->
                appendEpisode(chapters, seen, id, DuanjuJson.str(episode, "name", "title"), DuanjuJson.str(episode, "url", "playUrl"))
            }
        }
        // The "name$url#name$url" play string is read only when the structured sources produced no
        // episodes. It comes as an array of strings or as one string with "$$$" between sources.
        if (chapters.isEmpty()) {
            (DuanjuJson.array(root, "vod_play_url") ?: listOfNotNull(root["vod_play_url"])).forEach { play ->
                DuanjuJson.valueText(play).split("$$$", "#").forEach { item ->
                    val parts = item.trim().split('$', limit = 2)
                    if (parts.size == 2) {
                        appendEpisode(chapters, seen, id, parts[0], parts[1])
                    }
                }
            }
        }
        if (chapters.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        }
        return ProviderDetail(drama, DuanjuMappers.sortChapters(chapters))
    }

    suspend fun resolveMedia(chapter: Chapter, ref: ContentChapterRef): ResolvedMedia {
        val source = DuanjuSource.NIUGUO
        val url = chapter.videoUrl.trim()
        if (url.isEmpty()) {
            throw MyHotpotFailure.UnsupportedMedia("${source.displayName}分集缺少解析 ID，请刷新详情后重试")
        }
        var lastError: MyHotpotFailure? = null
        // Each parse host is tried with each script in order, and the first non-empty "url" wins.
        // Only MyHotpotFailure is caught here; any other exception ends the loop.
        for (parseBase in DuanjuSource.NIUGUO_PARSE_URLS) {
            val base = parseBase.trimEnd('/')
            for (script in PARSE_SCRIPTS) {
                try {
                    val value = plainJson("$base/jx/$script?url=${DuanjuMappers.queryComponent(url)}", "$base/")
                    val media = if (value == null) "" else DuanjuJson.str(value, "url")
                    if (media.isEmpty()) {
                        lastError = MyHotpotFailure.InvalidPayload("${source.displayName}解析服务未返回播放地址")
                        continue
                    }
                    return ResolvedMedia(media, "$base/")
                } catch (error: MyHotpotFailure) {
                    lastError = error
                }
            }
        }
        // The error from the last failed attempt is reported. The generic message is used only
        // when no attempt ran.
        throw lastError ?: MyHotpotFailure.UnsupportedMedia("${source.displayName}未返回有效播放地址，请刷新章节后重试")
    }

    private fun appendEpisode(
        chapters: MutableList<Chapter>,
        seen: HashSet<Int>,
        dramaId: String,
        rawName: String,
        rawUrl: String
    ) {
        val media = rawUrl.trim()
        if (media.isEmpty()) return
        // If no number can be read from the name, the next position is used. For example, a third
        // episode falls back to 3.
        val number = DuanjuMappers.episodeNumber(rawName, chapters.size + 1)
        // Numbers already taken are skipped, so the first episode with a given number wins across
        // all sources.
        if (!seen.add(number)) return
        val source = DuanjuSource.NIUGUO
        DuanjuMappers.chapter(source, dramaId, number, rawName, media, null, source.baseReferer)?.let(chapters::add)
    }

    // List and detail responses are encrypted with a key derived from the request URI.
    private suspend fun fetchJson(path: String, queryValues: Map<String, String>): JsonObject {
        val source = DuanjuSource.NIUGUO
        val url = buildString {
            append(source.baseUrl.trimEnd('/'))
            append(if (path.startsWith('/')) path else "/$path")
            if (queryValues.isNotEmpty()) {
                append('?')
                append(queryValues.entries.joinToString("&") {
                    "${DuanjuMappers.queryComponent(it.key)}=${DuanjuMappers.queryComponent(it.value)}"
                })
            }
        }
        val response = transport.execute(DuanjuRequest(source, url = url, referer = source.baseReferer))
        // Decryption runs on the computation dispatcher, off the transport's context.
        return onComputation {
            // The key comes from the same URL string that was requested, so the query must be
            // built identically each time.
            niuguoDecryptResponse(response.body, niuguoDecryptKey(niuguoRequestUri(url)), source.displayName)
        }
    }

    private suspend fun <T> onComputation(block: suspend () -> T): T =
        withContext(dispatchers.computation) { block() }

    private suspend fun plainJson(url: String, referer: String?): JsonObject? {
        val response = transport.execute(
            DuanjuRequest(DuanjuSource.NIUGUO, url = url, referer = referer, timeoutMs = PARSE_TIMEOUT_MS)
        )
        return DuanjuJson.parse(response.text())
    }

    private fun catalogItems(json: JsonObject): List<Drama> {
        val base = DuanjuSource.NIUGUO.baseUrl
        // Items may sit under top-level "list"/"data" or under "data.list".
        val items = DuanjuJson.objects(json, "list", "data").ifEmpty {
            DuanjuJson.objects(DuanjuJson.obj(json, "data"), "list")
        }
        return items.mapNotNull { dramaOrNull(it, base) }
    }

    private fun detailNode(json: JsonObject): JsonObject? {
        // When "data" is an array, only its first element counts. If that element is not an
        // object, the result is null and the other shapes are not tried.
        DuanjuJson.array(json, "data")?.let { return it.firstOrNull() as? JsonObject }
        val dataObject = DuanjuJson.obj(json, "data") ?: json
        // If there is no "list", the data object itself, or the whole response, is treated as the
        // detail.
        return DuanjuJson.objects(dataObject, "list").firstOrNull() ?: dataObject
    }

    private fun dramaOrNull(item: JsonObject, base: String): Drama? {
        val id = DuanjuJson.str(item, "vod_id", "vodId", "id")
        return if (id.isEmpty()) null else drama(id, item, base)
    }

    private fun drama(id: String, item: JsonObject, base: String): Drama? {
        val source = DuanjuSource.NIUGUO
        return source.drama(
            id,
            title = DuanjuJson.str(item, "vod_name", "vodName", "title"),
            description = DuanjuJson.str(item, "vod_content", "vod_blurb", "vodContent", "desc"),
            cover = coverOf(base, item, "vod_pic", "vodPic", "cover"),
            category = DuanjuJson.str(item, "type_name", "typeName"),
            tags = tags(item),
            totalEpisodes = DuanjuJson.int_(item, "vod_total", "total", "episodes"),
            remark = DuanjuJson.str(item, "vod_remarks", "vodRemarks")
        )
    }

    private fun tags(item: JsonObject): List<String> {
        // "vod_tag" may be a JSON array or a comma-separated string. Blank entries are dropped.
        DuanjuJson.strings(item["vod_tag"]).takeIf { it.isNotEmpty() }?.let { return it }
        val raw = DuanjuJson.str(item, "vod_tag")
        if (raw.isEmpty()) return emptyList()
        return raw.split(',').map(String::trim).filter(String::isNotEmpty)
    }

    /**
     * An unknown or blank category falls back to DEFAULT_TYPE_ID.
     */
    private fun typeId(raw: String): String =
        raw.trim().takeIf(NIUGUO_TYPE_IDS::contains) ?: DEFAULT_TYPE_ID

    private companion object {
        const val DEFAULT_TYPE_ID = "5"
        const val PARSE_TIMEOUT_MS = 15_000L
        val PARSE_SCRIPTS = listOf("qy.php", "dj.php")
        val NIUGUO_TYPE_IDS = DuanjuCategories.staticCategories(DuanjuSource.NIUGUO).mapTo(linkedSetOf()) { it.id }
    }

}
