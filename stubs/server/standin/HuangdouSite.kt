// Stand-in for the huangdou site (tideember.cc, alias xqjurgek.top): the JSON API the app's
// HuangdouRemoteClient reads (the tree names no paths; these are the plainest the parsers imply) —
// /api/list?page=&size= (catalog rows), /api/drama/<slug> (the drama with its episodes),
// /api/drama/<slug>/episodes/<n> (playback: playlist and hex hls_key for free episodes, only a
// preview for VIP ones) — and the HLS streams (HlsStream; the key comes only through the API).
// Everything is computed from stubs/server/data/huangdou.json.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object HuangdouSite : Site {
    private val dramas = Json.parseToJsonElement(dataFile("huangdou.json")).jsonObject["dramas"]!!.jsonArray.map { it.jsonObject }

    override val hosts = listOf("tideember.cc", "xqjurgek.top")

    override fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val drama = dramas.firstOrNull { parts.getOrNull(0) == "api" && parts.getOrNull(1) == "drama" && slug(it) == parts.getOrNull(2) }
        val episode = parts.getOrNull(4)?.toIntOrNull()?.takeIf { drama != null && it in 1..drama.count() }
        when {
            parts == listOf("api", "list") -> exchange.json(catalog(exchange.query()))
            drama != null && parts.size == 3 -> exchange.json(envelope(detail(drama)))
            drama != null && parts.size == 5 && parts[3] == "episodes" && episode != null ->
                exchange.json(envelope(playback(drama, episode)))
            HlsStream.answer(exchange, ::seconds, serveKeys = false) -> Unit
            else -> exchange.json(buildJsonObject { put("code", 404); put("msg", "not found") }, 404)
        }
    }

    private fun catalog(query: Map<String, String>): JsonObject {
        val (page, size) = query.pageAndSize(20)
        val rows = dramas.page(page, size).map(::row)
        return envelope(buildJsonObject { put("list", JsonArray(rows)); put("page", page); put("total", dramas.size) })
    }

    private fun detail(drama: JsonObject): JsonObject {
        val episodes = (1..drama.count()).map { sequence ->
            buildJsonObject {
                put("seq", sequence)
                put("name", "第${sequence}集")
                put("type", if (isVip(drama, sequence)) "vip" else "free")
            }
        }
        return JsonObject(drama - "episode_seconds" + ("episodes" to JsonArray(episodes)))
    }

    // A free episode gets its playlist and key; a VIP one only the preview.
    private fun playback(drama: JsonObject, sequence: Int): JsonObject = buildJsonObject {
        val stream = "${slug(drama)}/$sequence"
        if (isVip(drama, sequence)) {
            put("preview_m3u8", "/hls/$stream/preview.m3u8")
            put("is_preview", true)
        } else {
            put("m3u8", "/hls/$stream/index.m3u8")
            put("hls_key", HlsStream.key(stream).joinToString("") { "%02x".format(it) })
            put("duration", drama.int("episode_seconds"))
        }
    }

    private fun seconds(stream: String): Int? {
        val drama = dramas.firstOrNull { slug(it) == stream.substringBefore('/') } ?: return null
        return drama.int("episode_seconds").takeIf { stream.substringAfter('/').toIntOrNull() in 1..drama.count() }
    }

    // The listing row: the data set's fields less those of the detail and playback answers.
    private fun row(drama: JsonObject) = JsonObject(drama - setOf("free_episodes", "episode_seconds"))

    private fun isVip(drama: JsonObject, sequence: Int) =
        drama.text("pay_type") == "vip" && sequence > drama.int("free_episodes")

    private fun slug(drama: JsonObject) = drama.text("id").removePrefix("rp_")

    private fun JsonObject.count() = int("episode_count")

    private fun envelope(data: JsonObject) = buildJsonObject { put("code", 0); put("data", data) }
}
