/*
 * Runs HongguoRemoteClient and the "hongguo" content provider, both taken from the application's
 * generated component under Robolectric. The tests cover catalog paging, recommendations, a
 * ranking board, search, detail, media resolution, danmaku and the mapping of site errors to
 * failures. Each test calls suspend functions inside runBlocking and checks the exact ids, titles,
 * cursors and failures the client derives from the answers it receives. lastSearchAvailability
 * reads state the client keeps from its latest search, so it is checked right after that search.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ChapterId
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.OnlineSearchAvailability
import com.github.privavel.myhotpot.core.model.PlaybackSupport
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.VideoId
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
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

/** The Hongguo client as the app creates it, against the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class HongguoRemoteClientTest {
    /**
     * Kept beside the client because two tests go through contentProviders["hongguo"] instead of
     * calling the client directly.
     */
    private lateinit var component: ApplicationComponent
    private lateinit var client: HongguoRemoteClient

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication() as MyHotpotApplication
        component = application.generatedComponent() as ApplicationComponent
        client = component.hongguoRemoteClient
    }

    /**
     * Drama ids carry the provider prefix, as in "hongguo:100101", so expected lists compare as
     * plain strings in page order.
     */
    private fun ids(dramas: List<Drama>) = dramas.map { it.id.value }

    @Test
    fun catalogPagesThroughAFeed() = runBlocking {
        // getValue throws NoSuchElementException when no provider is registered under this key,
        // which fails the test before any request.
        val provider = component.contentProviders.getValue("hongguo")
        val spec = ContentFeedSpec("short_play", "hongguo", "真人剧")
        // The first cursor holds only the feed key; the cast fails if the provider returns any
        // other result type.
        val first = provider.catalog(spec, CatalogCursor("short_play")) as ProviderCatalogPage
        // Newest first, four a page.
        assertEquals(listOf("hongguo:100102", "hongguo:100101", "hongguo:100104", "hongguo:100103"), ids(first.items))
        // The offset equals the four items returned, and this same cursor is passed back below to
        // fetch the next page.
        assertEquals(4, first.cursor.offset)
        assertFalse(first.cursor.exhausted)
        val drama = first.items[1]
        assertEquals("逆风归来", drama.title)
        assertEquals("https://p3-hongguo.byteimg.com/cover/100101.jpg", drama.coverUrl)
        // The feed key comes from the spec, recording which feed listed the drama.
        assertEquals(setOf("short_play"), drama.catalogFeedKeys)
        // Here heat is the bare number; the ranking board's item for the same drama carries text
        // after "98000".
        assertEquals("98000", drama.heat)

        val second = provider.catalog(spec, first.cursor) as ProviderCatalogPage
        // Six dramas in all: a page of four and then a page of two, after which the cursor is
        // exhausted and paging stops.
        assertEquals(listOf("hongguo:100105", "hongguo:100106"), ids(second.items))
        assertTrue(second.cursor.exhausted)
    }

    @Test
    fun recommendationsLeaveOutSeenDramas() = runBlocking {
        // Seen ids are full prefixed DramaIds; HONGGUO_FEEDS[0] is the first configured feed.
        val page = client.recommendations(HongguoRecommendationQuery(HONGGUO_FEEDS[0], seen = listOf(DramaId("hongguo:100101"))))
        // Hottest first, without the seen one.
        assertEquals(listOf("hongguo:100102", "hongguo:100104", "hongguo:100103", "hongguo:100105"), ids(page.items))
        assertTrue(page.hasMore)
        assertEquals(4, page.nextOffset)
    }

    @Test
    fun rankingBoardPage() = runBlocking {
        // No page is passed here; the failure test passes page 2 of another board to go past its
        // end.
        val page = client.ranking(HONGGUO_RANKING_BOARDS[0])
        assertEquals(10, page.items.size)
        assertEquals("逆风归来", page.items[0].title)
        assertEquals("9.1", page.items[0].score)
        assertEquals("98000热度", page.items[0].heat)
        assertNull(page.items[0].views)
        // Two episodes, matching the two chapters that detail returns for 100101.
        assertEquals(2, page.items[0].totalEpisodes)
        // A title containing "&" must come through with the literal character.
        assertTrue("爱情&谎言" in page.items.map { it.title })
        assertFalse(page.hasMore)
    }

    @Test
    fun searchMergesWebAndNameMatchesAndRefusesABlankQuery() = runBlocking {
        assertEquals(listOf("hongguo:100101", "hongguo:100104"), ids(client.search("归来")))
        // Both sources answered, the name search with the suggestion app id.
        assertEquals(OnlineSearchAvailability(false, null), client.lastSearchAvailability())
        // The query is only spaces, and it is refused with InvalidPayload; runBlocking is nested
        // because assertThrows takes a plain lambda.
        assertThrows(MyHotpotFailure.InvalidPayload::class.java) { runBlocking { client.search("  ") } }
        // Without this the runBlocking body would return the thrown exception, the test method
        // would not return void, and JUnit 4 would refuse to run it.
        Unit
    }

    @Test
    fun detailCarriesChaptersFromTheAppOrTheWebPage() = runBlocking {
        val detail = client.detail("100101")
        assertEquals("逆风归来", detail.drama.title)
        // A chapter id joins provider, drama id and video id, as in hongguo:100101:200101001.
        assertEquals(listOf(ChapterId.box_impl("hongguo:100101:200101001"), ChapterId.box_impl("hongguo:100101:200101002")), detail.chapters.map { it.id })
        // The second episode's stored url uses the hongguo-cenc scheme; the media test then
        // resolves 200101002 as CLEARKEY.
        assertEquals("hongguo-cenc://200101002", detail.chapters[1].videoUrl)
        assertEquals(VideoId("200101002"), detail.chapters[1].videoId)
        // The app has no record of a web-only series: the web page gives its chapters.
        val webOnly = client.detail("100104")
        assertEquals("归来仍是少年", webOnly.drama.title)
        // Numbers 1 and 2 come from the web page, since the app gives nothing for 100104.
        assertEquals(listOf(1, 2), webOnly.chapters.map { it.number })
    }

    @Test
    fun mediaComesFromTheAppThenTheWebPageThenTheRelay() = runBlocking {
        // Built by hand in positional order: chapter id, drama id, video id, number 1 and title.
        val chapter = Chapter(ChapterId.box_impl("hongguo:100101:200101001"), DramaId("hongguo:100101"), VideoId("200101001"), 1, "第1集")
        val plain = component.contentProviders.getValue("hongguo").resolveMedia(chapter) as ResolvedMedia
        assertEquals("https://v3-hongguo.ixigua.com/video/200101001/720p.mp4", plain.url)
        assertEquals(PlaybackSupport.DIRECT, plain.playbackSupport)
        // 95 500 ms is also the window end that the danmaku test asks for on this episode.
        assertEquals(95_500L, plain.durationMs)

        val clearKey = client.resolveMedia("100101", "200101002")
        assertEquals(PlaybackSupport.CLEARKEY, clearKey.playbackSupport)
        // CLEARKEY needs cenc to be non-null; the key bytes are compared with the hex text decoded
        // by hex below.
        assertArrayEquals(hex("0f1e2d3c4b5a69788796a5b4c3d2e1f0"), clearKey.cenc!!.contentKeyCopy())

        // The app offers only an encrypted playlist without its key: the web player's stream plays.
        val web = client.resolveMedia("100102", "200102001")
        // Only the prefix is checked, because a query string follows the path.
        assertTrue(web.url.startsWith("https://v26-web.douyinvod.com/200102001/720p.mp4?"))
        // The stream is expected to come with the web site's root as its referer.
        assertEquals("https://hongguoduanju.com/", web.referer)
        assertEquals(70_000L, web.durationMs)

        // The web stream already failed: the relay answers.
        val relay = client.resolveFallbackMedia("100102", "200102002", setOf(client.resolveFallbackMedia("100102", "200102002").url))
        assertEquals("https://v3-hongguo.ixigua.com/video/200102002/720p.mp4", relay.url)
    }

    @Test
    fun danmakuPageThroughTheEncryptedCommentApi() = runBlocking {
        // The window runs from 0 to the episode's 95 500 ms duration.
        val page = client.danmaku("100101", "200101001", 0, 95_500)
        assertEquals(listOf("开局就燃", "哥哥好帅"), page.items.map { it.text })
        assertEquals(listOf(1_200L, 8_000L), page.items.map { it.timeMs })
        // total is 3 while this page holds two items; nextMs gives 30 000 ms as the start for a
        // following call.
        assertEquals(30_000L, page.nextMs)
        assertEquals(3L, page.total)
    }

    @Test
    fun siteErrorsBecomeTheClientsFailures() {
        // The app API's non-zero code is a network failure that a retry won't mend.
        val media = assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { client.media("999999") } }
        // A non-zero API code is marked not retryable, so callers do not repeat the request.
        assertFalse(media.retryable)
        assertEquals("红果接口暂不可用（100404）", media.message)
        // Detail: the app's code and the web page's 404 come back together.
        val detail = assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { client.detail("999999") } }
        // Checked with contains because only the presence of both parts, the app code and HTTP
        // 404, is pinned, not their wording or order.
        assertTrue(detail.message!!.contains("（100404）") && detail.message!!.contains("HTTP 404"))
        // The comment API's answer is decrypted before its code is read.
        assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { client.danmaku("100101", "999999", 0, 60_000) } }
        // A ranking page past the board's last one is a 404.
        assertThrows(MyHotpotFailure.Network::class.java) { runBlocking { client.ranking(HONGGUO_RANKING_BOARDS[1], 2) } }
    }

    /**
     * Two characters make one byte: "0f" gives 15, and "f0" gives 240, which toByte wraps to -16;
     * an odd final character is dropped by the integer division.
     */
    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
