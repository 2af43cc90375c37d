// Stand-in for Yaguo's app API (app.whjzjx.cn) and its login host (u.shytkjgs.com): a token for
// the device that logs in, then categories, catalog pages, the ranking, search and details, all
// computed from duanju-yaguo.json. API calls without a token are refused.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object YaguoSite : Site {
    override val hosts = listOf("app.whjzjx.cn", "u.shytkjgs.com")
    private val catalog by lazy { duanjuCatalog("yaguo") }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path == "/user/v1/account/login") {
            val device = Json.parseToJsonElement(exchange.bodyText()).jsonObject["device"]?.jsonPrimitive?.content
            return exchange.json(jsonOf(mapOf("data" to mapOf("token" to "token-$device"))))
        }
        if (exchange.requestHeaders.getFirst("authorization")?.startsWith("token-") != true) {
            return exchange.reply(401, "login first")
        }
        val query = exchange.query()
        val data: Any = when (path) {
            "/cloud/v2/theater/classes" -> mapOf("list" to listOf(mapOf("alg_class" to catalog.categories.map { (id, name) ->
                mapOf("id" to id.toInt(), "class_name" to name)
            })))
            "/cloud/v2/theater/home_page" -> {
                val shows = catalog.inCategory(query["theater_class_id"])
                val page = query.getValue("page_num").toInt()
                val size = query.getValue("page_size").toInt()
                mapOf("list" to shows.page(page, size).map { mapOf("theater" to item(it)) }, "total" to shows.size,
                    "is_end" to (page * size >= shows.size))
            }
            "/cloud/v1/first_level_ranking/detail" -> mapOf("list" to catalog.shows.sortedByDescending { it.views }.map(::item))
            "/v3/search" -> {
                val text = Json.parseToJsonElement(exchange.bodyText()).jsonObject["text"]?.jsonPrimitive?.content
                mapOf("theater" to mapOf("search_data" to catalog.search(text).map(::item)))
            }
            "/v2/theater_parent/detail" -> {
                val show = catalog.show(query["theater_parent_id"]) ?: return exchange.reply(404, "no such drama")
                mapOf("title" to show.title, "descrip" to show.intro, "cover_url" to show.cover,
                    "total" to show.episodes.size, "current_num" to show.episodes.size, "is_over" to if (show.finished) 1 else 0,
                    "theaters" to show.episodes.map { mapOf("num" to it.number, "son_title" to it.title, "son_video_url" to it.url) })
            }
            else -> return exchange.reply(404, "no such path")
        }
        exchange.json(jsonOf(mapOf("code" to 0, "data" to data)))
    }

    // The app leaves descrip null on list items and writes the synopsis under introduction.
    private fun item(show: DuanjuShow) = mapOf("id" to show.id.toInt(), "title" to show.title, "descrip" to null,
        "introduction" to show.intro, "cover_url" to show.cover, "tags" to show.tags, "total" to show.episodes.size)
}
