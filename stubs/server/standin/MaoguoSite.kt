// Stand-in for Maoguo's API: categories, catalog pages and search on the store host
// (api-store.qmplaylet.com), a drama with its episodes on the read host (api-read.qmplaylet.com),
// computed from duanju-maoguo.json. Requests without the "t" time are refused.
package standin

import com.sun.net.httpserver.HttpExchange

object MaoguoSite : Site {
    override val hosts = listOf("api-store.qmplaylet.com", "api-read.qmplaylet.com")
    private val catalog by lazy { duanjuCatalog("maoguo") }

    override fun handle(exchange: HttpExchange) {
        val query = exchange.query()
        if (query["t"]?.toLongOrNull() == null) return exchange.reply(400, "no time")
        val size = query["page_size"]?.toInt() ?: 20
        val data: Any = when (exchange.requestURI.path) {
            "/api/v1/playlet/categories" -> mapOf("list" to catalog.categories.map { (id, name) -> mapOf("id" to id, "name" to name) })
            "/api/v1/playlet/list" -> {
                // Category 0 is the recommended list: every drama.
                val shows = catalog.inCategory(query["category_id"]?.takeIf { it != "0" })
                val page = query.getValue("page").toInt()
                mapOf("list" to shows.page(page, size).map(::item), "has_more" to (page * size < shows.size))
            }
            "/api/v1/playlet/search" -> mapOf("list" to catalog.search(query["keyword"]).map(::item))
            "/api/v1/playlet/detail" -> {
                val show = catalog.show(query["playlet_id"]) ?: return exchange.reply(404, "no such drama")
                item(show) + ("episodes" to show.episodes.map { mapOf("sort" to it.number, "title" to it.title, "video_url" to it.url) })
            }
            else -> return exchange.reply(404, "no such path")
        }
        exchange.json(jsonOf(mapOf("code" to 0, "data" to data)))
    }

    private fun item(show: DuanjuShow) = mapOf("id" to show.id, "title" to show.title, "intro" to show.intro,
        "cover" to show.cover, "tags" to show.tags, "total" to show.episodes.size)
}
