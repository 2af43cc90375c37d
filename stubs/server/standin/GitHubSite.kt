// Stand-in for GitHub as the app reaches it for updates and its welcome config: api.github.com
// (releases; its /gists go to GitHubGistSite), github.com (release downloads and raw files,
// redirected to objects.githubusercontent.com and raw.githubusercontent.com as GitHub does) and
// the four public proxies, which fetch from those hosts on the caller's behalf. Releases, proxies
// and repository files come from stubs/server/data/github; each release's APKs are real archives
// built from it (aapt writes the binary manifest) the first time they are asked for.
package standin

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.io.path.createTempDirectory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Routes each request by host: gist paths on the API host go to GitHubGistSite, proxy hosts
 * re-enter the same routing for the GitHub URL in their path, and every other host goes through
 * answer to the API, web, asset or raw handler. Asset bytes are built once per asset name under a
 * lock and kept in archives, so the size and digest in a release listing match every later
 * download of that asset.
 */
object GitHubSite : Site {
    private const val JSON = "application/json; charset=utf-8"
    private const val TEXT = "text/plain; charset=utf-8"
    private const val BINARY = "application/octet-stream"
    private const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

    private class Asset(val name: String, val abi: String, val uploadBrokeOff: Boolean)

    private class Release(val tag: String, val name: String, val body: String, val prerelease: Boolean,
                          val versionCode: Int, val minSdk: Int, val assets: List<Asset>)

    private class Answer(val code: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())

    private val data = Json.parseToJsonElement(dataFile("github/releases.json")).jsonObject
    private val owner = data.text("owner")
    private val repo = data.text("repo")
    private val releases = data.getValue("releases").jsonArray.map { it.jsonObject }.map { release ->
        val version = release.text("tag").removePrefix("v")
        Release(release.text("tag"), release.text("name"), release.text("body"),
            release["prerelease"]?.jsonPrimitive?.boolean == true,
            release.int("versionCode"), release.int("minSdk"),
            release.getValue("assets").jsonArray.map { it.jsonObject }.map {
                Asset("myhotpot-$version-${it.text("abi")}-release.apk", it.text("abi"),
                    it["uploadBrokeOff"]?.jsonPrimitive?.boolean == true)
            })
    }
    private val proxies = Json.parseToJsonElement(dataFile("github/proxies.json")).jsonArray
        .map { it.jsonObject }.associateBy { it.text("host") }
    private val githubHosts = listOf("api.github.com", "github.com", "objects.githubusercontent.com", "raw.githubusercontent.com")
    private val archives = HashMap<String, ByteArray>()

    override val hosts = githubHosts + proxies.keys

    override fun handle(exchange: HttpExchange) {
        val host = exchange.host()
        val path = exchange.requestURI.rawPath
        if (host == "api.github.com" && (path == "/gists" || path.startsWith("/gists/"))) return GitHubGistSite.gists.handle(exchange)
        val head = exchange.requestMethod == "HEAD"
        val range = exchange.requestHeaders.getFirst("Range")
        val answer = when {
            !head && exchange.requestMethod != "GET" -> Answer(405, "Method Not Allowed".toByteArray(), TEXT)
            host in proxies -> proxy(proxies.getValue(host), head, path, range)
            else -> answer(host, path, range)
        }
        answer.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        if (head) {
            exchange.responseHeaders.set("Content-Type", answer.type)
            exchange.responseHeaders.set("Content-Length", answer.body.size.toString())
            exchange.sendResponseHeaders(answer.code, -1)
        } else {
            exchange.reply(answer.code, answer.body, answer.type)
        }
    }

    private fun answer(host: String, path: String, range: String?): Answer {
        val parts = path.removePrefix("/").split('/')
        return when (host) {
            "api.github.com" -> api(parts)
            "github.com" -> web(parts)
            "objects.githubusercontent.com" -> asset(parts, range)
            "raw.githubusercontent.com" -> raw(parts, range)
            else -> notFound()
        }
    }

    /** /repos/{owner}/{repo}/releases/latest (the newest that is no pre-release) and /releases/tags/{tag}. */
    private fun api(parts: List<String>): Answer {
        val release = when {
            parts.take(4) != listOf("repos", owner, repo, "releases") -> null
            // GitHub's latest release is the newest by date, while here it is the first
            // non-prerelease in the order releases.json lists them.
            parts.size == 5 && parts[4] == "latest" -> releases.firstOrNull { !it.prerelease }
            parts.size == 6 && parts[4] == "tags" -> releases.firstOrNull { it.tag == parts[5] }
            else -> null
        } ?: return Answer(404, """{"message":"Not Found"}""".toByteArray(), JSON)
        return Answer(200, releaseJson(release).toString().toByteArray(), JSON)
    }

    /**
     * Builds only a few fields of a GitHub release object; the real one also has id, published_at,
     * author and more, and its assets carry an id, state and download_count that are left out
     * here.
     */
    private fun releaseJson(release: Release) = buildJsonObject {
        put("html_url", "https://github.com/$owner/$repo/releases/tag/${release.tag}")
        put("tag_name", release.tag)
        put("name", release.name)
        put("body", release.body)
        put("draft", false)
        put("prerelease", release.prerelease)
        putJsonArray("assets") {
            release.assets.forEach { asset ->
                val bytes = archive(release, asset)
                addJsonObject {
                    put("name", asset.name)
                    put("content_type", "application/vnd.android.package-archive")
                    put("size", bytes.size)
                    put("digest", "sha256:" + MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
                    put("browser_download_url", "https://github.com/$owner/$repo/releases/download/${release.tag}/${asset.name}")
                }
            }
        }
    }

    /** Release downloads and raw files, each redirected to the host that serves the bytes. */
    private fun web(parts: List<String>): Answer {
        if (parts.size < 3 || parts[0] != owner || parts[1] != repo) return notFound()
        val location = when {
            parts.size == 6 && parts[2] == "releases" && parts[3] == "download" && find(parts[4], parts[5]) != null ->
                "https://objects.githubusercontent.com/github-production-release-asset/$owner/$repo/${parts[4]}/${parts[5]}"
            parts.size > 6 && parts.subList(2, 5) == listOf("raw", "refs", "heads") ->
                "https://raw.githubusercontent.com/$owner/$repo/" + parts.drop(3).joinToString("/")
            else -> return notFound()
        }
        return Answer(302, ByteArray(0), "text/html; charset=utf-8", mapOf("Location" to location))
    }

    private fun asset(parts: List<String>, range: String?): Answer {
        if (parts.size != 5 || parts[0] != "github-production-release-asset" || parts[1] != owner || parts[2] != repo) return notFound()
        val (release, asset) = find(parts[3], parts[4]) ?: return notFound()
        return ranged(archive(release, asset), BINARY, range)
    }

    /** /{owner}/{repo}/refs/heads/{branch}/{path}, from data/github/raw/{owner}/{repo}/{branch}/{path}. */
    private fun raw(parts: List<String>, range: String?): Answer {
        if (parts.size < 6 || parts.subList(2, 4) != listOf("refs", "heads") || parts.any { it == ".." }) return notFound()
        val file = File("stubs/server/data/github/raw", (parts.take(2) + parts.drop(4)).joinToString("/"))
        return if (file.isFile) ranged(file.readBytes(), TEXT, range) else notFound()
    }

    /** A proxy fetches the GitHub URL written after its own host, following GitHub's redirects itself. */
    private fun proxy(proxy: JsonObject, head: Boolean, path: String, range: String?): Answer {
        if (head && proxy["allowsHead"]?.jsonPrimitive?.boolean == false) {
            return Answer(405, "Method Not Allowed".toByteArray(), TEXT)
        }
        var target = runCatching { URI(path.removePrefix("/")) }.getOrNull()
        repeat(4) {
            val url = target?.takeIf { it.scheme == "https" && it.host in githubHosts }
                ?: return Answer(403, "Only GitHub URLs are proxied".toByteArray(), TEXT)
            val answer = answer(url.host, url.rawPath, range)
            if (answer.code !in 300..399) {
                // Some proxies hand every text file on as text/plain.
                val textAs = proxy["textAs"]?.jsonPrimitive?.content
                return if (textAs != null && answer.type != BINARY) Answer(answer.code, answer.body, textAs, answer.headers) else answer
            }
            target = url.resolve(answer.headers.getValue("Location"))
        }
        return Answer(502, "Too many redirects".toByteArray(), TEXT)
    }

    private fun find(tag: String, name: String): Pair<Release, Asset>? {
        val release = releases.firstOrNull { it.tag == tag } ?: return null
        return release.assets.firstOrNull { it.name == name }?.let { release to it }
    }

    private fun ranged(bytes: ByteArray, type: String, range: String?): Answer {
        // Only one bytes=start-end or bytes=start- range is honoured. A suffix range such as
        // bytes=-500 falls through to the whole body with 200, whereas GitHub's file hosts answer
        // it with 206 and the last bytes.
        val match = range?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim()) }
            ?: return Answer(200, bytes, type, mapOf("Accept-Ranges" to "bytes"))
        val start = match.groupValues[1].toLong()
        val end = minOf(match.groupValues[2].toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
        if (start > end) return Answer(416, ByteArray(0), type, mapOf("Content-Range" to "bytes */${bytes.size}"))
        return Answer(206, bytes.copyOfRange(start.toInt(), end.toInt() + 1), type,
            mapOf("Content-Range" to "bytes $start-$end/${bytes.size}"))
    }

    private fun notFound() = Answer(404, "Not Found".toByteArray(), TEXT)

    /** The asset's bytes: an APK of its release for its ABI, cut short where its upload broke off. */
    @Synchronized
    private fun archive(release: Release, asset: Asset): ByteArray = archives.getOrPut(asset.name) {
        val apk = buildApk(release, asset.abi)
        if (asset.uploadBrokeOff) apk.copyOf(apk.size / 2) else apk
    }

    private fun buildApk(release: Release, abi: String): ByteArray {
        val directory = createTempDirectory("stand-in-apk").toFile()
        try {
            val manifest = File(directory, "AndroidManifest.xml")
            manifest.writeText(
                """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="${data.text("packageName")}"""" +
                    """ android:versionCode="${release.versionCode}" android:versionName="${release.tag.removePrefix("v")}">""" +
                    """<uses-sdk android:minSdkVersion="${release.minSdk}" /></manifest>""",
            )
            val packaged = File(directory, "base.apk")
            val process = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-I", FRAMEWORK, "-F", packaged.path)
                .redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "aapt failed: $output" }
            // The packaged manifest, then one native library for the ABI.
            val bytes = ByteArrayOutputStream()
            ZipOutputStream(bytes).use { zip ->
                ZipInputStream(packaged.inputStream()).use { input ->
                    generateSequence { input.nextEntry }.forEach {
                        zip.putNextEntry(ZipEntry(it.name))
                        input.copyTo(zip)
                    }
                }
                zip.putNextEntry(ZipEntry("lib/$abi/libmyhotpot.so"))
                zip.write("stand-in native library for $abi".toByteArray())
            }
            return bytes.toByteArray()
        } finally {
            directory.deleteRecursively()
        }
    }
}
