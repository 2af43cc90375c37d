// Stand-in for Niuguo's API (ccc.chaojichaojichanga.com): the list (catalog and search) and
// detail answers are Base64 AES-128-ECB (PKCS#7) over the JSON, keyed with the first 16 bytes of
// the request's path and query as the app derives it; the parse scripts (/jx/qy.php, /jx/dj.php)
// turn an episode's parse id into its media link in plain JSON. Computed from duanju-niuguo.json.
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object NiuguoSite : Site {
    override val hosts = listOf("ccc.chaojichaojichanga.com")
    private val catalog by lazy { duanjuCatalog("niuguo") }
    private const val PAGE_SIZE = 10

    override fun handle(exchange: HttpExchange) {
        val query = exchange.query()
        when (exchange.requestURI.path) {
            "/list" -> {
                val shows = catalog.inCategory(query["type_id"]).filter { query["wd"].isNullOrEmpty() || query.getValue("wd") in it.title }
                encrypted(exchange, mapOf("code" to 1, "list" to shows.page(query.getValue("page").toInt(), PAGE_SIZE).map(::item)))
            }
            "/detail" -> {
                val show = catalog.show(query["vod_id"]) ?: return exchange.reply(404, "no such drama")
                // One play string; the site lists its episodes twice, once per play source.
                val episodes = show.episodes.joinToString("#") { "${it.title}$${it.url}" }
                encrypted(exchange, mapOf("code" to 1, "data" to item(show) + ("vod_play_url" to "$episodes$$$$episodes")))
            }
            "/jx/qy.php", "/jx/dj.php" -> {
                val known = catalog.shows.any { show -> show.episodes.any { it.url == query["url"] } }
                exchange.json(jsonOf(mapOf("code" to 200, "url" to if (known) "https://${hosts[0]}/hls/${query["url"]}/index.m3u8" else "")))
            }
            else -> exchange.reply(404, "no such path")
        }
    }

    private fun item(show: DuanjuShow) = mapOf("vod_id" to show.id, "vod_name" to show.title, "vod_content" to show.intro,
        "vod_pic" to show.cover, "type_name" to "短剧", "vod_tag" to show.tags.joinToString(","),
        "vod_total" to show.episodes.size, "vod_remarks" to show.remark)

    private fun encrypted(exchange: HttpExchange, payload: Map<String, Any?>) {
        val uri = exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val key = uri.toByteArray(Charsets.UTF_8).copyOf(16)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES")) }
        val body = cipher.doFinal(jsonOf(payload).toString().toByteArray(Charsets.UTF_8))
        exchange.reply(200, Base64.getEncoder().encodeToString(body), "text/plain; charset=utf-8")
    }
}
