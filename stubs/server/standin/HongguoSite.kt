// Stand-in for the Hongguo sites: the app API, the web site and the backup relay, each answer
// computed from stubs/server/data/hongguo.json. The comment API's encryption and the relay's
// encoding are the plainest working forms that the app writes for them (README, Stand-ins).
package standin

import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put

/**
 * Splits requests by host. The app host takes POSTs and answers code-0 JSON envelopes from success
 * or failure. The relay host decodes a base64url reference and returns the same video model
 * base64-encoded. Every other host serves HTML pages whose route data sits in window._ROUTER_DATA.
 * All answers read the lazily parsed series list, and an episode is found by scanning each series
 * for its vid. Catalog pages hold at most four cards whatever limit is asked, and rank pages hold
 * twenty. Comment requests and answers are XORed with the request's leading 11-byte nonce, and one
 * page covers a 30-second window.
 */
object HongguoSite : Site {
    private const val APP_HOST = "api5-normal-sinfonlineb.fqnovel.com"
    private const val RELAY_HOST = "fallback.example"
    private const val COMMENT_PREFIX = "/novel/commentapi/comment/list/"
    private const val APP_ID = "8662"
    private const val NONCE_SIZE = 11

    /** The most items one catalog page carries, whatever limit the request asks for. */
    private const val PAGE_CAP = 4
    private const val RANK_PAGE_SIZE = 20
    private const val DANMAKU_WINDOW_MS = 30_000L

    override val hosts = listOf(APP_HOST, "hongguoduanju.com", "www.hongguoduanju.com", RELAY_HOST)

    private val scenes = mapOf("short_play" to "default", "comic_series" to "comic_series", "ai_series" to "ai_series")

    /** Ranking path to the board's key and the feed it ranks (null: every feed). */
    private val boards = mapOf(
        "hot-drama" to ("hongguo" to null),
        "hot-real-drama" to ("real" to "short_play"),
        "hot-comic-drama" to ("comic" to "comic_series"),
        "hot-ai-drama" to ("ai" to "ai_series"),
    )

    private val series: List<JsonObject> by lazy {
        Json.parseToJsonElement(dataFile("hongguo.json")).jsonObject.getValue("series").jsonArray.map { it.jsonObject }
    }

    override fun handle(exchange: HttpExchange) {
        when (exchange.host()) {
            APP_HOST -> app(exchange, exchange.requestURI.path)
            RELAY_HOST -> relay(exchange)
            else -> web(exchange, exchange.requestURI.path)
        }
    }

    // The app API: POST JSON in, JSON out with code 0, or another code and a message.

    private fun app(exchange: HttpExchange, path: String) {
        if (exchange.requestMethod != "POST") return exchange.reply(405, "POST only")
        if (path.startsWith(COMMENT_PREFIX)) return comments(exchange, path.removePrefix(COMMENT_PREFIX).removeSuffix("/v1/"))
        val request = Json.parseToJsonElement(exchange.bodyText()).jsonObject
        exchange.json(
            when (path) {
                "/reading/distribution/category/landpage/v/" -> landingPage(request)
                "/novel/player/video_detail/v1/" -> videoDetail(request.text("series_id"))
                "/novel/player/video_model/v1/" -> episode(request.text("video_id"))?.let { success { put("video_model", model(it.second).toString()) } }
                    ?: failure(100404, "video not found")
                else -> return exchange.reply(404, "no such endpoint")
            },
        )
    }

    /** One feed's page: newest first when sorted by online time, else hottest first; filter_ids are left out. */
    private fun landingPage(request: JsonObject): JsonObject {
        val select = request["select_items"]?.jsonObject ?: return failure(1001, "select_items missing")
        val feed = select["genre"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.content
        if (feed == null || scenes[feed] != request.text("req_scene")) return failure(1001, "unknown genre")
        val offset = request.text("offset")?.toIntOrNull() ?: 0
        val limit = request.text("limit")?.toIntOrNull() ?: PAGE_CAP
        val excluded = request.text("filter_ids").orEmpty().split(',').toSet()
        val byOnlineTime = select["sort"]?.jsonArray?.any { it.jsonPrimitive.content == "online_time" } == true
        val rows = series.filter { it.text("feed") == feed && it.text("id") !in excluded }
            .sortedByDescending { if (byOnlineTime) it.text("online") else it.heat().toString().padStart(12, '0') }
        val page = rows.drop(offset).take(minOf(limit, PAGE_CAP))
        return success {
            put("video_data", JsonArray(page.map(::card)))
            put("has_more", offset + page.size < rows.size)
            put("next_offset", offset + page.size)
            put("session_id", request.text("session_id").orEmpty().ifBlank { "session-$feed-$offset" })
        }
    }

    /** A web-only series has no app record: the app answers success without data. */
    private fun videoDetail(seriesId: String?): JsonObject {
        val found = series.firstOrNull { it.text("id") == seriesId } ?: return failure(100404, "series not found")
        if (found["webOnly"] != null) return success { }
        return success {
            put("video_data", JsonObject(card(found) + ("video_list" to buildJsonArray {
                found.episodes().forEachIndexed { index, episode ->
                    add(buildJsonObject {
                        put("vid", episode.text("vid"))
                        put("vid_index", index + 1)
                        put("title", "第${index + 1}集")
                        put("video_cover", "https://p3-hongguo.byteimg.com/cover/${episode.text("vid")}.jpg")
                    })
                }
            })))
        }
    }

    /**
     * The video model: plain variants, ClearKey variants with their key, or (locked) an encrypted
     * HLS variant with no key. URLs go out base64-encoded.
     */
    private fun model(episode: JsonObject): JsonObject = buildJsonObject {
        val videoId = episode.text("vid")
        val drm = episode.text("drm")
        fun variant(quality: Int, encrypted: Boolean, extension: String) = buildJsonObject {
            val url = "https://v3-hongguo.ixigua.com/video/$videoId/${quality}p.$extension"
            put("main_url", Base64.getEncoder().encodeToString(url.toByteArray()))
            put("quality", quality)
            put("codec", "h264")
            put("duration", episode.getValue("duration"))
            put("encrypted", encrypted)
        }
        put("duration", episode.getValue("duration"))
        when (drm) {
            "none" -> put("video_list", JsonArray(listOf(variant(480, false, "mp4"), variant(720, false, "mp4"))))
            "clearkey" -> {
                put("video_list", JsonArray(listOf(variant(720, true, "mp4"))))
                put("encryption_key", episode.text("key"))
                put("encryption_key_id", episode.text("kid"))
            }
            else -> put("video_list", JsonArray(listOf(variant(720, true, "m3u8"))))
        }
    }

    /**
     * The comment API, sealed both ways: the body is an 11-byte nonce and the JSON XORed with the
     * repeated nonce; the answer is XORed with the same nonce. One page spans a 30 s window.
     */
    private fun comments(exchange: HttpExchange, videoId: String) {
        val sealed = exchange.requestBody.readBytes()
        val nonce = sealed.copyOf(NONCE_SIZE)
        val request = Json.parseToJsonElement(String(xor(sealed.copyOfRange(NONCE_SIZE, sealed.size), nonce))).jsonObject
        val found = episode(videoId)
        val answer = if (found == null || request.text("group_id") != videoId) failure(100404, "video not found") else {
            val business = request.getValue("business_param").jsonObject
            val start = business.getValue("start_offset_time").jsonPrimitive.long
            val end = minOf(start + DANMAKU_WINDOW_MS, business.getValue("playlet_item_duration").jsonPrimitive.long)
            val all = found.second.getValue("comments").jsonArray.map { it.jsonArray }
            success {
                put("data_list", buildJsonArray {
                    all.withIndex().filter { it.value[0].jsonPrimitive.long in start until end }.forEach { (index, comment) ->
                        add(buildJsonObject {
                            put("comment", buildJsonObject {
                                put("comment_id", "$videoId-$index")
                                put("common", buildJsonObject {
                                    put("group_id", videoId)
                                    put("status", "1")
                                    put("content", buildJsonObject { put("text", comment[1]) })
                                })
                                put("expand", buildJsonObject { put("offset_time", comment[0]) })
                            })
                        })
                    }
                })
                put("extra", buildJsonObject { put("next_query_danmaku_list_time", end.toString()) })
                put("common_list_info", buildJsonObject { put("cursor", buildJsonObject { put("danmaku_count", all.size) }.toString()) })
            }
        }
        exchange.reply(200, xor(answer.toString().toByteArray(), nonce))
    }

    private fun xor(data: ByteArray, nonce: ByteArray) =
        ByteArray(data.size) { (data[it].toInt() xor nonce[it % nonce.size].toInt()).toByte() }

    // The backup relay: the reference is base64url JSON; the answer is base64 of the app's video model answer.

    private fun relay(exchange: HttpExchange) {
        val reference = exchange.query()["id"]?.let { runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(it))).jsonObject }.getOrNull() }
        val found = episode(reference?.text("video_id"))
        if (exchange.requestURI.path != "/api/hongguo/play" || found == null || found.first.text("id") != reference?.text("series_id")) {
            return exchange.reply(404, "no such episode")
        }
        exchange.reply(200, Base64.getEncoder().encodeToString(success { put("video_model", model(found.second)) }.toString().toByteArray()))
    }

    // The web site: pages that embed their route data in window._ROUTER_DATA, and the suggestion JSON.

    private fun web(exchange: HttpExchange, path: String) {
        val query = exchange.query()
        val segments = path.split('/').filter { it.isNotEmpty() }
        when {
            segments.size == 3 && segments[0] == "player" -> player(exchange, segments[1], segments[2])
            path == "/detail" -> webDetail(exchange, query["series_id"])
            segments.size == 2 && segments[0] == "search" -> search(exchange, segments[1])
            path == "/incent_resource/suggestion" -> suggestions(exchange, query)
            segments.size == 2 && segments[0] == "rank" -> rank(exchange, segments[1], query["page"]?.toIntOrNull() ?: 1)
            else -> exchange.reply(404, "no such page")
        }
    }

    /** The web player streams every episode unencrypted. */
    private fun player(exchange: HttpExchange, seriesId: String, videoId: String) {
        val found = episode(videoId)?.takeIf { it.first.text("id") == seriesId } ?: return exchange.reply(404, "no such episode")
        val info = buildJsonObject {
            put("main_url", "https://v26-web.douyinvod.com/$videoId/720p.mp4?sign=${videoId.hashCode().toUInt()}")
            put("duration", found.second.getValue("duration"))
        }
        page(exchange, loader("player_(series_id)/(vid)/page") {
            put("vid", videoId)
            put("series_id", seriesId)
            put("video_player_info", info.toString())
        })
    }

    private fun webDetail(exchange: HttpExchange, seriesId: String?) {
        val found = series.firstOrNull { it.text("id") == seriesId } ?: return exchange.reply(404, "no such series")
        page(exchange, loader("detail_page") {
            put("seriesDetail", JsonObject(card(found) + ("vid_list" to JsonArray(found.episodes().map { it.getValue("vid") }))))
        })
    }

    /** Titles or tags containing the keyword; the page lists at most 10 of them. */
    private fun search(exchange: HttpExchange, keyword: String) {
        val matches = series.filter { keyword.lowercase() in it.text("title").orEmpty().lowercase() || keyword in it.tags() }
        page(exchange, loader("search_(keyword)/page") {
            put("isSuccess", true)
            put("query", keyword)
            put("searchList", JsonArray(matches.take(10).map { buildJsonObject { put("video_data", card(it)) } }))
            put("totalCount", matches.size)
        })
    }

    private fun suggestions(exchange: HttpExchange, query: Map<String, String>) {
        if (query["app_id"] != APP_ID) return exchange.json(failure(403, "invalid app_id"), 403)
        val text = query["query"].orEmpty()
        val count = query["count"]?.toIntOrNull() ?: 10
        exchange.json(buildJsonObject {
            put("suggest_list", JsonArray(series.filter { text.isNotEmpty() && text in it.text("title").orEmpty() }.take(count).map {
                buildJsonObject {
                    put("word_type", "short_play_name")
                    put("name", it.text("title"))
                    put("series_name", it.text("title"))
                    put("video_data", card(it).toString())
                }
            }))
        })
    }

    /** The hottest first, 20 a page; the list itself comes in a mergeLoaderData script, as streamed pages send it. */
    private fun rank(exchange: HttpExchange, board: String, pageNumber: Int) {
        val (rankKey, feed) = boards[board] ?: return exchange.reply(404, "no such board")
        val rows = series.filter { feed == null || it.text("feed") == feed }.sortedByDescending { it.heat() }
        val totalPages = maxOf(1, (rows.size + RANK_PAGE_SIZE - 1) / RANK_PAGE_SIZE)
        if (pageNumber !in 1..totalPages) return exchange.reply(404, "no such page")
        val first = (pageNumber - 1) * RANK_PAGE_SIZE
        val content = buildJsonObject {
            put("isSuccess", true)
            put("rankList", JsonArray(rows.page(pageNumber, RANK_PAGE_SIZE).mapIndexed { index, row ->
                buildJsonObject {
                    put("seriesId", row.text("id"))
                    put("rank", first + index + 1)
                    put("title", row.text("title"))
                    put("tags", row.getValue("tags"))
                    put("description", row.text("intro"))
                    put("scoreText", "评分 ${row.text("score")}")
                    put("heatText", "${row.heat()}热度")
                    put("episodeVids", JsonArray(row.episodes().map { it.getValue("vid") }))
                    put("cover", buildJsonObject { put("url", "https://p3-hongguo.byteimg.com/cover/${row.text("id")}.jpg") })
                }
            }))
            put("pagination", buildJsonObject { put("pageNum", pageNumber); put("totalPages", totalPages) })
        }
        val loaderKey = "rank_$board/page"
        val merge = buildJsonArray {
            add(loaderKey)
            add(buildJsonArray {
                add(buildJsonObject {
                    put("key", "content")
                    put("routerDataFnName", "p")
                    put("routerDataFnArgs", buildJsonArray { add(content.toString()) })
                })
            })
        }
        val script = "<script data-fn-name=\"mergeLoaderData\" data-script-src=\"modern-run-window-fn\" data-fn-args='${attribute(merge.toString())}'></script>"
        page(exchange, loader(loaderKey) {
            put("rankKey", rankKey)
            put("pageNum", pageNumber.toString())
            put("updatedText", "每日更新")
            put("content", buildJsonObject { })
        }, script)
    }

    private fun loader(routeId: String, fields: JsonObjectBuilder.() -> Unit) =
        buildJsonObject { put(routeId, buildJsonObject(fields)) }

    private fun page(exchange: HttpExchange, loaders: JsonObject, extraScripts: String = "") {
        val routerData = buildJsonObject { put("loaderData", loaders) }.toString().replace("</", "<\\/")
        exchange.html(
            "<!doctype html><html><head><meta charset=\"utf-8\"><title>红果短剧</title></head><body><div id=\"root\"></div>" +
                "<script>window._ROUTER_DATA = $routerData</script>$extraScripts</body></html>",
        )
    }

    private fun attribute(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

    // The data set.

    private fun card(row: JsonObject): JsonObject = buildJsonObject {
        val id = row.text("id")
        put("series_id_str", id)
        put("series_title", row.text("title"))
        put("series_intro", row.text("intro"))
        put("episode_cnt", row.episodes().size)
        put("series_cover", "https://p3-hongguo.byteimg.com/cover/$id.jpg")
        put("tags", row.getValue("tags"))
        put("score", row.text("score"))
        put("series_play_cnt", row.text("plays"))
        put("hot_score", row.heat())
        put("first_visible_time", LocalDate.parse(row.text("online")).atStartOfDay(ZoneId.of("Asia/Shanghai")).toEpochSecond())
        put("series_status", row.text("status"))
    }

    /** The series and the episode of a video id. */
    private fun episode(videoId: String?): Pair<JsonObject, JsonObject>? = series.firstNotNullOfOrNull { row ->
        row.episodes().firstOrNull { it.text("vid") == videoId }?.let { row to it }
    }

    private fun JsonObject.episodes() = getValue("episodes").jsonArray.map { it.jsonObject }

    private fun JsonObject.tags() = getValue("tags").jsonArray.map { it.jsonPrimitive.content }

    private fun JsonObject.heat() = getValue("heat").jsonPrimitive.long

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.content

    private fun success(data: JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("code", 0)
        put("message", "success")
        put("data", buildJsonObject(data))
    }

    private fun failure(code: Int, message: String) = buildJsonObject {
        put("code", code)
        put("message", message)
    }
}
