// Stand-in for Xingguo's API (read.api.duodutek.com): a resource's book list by page, book search,
// a book's record and its chapters with nested play lists, computed from duanju-xingguo.json.
// Requests without the product's fixed parameters are refused.
package standin

import com.sun.net.httpserver.HttpExchange

object XingguoSite : Site {
    override val hosts = listOf("read.api.duodutek.com")
    private val catalog by lazy { duanjuCatalog("xingguo") }

    override fun handle(exchange: HttpExchange) {
        val query = exchange.query()
        if (query["productId"] == null || query["token"] == null) return exchange.reply(403, "unknown product")
        val data: Any = when (exchange.requestURI.path) {
            "/novel-api/app/pageModel/getResourceById" -> mapOf("datalist" to catalog.inCategory(query["resourceId"])
                .page(query.getValue("pageNum").toInt(), query.getValue("pageSize").toInt()).map(::item))
            "/novel-api/basedata/book/searchBook" -> mapOf("datalist" to catalog.search(query["key"])
                .page(query.getValue("pageNum").toInt(), query.getValue("pageSize").toInt()).map(::item))
            "/novel-api/basedata/book/getBookInfo" -> item(catalog.show(query["bookId"]) ?: return exchange.reply(404, "no such book"))
            "/novel-api/basedata/book/getChapterList" -> (catalog.show(query["bookId"]) ?: return exchange.reply(404, "no such book"))
                .episodes.map { mapOf("chapterNum" to it.number, "shortPlayList" to listOf(mapOf("shortPlayUrl" to it.url))) }
            else -> return exchange.reply(404, "no such path")
        }
        exchange.json(jsonOf(mapOf("code" to 0, "data" to data)))
    }

    // Heat is counted in units of ten thousand plays.
    private fun item(show: DuanjuShow) = mapOf("id" to show.id, "name" to show.title, "introduction" to show.intro,
        "icon" to show.cover, "chapterCount" to show.episodes.size, "heat" to show.views / 10_000)
}
