// Stand-ins for the two gist services that the sync store keeps its file in: GitHub's gist API
// (api.github.com/gists, handed on by GitHubSite, with raw files on gist.githubusercontent.com) and
// Gitee's v5 gist API (gitee.com/api/v5/gists). Gists are kept in memory by id, each owned by the
// account whose token created it; every API call needs a token of stubs/server/data/sync/accounts.json
// in the form that the service takes ("Bearer <token>" or "token <token>").
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** One gist service: [api] is the collection's path, [service] its entry in accounts.json. */
class Gists(
    private val api: String,
    service: String,
    private val scheme: String,
    private val rawUrl: (owner: String, id: String, file: String) -> String,
    private val inlineLimit: Int,
) {
    private class Gist(val owner: String, var description: String?, val public: Boolean, val files: MutableMap<String, String>)

    private val tokens = Json.parseToJsonElement(dataFile("sync/accounts.json")).jsonObject.getValue(service).jsonObject
        .getValue("tokens").jsonObject.mapValues { it.value.jsonPrimitive.content }
    private val gists = ConcurrentHashMap<String, Gist>()

    /** POST {api} creates a gist; GET {api}/{id} shows one and PATCH {api}/{id} changes its files. */
    fun handle(exchange: HttpExchange) {
        val credentials = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val account = tokens[credentials.removePrefix("$scheme ")]?.takeIf { credentials.startsWith("$scheme ") }
            ?: return exchange.json(message("Bad credentials"), 401)
        val id = exchange.requestURI.rawPath.removePrefix(api).removePrefix("/")
        val gist = gists[id]
        when {
            exchange.requestMethod == "POST" && id.isEmpty() -> {
                val request = Json.parseToJsonElement(exchange.bodyText()).jsonObject
                val files = files(request) ?: return exchange.json(message("Validation Failed"), 422)
                val created = Gist(account, request["description"]?.jsonPrimitive?.contentOrNull,
                    request["public"]?.jsonPrimitive?.booleanOrNull == true, files.toMutableMap())
                val newId = UUID.randomUUID().toString().replace("-", "")
                gists[newId] = created
                exchange.json(show(newId, created), 201)
            }
            gist == null -> exchange.json(message("Not Found"), 404)
            exchange.requestMethod == "GET" -> exchange.json(show(id, gist))
            // Only the owner changes a gist; anyone else is told it does not exist.
            exchange.requestMethod == "PATCH" && gist.owner == account -> {
                val request = Json.parseToJsonElement(exchange.bodyText()).jsonObject
                request["description"]?.jsonPrimitive?.contentOrNull?.let { gist.description = it }
                gist.files += files(request).orEmpty()
                exchange.json(show(id, gist))
            }
            else -> exchange.json(message("Not Found"), 404)
        }
    }

    /** A file of a gist, whole, as its raw_url serves it. */
    fun raw(exchange: HttpExchange, owner: String, id: String, file: String) {
        val content = gists[id]?.takeIf { it.owner == owner }?.files?.get(file)
        if (content == null) exchange.reply(404, "Not Found") else exchange.reply(200, content)
    }

    private fun files(request: JsonObject): Map<String, String>? = request["files"]?.jsonObject
        ?.mapNotNull { (name, file) -> file.jsonObject["content"]?.jsonPrimitive?.contentOrNull?.let { name to it } }
        ?.toMap()?.takeIf { it.isNotEmpty() }

    private fun show(id: String, gist: Gist) = buildJsonObject {
        put("id", id)
        put("description", gist.description)
        put("public", gist.public)
        putJsonObject("owner") { put("login", gist.owner) }
        putJsonObject("files") {
            gist.files.forEach { (name, content) ->
                putJsonObject(name) {
                    put("filename", name)
                    put("size", content.toByteArray().size)
                    put("raw_url", rawUrl(gist.owner, id, name))
                    // Past the inline limit the content is cut short and read whole from raw_url.
                    put("truncated", content.length > inlineLimit)
                    put("content", content.take(inlineLimit))
                }
            }
        }
    }

    private fun message(text: String) = buildJsonObject { put("message", text) }
}

/** GitHub's gists (1 MiB of a file inline, as GitHub's API) and their raw files. */
object GitHubGistSite : Site {
    val gists = Gists("/gists", "github", "Bearer", { owner, id, file -> "https://gist.githubusercontent.com/$owner/$id/raw/$file" }, 1024 * 1024)

    override val hosts = listOf("gist.githubusercontent.com")

    /** /{owner}/{id}/raw/{file} */
    override fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.rawPath.removePrefix("/").split('/')
        if (parts.size == 4 && parts[2] == "raw") gists.raw(exchange, parts[0], parts[1], parts[3]) else exchange.reply(404, "Not Found")
    }
}

/** Gitee: the v5 gist API and the raw files at /{owner}/codes/{id}/raw?blob_name={file}. */
object GiteeSite : Site {
    private val gists = Gists("/api/v5/gists", "gitee", "token", { owner, id, file -> "https://gitee.com/$owner/codes/$id/raw?blob_name=$file" }, Int.MAX_VALUE)

    override val hosts = listOf("gitee.com")

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val parts = path.removePrefix("/").split('/')
        when {
            path == "/api/v5/gists" || path.startsWith("/api/v5/gists/") -> gists.handle(exchange)
            parts.size == 4 && parts[1] == "codes" && parts[3] == "raw" ->
                gists.raw(exchange, parts[0], parts[2], exchange.query()["blob_name"].orEmpty())
            else -> exchange.reply(404, "Not Found")
        }
    }
}
