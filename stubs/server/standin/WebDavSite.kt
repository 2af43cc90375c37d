// Stand-in for a WebDAV server as the sync store uses it: GET and PUT of single files below each
// account's home folder, with HTTP Basic authentication against stubs/server/data/sync/accounts.json.
// Files are kept in memory by path.
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object WebDavSite : Site {
    private val config = Json.parseToJsonElement(dataFile("sync/accounts.json")).jsonObject.getValue("webdav").jsonObject
    private val home = config.text("home")
    private val users = config.getValue("users").jsonObject.mapValues { it.value.jsonPrimitive.content }
    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    override val hosts = listOf(config.text("host"))

    override fun handle(exchange: HttpExchange) {
        val user = basicUser(exchange.requestHeaders.getFirst("Authorization"))
        if (user == null) {
            exchange.responseHeaders.set("WWW-Authenticate", "Basic realm=\"stand-in\"")
            return exchange.reply(401, "Unauthorized")
        }
        val path = exchange.requestURI.rawPath
        // Each account reads and writes below its own home folder only.
        if (!path.startsWith("$home$user/")) return exchange.reply(403, "Forbidden")
        when (exchange.requestMethod) {
            "GET" -> files[path]?.let { (type, bytes) -> exchange.reply(200, bytes, type) } ?: exchange.reply(404, "Not Found")
            "PUT" -> {
                val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
                val replaced = files.put(path, type to exchange.requestBody.readBytes()) != null
                exchange.reply(if (replaced) 204 else 201, "")
            }
            else -> exchange.reply(405, "Method Not Allowed")
        }
    }

    private fun basicUser(header: String?): String? {
        val encoded = header?.takeIf { it.startsWith("Basic ") }?.removePrefix("Basic ") ?: return null
        val pair = runCatching { String(Base64.getDecoder().decode(encoded)) }.getOrNull()?.split(':', limit = 2)
        return pair?.takeIf { it.size == 2 && users[it[0]] == it[1] }?.get(0)
    }
}
