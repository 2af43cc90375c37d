// Stand-in for Fanguo's API (xifan-api-cn.youlishipin.com): the search list, which the app also
// browses with a category as the keyword, and a drama's info with its episodes, computed from
// duanju-fanguo.json. A drama is asked for by its id and its upstream source.
package standin

import com.sun.net.httpserver.HttpExchange

object FanguoSite : Site {
    override val hosts = listOf("xifan-api-cn.youlishipin.com")
    private val catalog by lazy { duanjuCatalog("fanguo") }
    private const val PAGE_SIZE = 10
    private const val SOURCE = "lt"

    override fun handle(exchange: HttpExchange) {
        val query = exchange.query()
        val result: Any = when (exchange.requestURI.path) {
            "/xifan/search/getSearchList" -> {
                val shows = catalog.search(query["keyword"])
                val page = query.getValue("pageIndex").toInt()
                mapOf("hasMore" to (page * PAGE_SIZE < shows.size), "elements" to listOf(mapOf("contents" to
                    shows.page(page, PAGE_SIZE).map { mapOf("duanjuVo" to item(it)) })))
            }
            "/xifan/drama/getDuanjuInfo" -> {
                val show = catalog.show(query["duanjuId"])?.takeIf { query["source"] == SOURCE }
                    ?: return exchange.reply(404, "no such drama")
                item(show) + mapOf("current" to show.episodes.size, "updateStatus" to if (show.finished) "completed" else "ongoing",
                    "episodeList" to show.episodes.map { mapOf("index" to it.number, "title" to it.title, "playUrl" to it.url) })
            }
            else -> return exchange.reply(404, "no such path")
        }
        exchange.json(jsonOf(mapOf("code" to 200, "result" to result)))
    }

    // Covers come as an object holding their url.
    private fun item(show: DuanjuShow) = mapOf("duanjuId" to show.id, "source" to SOURCE, "title" to show.title,
        "description" to show.intro, "coverImageUrl" to mapOf("url" to show.cover), "categories" to show.tags,
        "total" to show.episodes.size)
}
