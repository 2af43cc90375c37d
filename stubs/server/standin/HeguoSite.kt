// Stand-in for Heguo's Next.js site (www.kuaikaw.cn): the home page, category pages, drama pages
// and episode pages carry their data as __NEXT_DATA__ page props, and search is a JSON POST, all
// computed from duanju-heguo.json.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Dispatches on path segments: the search POST needs the pname header and answers JSON, while the
 * home, browse, drama and episode pages each wrap their props in one __NEXT_DATA__ script through
 * page. Episode ids are the drama id, then c, then the episode number, so drama and episode pages
 * agree.
 */
object HeguoSite : Site {
    override val hosts = listOf("www.kuaikaw.cn", "kuaikaw.cn")
    private val catalog by lazy { duanjuCatalog("heguo") }
    private const val PAGE_SIZE = 10

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        when {
            path == listOf("seo", "video", "6007") -> {
                if (exchange.requestHeaders.getFirst("pname") != "www.kuaikaw.cn") return exchange.reply(403, "unknown app")
                val keyword = Json.parseToJsonElement(exchange.bodyText()).jsonObject["keyword"]?.jsonPrimitive?.content
                exchange.json(jsonOf(mapOf("code" to 0, "data" to mapOf("bookList" to catalog.search(keyword).map(::book)))))
            }
            path.isEmpty() -> page(exchange, mapOf("bannerList" to catalog.shows.take(1).map(::book),
                "seoColumnVos" to listOf(mapOf("bookInfos" to catalog.shows.map(::book)))))
            path.size == 3 && path[0] == "browse" -> {
                val shows = catalog.inCategory(path[1])
                val page = path[2].toInt()
                page(exchange, mapOf("bookList" to shows.page(page, PAGE_SIZE).map(::book), "page" to page,
                    "pages" to (shows.size + PAGE_SIZE - 1) / PAGE_SIZE))
            }
            path.size == 2 && path[0] == "drama" -> {
                val show = catalog.show(path[1]) ?: return exchange.reply(404, "no such drama")
                page(exchange, mapOf("bookInfoVo" to book(show) + ("categoryList" to show.tags),
                    "chapterList" to show.episodes.map {
                        mapOf("chapterId" to chapterId(show, it), "chapterNum" to it.number, "chapterName" to it.title)
                    }))
            }
            path.size == 3 && path[0] == "episode" -> {
                val show = catalog.show(path[1]) ?: return exchange.reply(404, "no such drama")
                val episode = show.episodes.firstOrNull { chapterId(show, it) == path[2] }
                    ?: return exchange.reply(404, "no such episode")
                page(exchange, mapOf("chapterInfo" to mapOf("chapterVideoVo" to mapOf("mp4" to episode.url))))
            }
            else -> exchange.reply(404, "no such page")
        }
    }

    private fun chapterId(show: DuanjuShow, episode: DuanjuEpisode) = "${show.id}c${episode.number}"

    private fun book(show: DuanjuShow) = mapOf("bookId" to show.id, "bookName" to show.title,
        "introduction" to show.intro, "coverWap" to show.cover, "totalChapterNum" to show.episodes.size,
        "statusDesc" to if (show.finished) "已完结" else "连载中")

    private fun page(exchange: HttpExchange, pageProps: Map<String, Any?>) {
        val data = jsonOf(mapOf("props" to mapOf("pageProps" to pageProps), "page" to exchange.requestURI.path))
        exchange.html("<!DOCTYPE html><html><head><title>河马剧场</title></head><body><div id=\"__next\"></div>" +
            "<script id=\"__NEXT_DATA__\" type=\"application/json\">$data</script></body></html>")
    }
}
