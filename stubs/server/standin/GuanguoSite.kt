// Stand-in for Guanguo's API (api.drama.9ddm.com): the search POST, which the app also browses
// with a subject, and a drama's detail with its episodes in several clarities, computed from
// duanju-guanguo.json. Requests without the client fingerprint are refused.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Refuses any request whose fingerprint is missing, then serves search pages filtered by subject
 * and title keyword, or one drama's detail, in which the 480 variant is the 1080 URL with -480
 * inserted.
 */
object GuanguoSite : Site {
    override val hosts = listOf("api.drama.9ddm.com")
    private val catalog by lazy { duanjuCatalog("guanguo") }

    override fun handle(exchange: HttpExchange) {
        val query = exchange.query()
        if (query["clientInfo"]?.length != 32 || query["version_code"] == null) return exchange.reply(403, "unknown client")
        when (exchange.requestURI.path) {
            "/drama/home/search" -> {
                val body = Json.parseToJsonElement(exchange.bodyText()).jsonObject
                val word = body["searchWord"]?.jsonPrimitive?.content.orEmpty()
                val subject = body["subject"]?.jsonPrimitive?.content
                val shows = catalog.inCategory(subject).filter { word in it.title }
                val page = body.int("page")
                val size = body.int("pageSize")
                exchange.json(jsonOf(mapOf("code" to 0, "data" to shows.page(page, size).map(::item))))
            }
            "/drama/home/shortVideoDetail" -> {
                val show = catalog.show(query["oneId"]) ?: return exchange.reply(404, "no such drama")
                // The detail's fields sit at the root.
                exchange.json(jsonOf(item(show) + mapOf("code" to 0,
                    "totalEpisodeCount" to show.episodes.size, "data" to show.episodes.map {
                        mapOf("playOrder" to it.number, "title" to it.title, "videoClarityList" to listOf(
                            mapOf("clarity" to 480, "url" to it.url.replace(".mp4", "-480.mp4")),
                            mapOf("clarity" to 1080, "url" to it.url),
                        ))
                    })))
            }
            else -> exchange.reply(404, "no such path")
        }
    }

    private fun item(show: DuanjuShow) = mapOf("oneId" to show.id, "title" to show.title, "description" to show.intro,
        "vertPoster" to show.cover, "shortPlayTag" to show.tags.joinToString(","), "episodeCount" to show.episodes.size,
        "viewCount" to show.views)
}
