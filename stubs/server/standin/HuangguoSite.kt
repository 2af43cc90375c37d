// Stand-in for the huangguo sites: the AI site's navigation page (huangguoai.ai) that names the
// content routes, the AI content hosts (routes and mirrors) with their card pages, category JSON
// API, detail and episode pages, and huangguo.video with its list, series and video pages; both
// serve HLS with AES-128 keys (HlsStream). Everything is computed from stubs/server/data/huangguo.json.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object HuangguoSite : Site {
    private const val PAGE_SIZE = 24
    private const val VIDEO_HOST = "huangguo.video"
    private const val VIDEO_CDN = "cdn.huangguo.video"
    private val data = Json.parseToJsonElement(dataFile("huangguo.json")).jsonObject
    private val navigation = data.text("navigation")
    private val routes = data.strings("routes")
    private val aiHosts = (routes.map { it.substringAfter("://") } + data.strings("mirrors")).distinct()
    private val ai = data["ai"]!!.jsonArray.map { it.jsonObject }
    private val series = data["video"]!!.jsonArray.map { it.jsonObject }

    override val hosts = listOf(navigation) + aiHosts + listOf(VIDEO_HOST, VIDEO_CDN)

    override fun handle(exchange: HttpExchange) {
        val host = exchange.host()
        val path = exchange.requestURI.path
        val page: String? = when (host) {
            navigation -> navigationPage().takeIf { path == "/" }
            VIDEO_HOST -> videoPage(path, exchange.query())
            VIDEO_CDN -> null
            else -> aiPage(path, "https://$host")
        }
        when {
            page != null -> exchange.html(page)
            host in aiHosts && path.startsWith("/api/videos/category/") -> exchange.json(categoryJson(path, exchange.query()))
            host in aiHosts && HlsStream.answer(exchange, ::aiSeconds, serveKeys = true) -> Unit
            host == VIDEO_CDN && HlsStream.answer(exchange, ::videoSeconds, serveKeys = true) -> Unit
            else -> exchange.reply(404, "not found")
        }
    }

    // Routes as the real page lists them, among links the app must skip.
    private fun navigationPage(): String = html("黄果AI 导航", routes.joinToString("") {
        "<a class=\"route\" data-url=\"$it\" href=\"$it\">线路</a>"
    } + "<a href=\"https://t.me/huangguo\">频道</a>")

    private fun aiPage(path: String, origin: String): String? {
        val parts = path.trim('/').split('/')
        val listed = when {
            path == "/" -> ai.sortedByDescending { it.text("date") }
            parts.size == 2 && parts[0] == "recommend" -> pageOf(ai.sortedByDescending { it.text("score") }, parts[1])
            parts.size == 2 && parts[0] == "newest" -> pageOf(ai.sortedByDescending { it.text("date") }, parts[1])
            path == "/ranks/hot/" -> ai.sortedByDescending { it.int("views") }
            parts.size == 1 && parts[0].startsWith("ai-") -> ai.filter { it.text("category") == parts[0] }
            else -> null
        }
        if (listed != null) return html("黄果AI", listed.joinToString("") { card(it) })
        val drama = ai.firstOrNull { it.text("id") == parts.getOrNull(1) } ?: return null
        val episode = parts.getOrNull(2)?.toIntOrNull()
        return when {
            parts.size == 2 && parts[0] == "detail" -> aiDetail(drama, origin)
            parts.size == 3 && parts[0] == "video" && episode in 1..drama.int("episodes") -> aiEpisode(drama, episode!!)
            else -> null
        }
    }

    private fun pageOf(items: List<JsonObject>, page: String): List<JsonObject>? =
        page.toIntOrNull()?.takeIf { it >= 1 }?.let { items.page(it, PAGE_SIZE) }

    private fun card(drama: JsonObject): String {
        val id = drama.text("id")
        val episodes = drama.int("episodes")
        return "<div class=\"hg-drama-card\" data-track-id=\"$id\" data-track-title=\"${drama.text("title")}\" " +
            "data-track-type-name=\"${drama.text("categoryName")}\"><a href=\"/detail/$id/\">" +
            "<img data-src=\"${cover(id)}\" alt=\"\"></a><div class=\"hg-drama-card__title\">${drama.text("title")}</div>" +
            "<div class=\"hg-drama-card__episode\" data-ep-base=\"$episodes\">${if (drama.flag("finished")) "全${episodes}集" else "更新至${episodes}集"}</div>" +
            "<div class=\"hg-drama-card__desc\">${drama.text("description")}</div>" +
            "<span class=\"hg-drama-card__score\">${drama.text("score")}分</span>" +
            "<span class=\"hg-drama-card__views\">${drama.int("views")}次播放</span>" + tags(drama) + "</div>"
    }

    private fun aiDetail(drama: JsonObject, origin: String): String {
        val id = drama.text("id")
        val ld = buildJsonObject {
            put("@type", "TVSeries")
            put("name", drama.text("title"))
            put("url", "$origin/detail/$id/")
            put("description", drama.text("description"))
            put("image", cover(id))
            put("datePublished", drama.text("date"))
        }
        val episodes = (1..drama.int("episodes")).joinToString("") {
            "<a class=\"hg-episode\" href=\"/video/$id/$it/\" title=\"第${it}集\">第${it}集</a>"
        }
        return html(drama.text("title"), "<h1>${drama.text("title")}</h1><div class=\"hg-web-detail__meta\" " +
            "data-ep-base=\"${drama.int("episodes")}\"><span class=\"hg-web-detail__score\">${drama.text("score")}分</span> " +
            "${drama.int("views")}次播放 ${drama.text("date")}</div>" + tags(drama) + episodes,
            "<meta property=\"og:title\" content=\"${drama.text("title")}\"><meta name=\"description\" " +
                "content=\"${drama.text("description")}\"><meta property=\"og:image\" content=\"${cover(id)}\">" +
                "<script type=\"application/ld+json\">$ld</script>")
    }

    private fun aiEpisode(drama: JsonObject, episode: Int): String {
        val stream = "/hls/${drama.text("id")}/$episode/index.m3u8"
        val initial = buildJsonObject { put("videoSrc", stream); put("episode", episode.toString()) }
        return html("${drama.text("title")} 第${episode}集", "<script id=\"videoInitialData\" type=\"application/json\">" +
            "$initial</script><div class=\"player\" data-play-src=\"$stream\"></div>")
    }

    // The category API: a page of cards by views, with the page count.
    private fun categoryJson(path: String, query: Map<String, String>): JsonObject {
        val category = path.removePrefix("/api/videos/category/")
        val items = ai.filter { it.text("category") == category }.sortedByDescending { it.int("views") }
        val (page, size) = query.pageAndSize(PAGE_SIZE)
        val rows = items.page(page, size).map { drama ->
            buildJsonObject {
                put("videoId", drama.text("id"))
                put("title", drama.text("title"))
                put("episode_count", drama.int("episodes"))
                put("is_finished", drama.flag("finished"))
                put("score", drama.text("score"))
                put("desc", drama.text("description"))
                put("cover", cover(drama.text("id")))
                put("views", drama.int("views"))
                put("online_date", drama.text("date"))
                put("tags", drama["tags"]!!)
            }
        }
        return buildJsonObject {
            put("code", 0)
            put("data", buildJsonObject {
                put("items", JsonArray(rows))
                put("pagination", buildJsonObject {
                    put("page", page)
                    put("total", items.size)
                    put("pages", (items.size + size - 1) / size)
                })
            })
        }
    }

    private fun videoPage(path: String, query: Map<String, String>): String? {
        val parts = path.trim('/').split('/')
        if (path == "/videos") {
            val category = query["category"]?.toIntOrNull()
            return html("黄果视频", series.filter { category == null || it.int("category") == category }.joinToString("") {
                "<article class=\"video-card\" data-description=\"${it.text("description")}\"><a href=\"/series/${it.text("id")}\" " +
                    "title=\"${it.text("title")}\"><img data-src=\"${cover(it.text("id"))}\" alt=\"\"></a>" +
                    "<span class=\"bg-black/55\">全${episodesOf(it).size}集</span></article>"
            })
        }
        val show = series.firstOrNull { it.text("id") == parts.getOrNull(1) && parts[0] == "series" }
        if (show != null && parts.size == 2) {
            return html(show.text("title"), "<h1>${show.text("title")}</h1>" + episodesOf(show).joinToString("") {
                "<article class=\"video-card\"><a href=\"/video/${it.text("id")}\" title=\"${it.text("title")}\" " +
                    "data-hls=\"${videoStream(it)}\">${it.text("title")}</a></article>"
            }, "<meta property=\"og:title\" content=\"${show.text("title")}\">")
        }
        val video = series.flatMap(::episodesOf).firstOrNull { parts.size == 2 && parts[0] == "video" && it.text("id") == parts[1] }
            ?: return null
        return html(video.text("title"), "<div id=\"player\" data-hls=\"${videoStream(video)}\"></div>")
    }

    private fun videoStream(episode: JsonObject) = "https://$VIDEO_CDN/hls/${episode.text("id")}/index.m3u8"

    private fun episodesOf(show: JsonObject) = show["episodes"]!!.jsonArray.map { it.jsonObject }

    // AI streams are "<drama id>/<episode>", video streams are the video's id.
    private fun aiSeconds(stream: String): Int? {
        val drama = ai.firstOrNull { it.text("id") == stream.substringBefore('/') } ?: return null
        return drama.int("seconds").takeIf { stream.substringAfter('/').toIntOrNull() in 1..drama.int("episodes") }
    }

    private fun videoSeconds(stream: String): Int? =
        series.flatMap(::episodesOf).firstOrNull { it.text("id") == stream }?.int("seconds")

    private fun cover(id: String) = "https://pic.tuafjz.cn/cover/$id.jpg"

    private fun tags(drama: JsonObject) = drama.strings("tags").joinToString("") { "<span class=\"hg-tag\">$it</span>" }

    private fun html(title: String, body: String, head: String = "") =
        "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title>$head</head><body>$body</body></html>"

    private fun JsonObject.flag(key: String) = text(key) == "true"
    private fun JsonObject.strings(key: String) = this[key]!!.jsonArray.map { it.jsonPrimitive.content }
}
