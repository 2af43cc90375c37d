/*
 * Scrapes one short-drama site to supply a catalog, drama details, episode media links and keyword
 * search. Catalog, detail and episode requests fetch an HTML page through the shared transport and
 * read the page-props JSON embedded in it. Search instead POSTs a JSON body and parses the JSON
 * reply. Every path turns raw items into Drama values through the same private mapper, so
 * deduplication, fallback ids and the score text behave the same everywhere. A missing structure
 * or an empty result is reported by throwing MyHotpotFailure rather than by returning an empty
 * value.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentChapterRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuHeguoKt.nextPageProps
import kotlinx.serialization.json.JsonObject

class DuanjuHeguo(private val transport: DuanjuHttp) {
    /**
     * Gathers dramas from three flat lists and then from the nested book lists of every SEO
     * column, in that order, so the first place an id appears decides its position in the result.
     */
    private fun books(root: JsonObject, referer: String): List<Drama> {
        // Dramas may appear in several lists; keep only the first occurrence of each id.
        val seen = mutableSetOf<Any>()
        val result = mutableListOf<Drama>()
        listOf(
            "bannerList",
            "bookList",
            "recommendList",
        ).forEach { key ->
            DuanjuJson.objects(root, key).mapNotNullTo(result) { item ->
                drama(item, referer)?.takeIf { seen.add(it.id) }
            }
        }
        DuanjuJson.objects(root, "seoColumnVos").forEach { column ->
            DuanjuJson.objects(column, "bookInfos").mapNotNullTo(result) { item ->
                drama(item, referer)?.takeIf { seen.add(it.id) }
            }
        }
        return result.toList()
    }

    /**
     * Returns null when no id is found, and callers treat that as a skipped item. The score joins
     * the status text with an episode count, so "完结" and 80 give "完结 80集". A count of 0 leaves
     * only the status, and blank parts are dropped so no stray space is left.
     */
    private fun drama(item: JsonObject, referer: String): Drama? {
        val id = DuanjuJson.str(item, "bookId", "book_id", "id").ifEmpty { return null }
        val status = DuanjuJson.str(item, "statusDesc")
        val count = DuanjuJson.int_(item, "totalChapterNum")
        return DuanjuSource.HEGUO.drama(
            id = id,
            title = DuanjuJson.str(item, "bookName", "title", "name"),
            description = DuanjuJson.str(item, "introduction", "intro", "description"),
            cover = coverOf(referer, item, "coverWap", "cover", "coverUrl"),
            totalEpisodes = count,
            status = DuanjuMappers.releaseStatus(status, count, 0),
            score = listOf(status, count.takeIf { it > 0 }?.let { "${it}集" })
                .filterNot { it.isNullOrBlank() }
                .joinToString(" "),
        )
    }

    /**
     * Returns the dramas on the page and whether another page follows.
     */
    suspend fun catalog(page: Int, category: String): Pair<List<Drama>, Boolean> {
        val source = DuanjuSource.HEGUO
        val referer = source.baseReferer
        // A blank category loads the site root and ignores the page argument.
        val url = if (category.isBlank()) {
            "${source.baseUrl.trimEnd('/')}/"
        } else {
            "${source.baseUrl.trimEnd('/')}/browse/${DuanjuMappers.pathSegment(category)}/$page"
        }
        val html = fetchText(source, url, referer)
        val props = nextPageProps(html)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}页面结构无法识别")
        val list = books(props, referer)
        val pages = DuanjuJson.int_(props, "pages")
        // A missing or zero page field falls back to the requested page. With pages=5 and page=3
        // more pages remain, while pages=5 with a requested page of 5 gives false.
        val current = DuanjuJson.int_(props, "page").takeIf { it > 0 }
        return list to (pages > (current ?: page))
    }

    suspend fun detail(id: String): ProviderDetail {
        val source = DuanjuSource.HEGUO
        val referer = source.baseReferer
        val url = "${source.baseUrl.trimEnd('/')}/drama/${DuanjuMappers.pathSegment(id)}"
        val html = fetchText(source, url, referer)
        val props = nextPageProps(html)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}详情页结构无法识别")
        val info = DuanjuJson.obj(props, "bookInfoVo")
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        // When the category list is empty, the drama keeps the category set by the shared mapper.
        val tags = DuanjuJson.strings(info.get("categoryList"))
        val drama = drama(info, referer)
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回剧集资料")
        val detailed = drama.copy(
            category = tags.joinToString(", ").takeIf { it.isNotEmpty() } ?: drama.category,
            tags = tags,
        )
        val chapters = DuanjuJson
            .objects(props, "chapterList")
            .mapIndexedNotNull { index, item ->
                val chapterId = DuanjuJson.str(item, "chapterId", "chapter_id", "id").takeIf {
                    it.isNotEmpty()
                } ?: return@mapIndexedNotNull null
                DuanjuMappers.chapter(
                    source,
                    id,
                    DuanjuJson.int_(item, "chapterNum", "sort", "index")
                        .takeIf { it > 0 } ?: index + 1,
                    DuanjuJson.str(item, "chapterName", "title"),
                    "",
                    "${source.baseUrl.trimEnd('/')}/episode/" +
                            "${DuanjuMappers.pathSegment(id)}/${DuanjuMappers.pathSegment(chapterId)}",
                    referer,
                )
            }
        // An empty chapter list is treated as an error because the detail would have nothing to
        // play.
        if (chapters.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("${source.displayName}未返回可播放分集")
        }
        return ProviderDetail(
            drama = detailed.copy(totalEpisodes = chapters.size),
            chapters = DuanjuMappers.sortChapters(chapters),
        )
    }

    /**
     * Needs the episode page URL stored on the chapter by detail, which is why an empty URL asks
     * the user to refresh the details.
     */
    suspend fun resolveMedia(
        chapter: Chapter,
        ref: ContentChapterRef,
    ): ResolvedMedia {
        val source = DuanjuSource.HEGUO
        val referer = source.baseReferer
        val pageUrl = chapter.pageUrl?.trim().orEmpty()
        if (pageUrl.isEmpty()) {
            throw MyHotpotFailure.UnsupportedMedia(
                "${source.displayName}分集缺少播放页面，请刷新详情后重试"
            )
        }
        val html = fetchText(source, pageUrl, referer)
        // Falls back to scanning the page for a direct media link.
        val url = structuredEpisodeUrl(html).ifEmpty {
            EPISODE_URL.find(html)?.groupValues?.get(1)?.replace("\\/", "/").orEmpty()
        }
        if (url.isEmpty()) {
            throw MyHotpotFailure.UnsupportedMedia(
                "${source.displayName}未返回有效播放地址，请刷新章节后重试"
            )
        }
        return ResolvedMedia(url, pageUrl)
    }

    suspend fun search(keyword: String): List<Drama> {
        val source = DuanjuSource.HEGUO
        val query = keyword.trim()
        if (query.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("请输入搜索关键词")
        }
        val referer = source.baseReferer
        // Asks for the first result page of the given source type. The keyword is inserted as an
        // already quoted JSON value.
        val payload = """{"sourceType":$SEARCH_SOURCE_TYPE,"keyword":${quote(query)},"index":1}"""
        val root = DuanjuJson.parse(
            transport.execute(
                DuanjuRequest(
                    source = source,
                    method = "POST",
                    url = "${source.baseUrl.trimEnd('/')}$SEARCH_PATH",
                    referer = referer,
                    headers = mapOf(
                        "Content-Type" to "application/json",
                        "pname" to SEARCH_PNAME,
                    ),
                    body = payload.toByteArray(Charsets.UTF_8),
                )
            ).text()
        ) ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}搜索返回内容异常")
        return DuanjuJson
            .objects(DuanjuJson.obj(root, "data"), "bookList")
            .mapNotNull { drama(it, referer) }
            .ifEmpty {
                throw MyHotpotFailure.InvalidPayload("${source.displayName}未搜索到相关剧集")
            }
    }

    private suspend fun fetchText(
        source: DuanjuSource,
        url: String,
        referer: String
    ): String =
        transport.execute(
            DuanjuRequest(source = source, url = url, referer = referer)
        ).text()

    /**
     * Returns an empty string for any missing level, which lets resolveMedia fall back to the
     * regex. The keys are tried in order, so an mp4 link wins over the 720p one.
     */
    private fun structuredEpisodeUrl(html: String): String {
        val props = nextPageProps(html) ?: return ""
        val video = DuanjuJson.obj(DuanjuJson.obj(props, "chapterInfo"), "chapterVideoVo") ?: return ""
        return listOf("mp4", "mp4720p", "vodMp4Url").firstNotNullOfOrNull { key ->
            DuanjuJson.str(video, key).takeIf { it.isNotEmpty() }
        }.orEmpty()
    }

    private companion object {
        const val SEARCH_PATH = "/seo/video/6007"
        const val SEARCH_PNAME = "www.kuaikaw.cn"
        const val SEARCH_SOURCE_TYPE = 1
        /**
         * Matches the first http or https link whose path ends in mp4 or m3u8, plus any trailing
         * query. It stops at quotes, whitespace, angle brackets or a backslash, and it ignores
         * case.
         */
        val EPISODE_URL =
            Regex("""(?i)(https?://[^"'\s<>\\]+\.(?:mp4|m3u8)[^"'\s<>\\]*)""")
    }
}
