/*
 * Writes and reads sync payloads through SyncRemoteStore for GitHub gists, Gitee gists and a
 * WebDAV file, then checks how bad credentials and an unselected mode fail. For gist modes write
 * returns the gist id, and the tests feed it back through copy(githubGistId = id) or
 * copy(giteeGistId = id). For WebDAV write returns null, and each read returns a SyncRemotePayload
 * of content plus that id where there is one.
 */
package com.github.privavel.myhotpot.data.remote.sync

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ApplicationComponent
import unnamed.SyncMode
import unnamed.SyncSettings

@RunWith(RobolectricTestRunner::class)
class SyncRemoteStoreTest {
    private val store =
        ((RuntimeEnvironment.getApplication() as MyHotpotApplication).generatedComponent() as ApplicationComponent).syncRemoteStore
    private val github = SyncSettings(SyncMode.GITHUB, githubToken = "alice-github-token")
    private val webDav = SyncSettings(SyncMode.WEBDAV, webDavUrl = "https://dav.stand-in.test/dav/alice/myhotpot-sync.json",
        webDavUser = "alice", webDavPassword = "correct horse battery staple")

    @Test
    fun githubGistIsCreatedUpdatedAndReadBack() = runBlocking {
        // A first write with no gist id creates a gist; !! fails the test if no id comes back.
        val id = store.write(github, """{"following":[]}""")!!
        // Past 1 MiB the gist API cuts the file short, so the read goes on to its raw_url.
        val large = """{"history":"${"x".repeat(1_200_000)}"}"""
        // Writing with an existing id updates that gist and returns the same id.
        assertEquals(id, store.write(github.copy(githubGistId = id), large))
        // The id as a user might paste it, with spaces around.
        assertEquals(SyncRemotePayload(large, id), store.read(github.copy(githubGistId = " $id ")))
    }

    @Test
    fun giteeGistIsWrittenAndReadBack() = runBlocking {
        val gitee = SyncSettings(SyncMode.GITEE, giteeToken = "alice-gitee-token")
        val id = store.write(gitee, """{"following":[1]}""")!!
        assertEquals(SyncRemotePayload("""{"following":[1]}""", id), store.read(gitee.copy(giteeGistId = id)))
    }

    @Test
    fun webDavFileIsWrittenAndReadBack() = runBlocking {
        // A file that does not exist reads as a payload with null content, not as a failure.
        assertNull(store.read(webDav.copy(webDavUrl = webDav.webDavUrl.replace("myhotpot", "nothing"))).content)
        // WebDAV has no gist id, so write returns null.
        assertNull(store.write(webDav, """{"history":[2]}"""))
        assertEquals(SyncRemotePayload("""{"history":[2]}"""), store.read(webDav))
    }

    @Test
    fun wrongCredentialsAreRefusedAsAuthenticationFailures() = runBlocking {
        val id = store.write(github, "{}")!!
        // An unknown token and a wrong WebDAV password must give the same failure.
        for (settings in listOf(github.copy(githubToken = "stolen-token", githubGistId = id), webDav.copy(webDavPassword = "guess"))) {
            val failure = assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { store.read(settings) } }
            assertEquals("同步身份验证失败", failure.message)
            assertFalse(failure.retryable)
        }
        // Another account's valid token may read the gist but not change it.
        val other = github.copy(githubToken = "bob-github-token", githubGistId = id)
        val refused = assertThrows(MyHotpotFailure.InvalidPayload::class.java) { runBlocking { store.write(other, "[]") } }
        // This refusal comes back as InvalidPayload with the missing-file message, not as an
        // authentication failure.
        assertEquals("同步远端文件不存在", refused.message)
    }

    @Test
    fun modeNoneSyncsNothing() {
        // SyncSettings() with its defaults selects no sync mode; both read and write must refuse
        // it.
        for (call in listOf<suspend () -> Any?>({ store.read(SyncSettings()) }, { store.write(SyncSettings(), "{}") })) {
            val failure = assertThrows(MyHotpotFailure.InvalidPayload::class.java) { runBlocking { call() } }
            assertEquals("未选择同步方式", failure.message)
        }
    }
}
