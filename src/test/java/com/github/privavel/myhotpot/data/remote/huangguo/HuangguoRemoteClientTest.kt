package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.VideoId
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ApplicationComponent

// Against the stand-in sites (stubs/server/standin/HuangguoSite.kt). HuangguoDtos.kt's hidden
// strings (blank regex and string literals) stop its page parsers: these tests pin where each job
// then ends.
@RunWith(RobolectricTestRunner::class)
class HuangguoRemoteClientTest {
    private lateinit var client: HuangguoRemoteClient

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as MyHotpotApplication
        client = (app.generatedComponent() as ApplicationComponent).huangguoClient
    }

    @Test
    fun aiCatalogFindsRouteThenStopsAtCardMarkup() {
        // The navigation page gives the content route; its home page is fetched and the card parser
        // fails on the blank tag pattern (no capture groups).
        assertThrows(IndexOutOfBoundsException::class.java) {
            runBlocking { client.catalog(ContentFeedSpec("huangguoai:home", "huangguoai", "精选内容", "home")) }
        }
        assertEquals("https://hg.rurhvbhx.cc", runBlocking { client.contentBase() })
    }

    @Test
    fun aiCategoryLaterPageReadsOnlyTheJsonApi() {
        // Page 2 of an ai-* feed skips the page-less HTML list (it would repeat page 1) and ends at
        // the JSON API's page, whose ids the blank id pattern rejects.
        val spec = ContentFeedSpec("huangguoai:ai-duanju", "huangguoai", "短剧", "ai-duanju")
        val page = runBlocking { client.catalog(spec, CatalogCursor(spec.key, offset = 1, initialized = true)) }
        assertTrue(page.items.isEmpty())
        assertTrue(page.cursor.exhausted)
        assertEquals(1, page.cursor.offset)
    }

    @Test
    fun videoCatalogDropsEveryCard() {
        val failure = assertThrows(MyHotpotFailure.InvalidPayload::class.java) {
            runBlocking { client.catalog(ContentFeedSpec("huangguo-video:all", "huangguo-video", "全部内容", "all")) }
        }
        assertEquals("黄果目录页面没有可识别内容", failure.message)
    }

    @Test
    fun detailStopsAtPageParsers() {
        // AI: the episode links are read, then the detail metadata meets the blank tag pattern.
        assertThrows(IndexOutOfBoundsException::class.java) {
            runBlocking { client.detail("huangguoai", "hg-ceo-return") }
        }
        // Video: decodeHtml's blank literals spoil the episode ids; the blank data-hls pattern finds none.
        val failure = assertThrows(MyHotpotFailure.InvalidPayload::class.java) {
            runBlocking { client.detail("huangguo-video", "series/s-mountain") }
        }
        assertEquals("黄果详情没有可识别分集", failure.message)
    }

    @Test
    fun aiMediaFindsNoUrlOnEpisodePage() {
        val chapter = chapter("huangguoai", "hg-ceo-return", "1", pageUrl = "https://hg.rurhvbhx.cc/video/hg-ceo-return/1/")
        val failure = assertThrows(MyHotpotFailure.UnsupportedMedia::class.java) {
            runBlocking { client.resolveMedia(chapter) }
        }
        assertEquals("黄果没有返回可播放地址", failure.message)
    }

    @Test
    fun videoMediaKeepsMasterPlaylistOfStoredUrl() {
        // The master playlist is fetched, but no variant line and no key line is recognised.
        val master = "https://cdn.huangguo.video/hls/v-mountain-1/index.m3u8"
        val media = runBlocking {
            client.resolveMedia(chapter("huangguo-video", "series/s-mountain", "video/v-mountain-1", videoUrl = master))
        }
        assertEquals(master, media.url)
        assertEquals("https://huangguo.video/video/v-mountain-1", media.referer)
        assertNull(media.quality)
        assertNull(media.durationMs)
        assertNull(media.hlsKey)
        assertTrue(media.variants.isEmpty())
    }

    @Test
    fun deadContentHostFallsBackToRouteWithSamePathAndQuery() {
        val stored = "https://old.hwqlgzvsk.cc/hls/hg-ceo-return/2/index.m3u8?sign=a%2Fb"
        val media = runBlocking { client.resolveMedia(chapter("huangguoai", "hg-ceo-return", "2", videoUrl = stored)) }
        assertEquals("https://hg.rurhvbhx.cc/hls/hg-ceo-return/2/index.m3u8?sign=a%2Fb", media.url)
        assertEquals("https://hg.rurhvbhx.cc/detail/hg-ceo-return/", media.referer)
    }

    @Test
    fun missingVideoPageIsPermanentNetworkFailure() {
        // A stored alias with spaces and capitals still names the video site.
        val failure = assertThrows(MyHotpotFailure.Network::class.java) {
            runBlocking { client.detail(" Huangguo.Video ", "series/s-none") }
        }
        assertEquals("黄果接口暂不可用（HTTP 404）", failure.message)
        assertFalse(failure.retryable)
    }

    private fun chapter(provider: String, dramaId: String, key: String, videoUrl: String = "", pageUrl: String? = null) = Chapter(
        id = StableIds.providerChapterId(provider, dramaId, key)!!,
        seriesId = StableIds.providerDramaId(provider, dramaId)!!,
        videoId = VideoId(key),
        number = 1,
        title = "第1集",
        videoUrl = videoUrl,
        sourceKey = key,
        pageUrl = pageUrl,
    )
}
