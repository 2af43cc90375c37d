/*
 * Robolectric tests of update jobs reached through the application component: GitHub route probing
 * and selection, the latest-release check, APK download validation and the welcome config cache.
 * StandInServer's unreachable hosts are shared state. Tests set them to cut off routes, and the
 * After hook resets them so no test inherits another test's outage. The assets helper reads
 * release JSON through the app's own OkHttpClient, so its assets point at what the download code
 * requests.
 */
package com.github.privavel.myhotpot.data.remote.github

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.GitHubSite
import standin.StandInServer
import unnamed.ApplicationComponent

@RunWith(RobolectricTestRunner::class)
class GitHubJobsTest {
    private val app = RuntimeEnvironment.getApplication() as MyHotpotApplication
    private val component = app.generatedComponent() as ApplicationComponent
    /**
     * Every GitHubSite host, to be spread into setUnreachable to cut off all routes at once.
     */
    private val everyHost = GitHubSite.hosts.toTypedArray()

    @After
    fun reachAll() = StandInServer.setUnreachable()

    @Test
    fun routeSelectionProbesEachRouteAndFallsBackWhenDirectIsUnreachable() = runBlocking {
        // Probes are keyed by candidate name, and associateBy keeps probe order: direct first,
        // then the four proxies.
        val probes = component.gitHubRouteSelector.select(GitHubEndpoints.RELEASE_API_URL).probes.associateBy { it.candidate.name }
        assertEquals(listOf("direct", "ghp.ci", "gh-proxy", "ghfast", "ghproxy"), probes.keys.toList())
        // ghfast refuses HEAD and passes on the ranged GET; ghproxy hands the API's JSON on as text/plain.
        assertTrue(probes.getValue("direct").available && probes.getValue("ghfast").available)
        assertEquals("unexpected_content_type", probes.getValue("ghproxy").errorCategory)

        // With the direct API host cut off, the direct probe must fail with a network or redirect
        // category. One of the three proxies that passed is picked; ghproxy is not, because its
        // probe gave the wrong content type.
        StandInServer.setUnreachable("api.github.com")
        val selection = component.gitHubRouteSelector.select(GitHubEndpoints.RELEASE_API_URL)
        assertEquals("network_or_redirect", selection.probes.first { it.candidate.direct }.errorCategory)
        assertTrue(selection.selected!!.name in setOf("ghp.ci", "gh-proxy", "ghfast"))
    }

    @Test
    fun updateCheckEndsWhereTheVersionPatternIsHidden() = runBlocking {
        // The version pattern is a hidden string that matches no tag, so every route's release is
        // refused; ghproxy (text/plain, tried last) is left out, as its refusal would come last.
        StandInServer.setUnreachable("ghproxy.net")
        // Every reachable route returns a release that is refused, so the failure kind is
        // INVALID_RESPONSE, with its message.
        val invalid = assertThrows(GitHubUpdateFailure::class.java) { runBlocking { component.gitHubReleaseRepository.checkLatest() } }
        assertEquals(GitHubUpdateFailureKind.INVALID_RESPONSE, invalid.kind)
        assertEquals("GitHub Release 格式异常", invalid.message)

        // With every host down the kind becomes ROUTES_UNAVAILABLE, and the cause keeps the
        // underlying Network failure.
        StandInServer.setUnreachable(*everyHost)
        val unavailable = assertThrows(GitHubUpdateFailure::class.java) { runBlocking { component.gitHubReleaseRepository.checkLatest() } }
        assertEquals(GitHubUpdateFailureKind.ROUTES_UNAVAILABLE, unavailable.kind)
        assertTrue(unavailable.cause is MyHotpotFailure.Network)
    }

    @Test
    fun apkDownloadIsInspectedAndStopsAtTheVersionNameCheck() = runBlocking {
        // Picks the armeabi-v7a asset; the next test shows the arm64-v8a one being refused for its
        // ABI.
        val asset = assets("latest").single { "armeabi-v7a" in it.name }
        val progress = mutableListOf<Float?>()
        // The downloaded archive parses (package, version code, SDK); its version name meets the
        // hidden version pattern and is refused on every route.
        val failure = assertThrows(MyHotpotFailure.InvalidPayload::class.java) {
            // The progress callback receives nullable fractions. Seeing 1f shows the whole file
            // was downloaded before validation refused it.
            runBlocking { component.apkUpdateRepository.downloadAndValidate(asset, "v0.3.7") { progress += it } }
        }
        assertEquals("APK versionName 无效", failure.message)
        assertTrue(1f in progress)
        // The updates directory must exist, or list() returns null and the !! throws, and it must
        // be empty, so a refused APK leaves no file behind.
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()!!.toList())
    }

    @Test
    fun brokenOrMismatchedDownloadsAreRefused() = runBlocking {
        val broken = assets("tags/v0.3.6").single { "armeabi-v7a" in it.name }
        val latest = assets("latest")
        val current = latest.single { "armeabi-v7a" in it.name }
        // Three refusals, each with its own message: an archive that does not parse, a current
        // asset carrying another asset's digest, and an asset built for a different ABI.
        val cases = mapOf(
            broken to "更新 APK 包格式无效",
            current.copy(digest = broken.digest) to "更新 APK 摘要校验失败",
            latest.single { "arm64-v8a" in it.name } to "更新 APK ABI 与当前设备不匹配",
        )
        for ((asset, reason) in cases) {
            val failure = assertThrows(MyHotpotFailure.InvalidPayload::class.java) {
                runBlocking { component.apkUpdateRepository.downloadAndValidate(asset) }
            }
            assertEquals(reason, failure.message)
        }
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()!!.toList())
    }

    @Test
    fun welcomeConfigFallsBackToTheDefaultsThenIsLoadedCachedAndReadBack() = runBlocking {
        val repository = component.welcomeConfigRepository
        // Nothing is cached before the first successful load.
        assertNull(repository.cached())
        StandInServer.setUnreachable(*everyHost)
        // With every route down and nothing cached, load returns the built-in fallback rather than
        // throwing.
        assertEquals(WelcomeConfigDefaults.INSTANCE.fallback, repository.load())

        StandInServer.setUnreachable()
        // Once the routes are reachable, load fetches the remote config, which differs from the
        // fallback, and caches it.
        val config = repository.load()
        assertEquals(3, config.license.version)
        assertTrue(config.license.content.startsWith("使用本应用即表示你同意"))
        assertEquals("2026-12-sync", config.announcement!!.id)
        assertEquals("取消", config.announcement!!.cancelText)
        assertEquals(config, repository.cached())
        assertFalse(config == WelcomeConfigDefaults.INSTANCE.fallback)
        StandInServer.setUnreachable(*everyHost)
        // With the routes down again, load returns the cached config rather than the fallback.
        assertEquals(config, repository.load())
    }

    /** The assets of a release, as the stand-in's releases API lists them. */
    private fun assets(release: String): List<GitHubAsset> {
        // Requests the release named by the path suffix, either latest or tags/<name>.
        val request = Request.Builder().url("https://api.github.com/repos/example-org/example-app/releases/$release").build()
        val body = component.okHttpClient.newCall(request).execute().use { it.body!!.string() }
        // Each asset's JSON fields fill GitHubAsset in constructor order, and the digest goes
        // through GitHubPayloads.normalizeSha256 first.
        return Json.parseToJsonElement(body).jsonObject.getValue("assets").jsonArray.map { it.jsonObject }.map {
            GitHubAsset(
                it.getValue("name").jsonPrimitive.content,
                it.getValue("browser_download_url").jsonPrimitive.content,
                it.getValue("size").jsonPrimitive.long,
                it.getValue("content_type").jsonPrimitive.content,
                GitHubPayloads.normalizeSha256(it.getValue("digest").jsonPrimitive.content),
            )
        }
    }
}
