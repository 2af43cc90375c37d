// Part of the stand-in server: reading a request and writing an answer, paging a list and
// reading the sites' JSON data sets.
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/** The host name that the request is addressed to, lower-case and without the port. */
fun HttpExchange.host(): String = requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()

/** The query parameters of the request, decoded; the first value of each name. */
fun HttpExchange.query(): Map<String, String> {
    val values = LinkedHashMap<String, String>()
    requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.forEach {
        values.putIfAbsent(decode(it.substringBefore('=')), decode(it.substringAfter('=', "")))
    }
    return values
}

/** The `page` (from 1) and `size` (1 to 100, else [defaultSize]) that the query asks for. */
fun Map<String, String>.pageAndSize(defaultSize: Int): Pair<Int, Int> =
    (this["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1) to (this["size"]?.toIntOrNull()?.coerceIn(1, 100) ?: defaultSize)

private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

/** A site's own data set, from stubs/server/data. */
fun dataFile(name: String): String = java.io.File("stubs/server/data", name).readText()

fun HttpExchange.bodyText(): String = requestBody.readBytes().toString(Charsets.UTF_8)

fun HttpExchange.reply(code: Int, body: ByteArray, type: String = "application/octet-stream") {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

fun HttpExchange.reply(code: Int, text: String, type: String = "text/plain; charset=utf-8") =
    reply(code, text.toByteArray(), type)

fun HttpExchange.json(element: JsonElement, code: Int = 200) =
    reply(code, element.toString(), "application/json; charset=utf-8")

fun HttpExchange.html(text: String, code: Int = 200) = reply(code, text, "text/html; charset=utf-8")

/** Page [page] (counted from 1) of [size] items. */
fun <T> List<T>.page(page: Int, size: Int): List<T> = drop((page - 1).coerceAtLeast(0) * size).take(size)

/** A data set's string or number field, which must be there. */
fun JsonObject.text(key: String): String = getValue(key).jsonPrimitive.content

fun JsonObject.int(key: String): Int = getValue(key).jsonPrimitive.int
