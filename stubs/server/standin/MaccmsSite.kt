// Stand-in for the three MacCMS-style HTML sites: Huaguo (www.zywest263.com), Piguo (www.ptt.red)
// and Wuguo (www.duanju55.com). Each renders catalog, search, detail and play pages in its own URL
// layout from its data set (duanju-huaguo/-piguo/-wuguo.json): cards, a detail page with its
// episode links, and a play page whose player_aaaa holds the media link.
package standin

import com.sun.net.httpserver.HttpExchange

object MaccmsSite : Site {
    override val hosts = listOf("www.zywest263.com", "zywest263.com", "www.ptt.red", "ptt.red", "www.duanju55.com", "duanju55.com")
    private const val PAGE_SIZE = 10

    /** One site's URL layout: which page a path asks for, and the links its pages carry. */
    private class Layout(
        val catalog: DuanjuCatalog,
        val cardLink: (DuanjuShow) -> String,
        val episodeLink: (DuanjuShow, DuanjuEpisode) -> String,
        // Piguo lists its cards as plain <li> blocks; the others use MacCMS's module-item cards.
        val plainList: Boolean,
        val route: (List<String>, Map<String, String>) -> Page?,
    )

    private sealed interface Page
    private class ListPage(val shows: List<DuanjuShow>) : Page
    private class DetailPage(val show: DuanjuShow) : Page
    private class PlayPage(val show: DuanjuShow, val number: Int) : Page

    private val huaguo by lazy {
        val data = duanjuCatalog("huaguo")
        // Huaguo's cards open the first episode's play page, and show the poster's alt text only.
        Layout(data, { "/vodplay/${it.id}-1-1.html" }, { show, episode -> "/vodplay/${show.id}-1-${episode.number}.html" }, false) { path, query ->
            when {
                path.isEmpty() -> ListPage(data.shows)
                path == listOf("search.html") && query["searchword"] != null -> ListPage(data.search(query["searchword"]))
                path == listOf("search.html") -> ListPage(data.inCategory(query["tid"]).page(query.getValue("page").toInt(), PAGE_SIZE))
                path.size == 2 && path[0] == "zywview" -> data.show(path[1].removeSuffix(".html"))?.let(::DetailPage)
                path.size == 2 && path[0] == "vodplay" -> play(data, path[1].removeSuffix(".html").split('-'))
                else -> null
            }
        }
    }

    private val piguo by lazy {
        val data = duanjuCatalog("piguo")
        // Episode links are relative to the detail page (/movie/501 -> /movie/501/play/1.html).
        Layout(data, { "/movie/${it.id}?from=${it.category}&p=1" }, { show, episode -> "${show.id}/play/${episode.number}.html" }, true) { path, query ->
            when {
                path.size == 4 && path.take(3) == listOf("p", "66", "c") ->
                    ListPage(data.inCategory(path[3]).page(query["page"]?.toInt() ?: 1, PAGE_SIZE))
                path.size == 2 && path[0] == "q" -> ListPage(data.search(path[1]))
                path.size == 2 && path[0] == "movie" -> data.show(path[1])?.let(::DetailPage)
                path.size == 4 && path[0] == "movie" && path[2] == "play" -> play(data, listOf(path[1], "1", path[3].removeSuffix(".html")))
                else -> null
            }
        }
    }

    private val wuguo by lazy {
        val data = duanjuCatalog("wuguo")
        Layout(data, { "/index.php/vod/detail/id/${it.id}.html" },
            { show, episode -> "/index.php/vod/play/id/${show.id}/sid/1/nid/${episode.number}.html" }, false) { path, _ ->
            val tail = path.drop(2).map { it.removeSuffix(".html") }
            when {
                path.take(2) != listOf("index.php", "vod") -> null
                tail.size == 5 && tail.take(2) == listOf("search", "class") -> ListPage(data.inCategory(tail[2]).page(tail[4].toInt(), PAGE_SIZE))
                tail.size == 5 && tail[0] == "search" && tail[3] == "wd" -> ListPage(data.search(tail[4]))
                tail.size == 3 && tail.take(2) == listOf("detail", "id") -> data.show(tail[2])?.let(::DetailPage)
                tail.size == 7 && tail.take(2) == listOf("play", "id") -> play(data, listOf(tail[2], tail[4], tail[6]))
                else -> null
            }
        }
    }

    private fun play(data: DuanjuCatalog, idSourceNumber: List<String>): Page? {
        val show = data.show(idSourceNumber.first()) ?: return null
        val number = idSourceNumber.last().toIntOrNull() ?: return null
        return if (show.episodes.any { it.number == number }) PlayPage(show, number) else null
    }

    override fun handle(exchange: HttpExchange) {
        val host = exchange.host().removePrefix("www.")
        val layout = when (host) {
            "zywest263.com" -> huaguo
            "ptt.red" -> piguo
            else -> wuguo
        }
        val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val body = when (val page = layout.route(path, exchange.query())) {
            is ListPage -> listPage(layout, page.shows)
            is DetailPage -> detailPage(layout, page.show)
            is PlayPage -> playPage(layout, page.show, page.number)
            null -> return exchange.html("<html><body>404</body></html>", 404)
        }
        exchange.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">$body</html>")
    }

    private fun listPage(layout: Layout, shows: List<DuanjuShow>): String {
        val cards = shows.joinToString("\n") { show ->
            val link = layout.cardLink(show).replace("&", "&amp;")
            if (layout.plainList) {
                "<li><a href=\"$link\" title=\"${show.title}\"><img src=\"${show.cover}\"></a><span class=\"pic-text\">${show.remark}</span></li>"
            } else {
                "<div class=\"module-item\"><div class=\"module-item-pic\"><a href=\"$link\"><img data-original=\"${show.cover}\" " +
                    "alt=\"${show.title}\"></a></div><div class=\"module-item-note\">${show.remark}</div></div>"
            }
        }
        return "<title>短剧大全</title></head><body><ul class=\"vod-list\">\n$cards\n</ul></body>"
    }

    private fun detailPage(layout: Layout, show: DuanjuShow): String {
        val links = show.episodes.joinToString("") { "<a href=\"${layout.episodeLink(show, it)}\">${it.title}</a>" }
        return "<title>${show.title}全集免费观看 - 短剧网</title><meta name=\"description\" content=\"${show.intro}\"></head><body>" +
            "<div class=\"module-info-heading\"><h1>${show.title}</h1></div>" +
            "<div class=\"module-item-pic\"><img data-original=\"${show.cover}\" alt=\"${show.title}\"></div>" +
            "<div class=\"module-info-tag-link\">${show.tags.joinToString("") { "<a href=\"/tag/$it\">$it</a>" }}</div>" +
            "<div class=\"module-info-introduction-content\"><p>${show.intro}</p></div>" +
            "<div class=\"module-play-list playlist\">$links<a href=\"/app/play/download.html\">下载APP</a></div></body>"
    }

    // The media link sits JSON-escaped in player_aaaa; an episode without one has an empty url.
    private fun playPage(layout: Layout, show: DuanjuShow, number: Int): String {
        val episode = show.episodes.first { it.number == number }
        return "<title>${show.title}${episode.title}</title></head><body><div class=\"player\"></div><script type=\"text/javascript\">" +
            "var player_aaaa={\"flag\":\"play\",\"encrypt\":0,\"link\":\"${layout.episodeLink(show, episode).replace("/", "\\/")}\"," +
            "\"url\":\"${episode.url.replace("/", "\\/")}\",\"from\":\"m3u8\",\"id\":\"${show.id}\",\"nid\":$number}</script></body>"
    }
}
