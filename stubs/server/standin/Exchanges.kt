// Part of the stand-in server: reading a request and writing an answer.
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement

/** The query parameters of the request, decoded; the first value of each name. */
fun HttpExchange.query(): Map<String, String> {
    val values = LinkedHashMap<String, String>()
    requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.forEach {
        values.putIfAbsent(decode(it.substringBefore('=')), decode(it.substringAfter('=', "")))
    }
    return values
}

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
