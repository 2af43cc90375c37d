/*
 * Drives HuangdouRemoteClient, taken from the application's generated component under Robolectric,
 * through a catalog page, a detail, media resolution with an HLS key, and two failures. The media
 * tests take their chapters from detail and pass them back into resolveMedia, so they rely on
 * detail's order: the first chapter plays and the last is refused.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ReleaseStatus
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.HlsStream
import unnamed.ApplicationComponent

// Against the stand-in site (stubs/server/standin/HuangdouSite.kt).
@RunWith(RobolectricTestRunner::class)
class HuangdouRemoteClientTest {
    private lateinit var client: HuangdouRemoteClient

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as MyHotpotApplication
        client = (app.generatedComponent() as ApplicationComponent).huangdouClient
    }

    @Test
    fun catalogReadsRowsAndEndsOnShortPage() {
        // The spec gives feed key, provider, title and the path "list".
        val page = runBlocking { client.catalog(ContentFeedSpec("huangdou:list", "huangdou", "精选内容", "list")) }
        assertEquals(listOf("huangdou:moonlight", "huangdou:starlight", "huangdou:teahouse"), page.items.map { it.id.value })
        // Destructuring into three names throws IndexOutOfBoundsException if fewer than three
        // items arrive.
        val (moonlight, starlight, teahouse) = page.items
        assertEquals("https://tideember.cc/upload/cover/moonlight.jpg", moonlight.coverUrl)
        assertEquals(ReleaseStatus.ONGOING, moonlight.releaseStatus)
        assertEquals(setOf("huangdou:list"), moonlight.catalogFeedKeys)
        // No label and no status: the episode count names the total without claiming it finished.
        assertEquals("全4集", starlight.remark)
        assertEquals(ReleaseStatus.UNKNOWN, starlight.releaseStatus)
        assertEquals(ReleaseStatus.FINISHED, teahouse.releaseStatus)
        assertTrue(page.cursor.exhausted)
        // Here the offset counts pages, not items: it is 1 after the first page although three
        // items came back.
        assertEquals(1, page.cursor.offset)
    }

    @Test
    fun detailListsEpisodesAsChapters() {
        // Both "rp_moonlight" and "moonlight" reach this drama; chapter ids carry moonlight
        // without the rp_ prefix.
        val detail = runBlocking { client.detail("rp_moonlight") }
        assertEquals("月光下的约定", detail.drama.title)
        assertEquals((1..5).toList(), detail.chapters.map { it.number })
        // Index 3 is the fourth episode, so its id ends in 4.
        assertEquals("huangdou:moonlight:4", detail.chapters[3].id.value)
    }

    @Test
    fun mediaBindsKeyToPlaylistKeyUri() {
        val chapter = runBlocking { client.detail("moonlight") }.chapters.first()
        val media = runBlocking { client.resolveMedia(chapter) }
        assertEquals("https://tideember.cc/hls/moonlight/1/index.m3u8", media.url)
        assertEquals(95_000L, media.durationMs)
        val key = media.hlsKey!!
        // matches holds only for the key URI that this episode's playlist names, not for another
        // episode's key.
        assertTrue(key.matches("https://tideember.cc/keys/moonlight/1.key"))
        assertFalse(key.matches("https://tideember.cc/keys/moonlight/2.key"))
        assertArrayEquals(HlsStream.key("moonlight/1"), key.keyBytesCopy())
    }

    @Test
    fun vipEpisodeAndUnknownDramaFail() {
        val vip = runBlocking { client.detail("moonlight") }.chapters.last()
        // The last chapter, episode 5, is refused as UnsupportedMedia, not as a network failure.
        assertThrows(MyHotpotFailure.UnsupportedMedia::class.java) { runBlocking { client.resolveMedia(vip) } }
        val failure = assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { client.detail("nowhere") } }
        assertEquals("黄豆接口暂不可用（HTTP 404）", failure.message)
        // A 404 is marked not retryable.
        assertFalse(failure.retryable)
    }
}
