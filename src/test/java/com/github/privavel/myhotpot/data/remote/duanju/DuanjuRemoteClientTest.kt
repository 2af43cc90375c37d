/*
 * Robolectric tests of the duanju remote client taken from the application component, with one
 * case per DuanjuSource. The main test takes each source through the content provider registered
 * under its id: catalog, then search, detail and media resolution. It checks titles and the first
 * chapter's media URL. The other tests pin down field parsing, a MacCMS play page with no media,
 * closing-tag matching and the refusal of a blank search.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.MyHotpotApplication
import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ReleaseStatus
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ApplicationComponent

@RunWith(RobolectricTestRunner::class)
class DuanjuRemoteClientTest {
    private val component =
        (RuntimeEnvironment.getApplication() as MyHotpotApplication).generatedComponent() as ApplicationComponent
    private val client = component.duanjuRemoteClient

    /** What each source's stand-in serves: its default feed, the drama "总裁" finds, that drama's first media. */
    private class Case(val source: DuanjuSource, val feed: List<String>, val found: String, val media: String)

    /**
     * Ten cases, one per source. Each feed list holds titles in the order the catalog returns
     * them, found is always the first feed title, and media is the first chapter's resolved URL.
     */
    private val cases = listOf(
        Case(DuanjuSource.YAGUO, listOf("总裁的契约新娘", "重生之逆袭人生"), "总裁的契约新娘",
            "https://app.whjzjx.cn/video/101/1.mp4?sign=7f3a"),
        Case(DuanjuSource.MAOGUO, listOf("闪婚总裁宠上天", "千金归来"), "闪婚总裁宠上天",
            "https://api-read.qmplaylet.com/media/m201/1.m3u8"),
        Case(DuanjuSource.FANGUO, listOf("都市总裁的白月光", "都市修仙传"), "都市总裁的白月光",
            "https://xifan-api-cn.youlishipin.com/play/fx301/1.mp4"),
        Case(DuanjuSource.GUANGUO, listOf("总裁夫人又跑了", "战神归来"), "总裁夫人又跑了",
            "https://api.drama.9ddm.com/video/g401/1.mp4"),
        Case(DuanjuSource.XINGGUO, listOf("隐婚总裁", "萌宝来袭"), "隐婚总裁",
            "https://read.api.duodutek.com/short/5001/1.mp4"),
        Case(DuanjuSource.HEGUO, listOf("总裁的替身甜妻", "甜心小娇妻"), "总裁的替身甜妻",
            "https://www.kuaikaw.cn/media/h701/1.mp4"),
        Case(DuanjuSource.HUAGUO, listOf("契约总裁的逃妻", "山村小神医"), "契约总裁的逃妻",
            "https://www.zywest263.com/hls/301/1/index.m3u8"),
        Case(DuanjuSource.NIUGUO, listOf("离婚后总裁追悔莫及", "神医下山"), "离婚后总裁追悔莫及",
            "https://ccc.chaojichaojichanga.com/hls/n801-1/index.m3u8"),
        Case(DuanjuSource.PIGUO, listOf("霸道总裁爱上我", "赘婿逆袭"), "霸道总裁爱上我",
            "https://www.ptt.red/hls/501/1/index.m3u8"),
        Case(DuanjuSource.WUGUO, listOf("总裁请签收", "都市至尊"), "总裁请签收",
            "https://www.duanju55.com/hls/401/1.mp4"),
    )

    @Test
    fun eachSourceServesCatalogSearchDetailAndMedia() = runBlocking {
        // A single searchAll call covers every source. Keying the batches by source lets each case
        // pick its own, and getValue fails if a source is missing.
        val batches = client.searchAll("总裁").associateBy { it.source }
        for (case in cases) {
            val source = case.source
            val provider = component.contentProviders.getValue(source.id)
            // The feed key is built as duanju:<source id>, together with the source's display name
            // and default category.
            val feed = ContentFeedSpec("duanju:${source.id}", source.id, source.displayName, source.defaultCategory)
            // The first page is requested with a cursor that holds only the feed key.
            val page = provider.catalog(feed, CatalogCursor(feed.key)) as ProviderCatalogPage
            assertEquals(source.name, case.feed, page.items.map { it.title })

            val batch = batches.getValue(source)
            // source.name is passed as the assertion message so a failure names the source.
            assertNull(source.name, batch.failure)
            // single() requires exactly one search hit per source.
            val drama = batch.dramas.single()
            assertEquals(source.name, case.found, drama.title)

            // detail takes the drama id's string value, and only the first chapter is resolved.
            val detail = provider.detail(drama.id.value) as ProviderDetail
            assertEquals(source.name, case.found, detail.drama.title)
            val media = provider.resolveMedia(detail.chapters.first()) as ResolvedMedia
            assertEquals(source.name, case.media, media.url)
        }
    }

    @Test
    fun fieldsAreReadAsTheSitesSendThem() = runBlocking {
        // A null synopsis gives way to the next key; a cover sent as an object gives its url.
        val yaguo = client.catalogPage(DuanjuSource.YAGUO, 1, "1").first.first()
        assertEquals("一纸契约，她嫁给了冷面总裁。", yaguo.description)
        val fanguo = client.catalogPage(DuanjuSource.FANGUO, 1, "都市").first.first()
        assertEquals("https://xifan-api-cn.youlishipin.com/cover/fx301.jpg", fanguo.coverUrl)
        // is_over 1 is finished; Guanguo's views are the drama's play count.
        assertEquals(ReleaseStatus.FINISHED, client.detail(DuanjuSource.YAGUO, "101").drama.releaseStatus)
        assertEquals("12.3万次播放", client.detail(DuanjuSource.GUANGUO, "g401").drama.views)
        // A MacCMS card's remark gives its episode count only when it holds a number.
        val cards = client.catalogPage(DuanjuSource.HUAGUO, 1, "27").first
        // Two cards: the first remark holds a number and yields 2, while the second holds none and
        // yields null.
        assertEquals(listOf(2, null), cards.map { it.totalEpisodes })
    }

    @Test
    fun maccmsPlayPageWithoutMediaFails() = runBlocking {
        // Episode 2 of this drama has a play page with no media link, so resolving it must throw
        // UnsupportedMedia instead of returning a URL.
        val chapter = client.detail(DuanjuSource.WUGUO, "401").chapters.single { it.number == 2 }
        val failure = runCatching { client.resolveMedia(chapter) }.exceptionOrNull()
        assertTrue(failure is MyHotpotFailure.UnsupportedMedia)
    }

    @Test
    fun closingTagSkipsSelfClosingTagOfSameName() {
        // The search starts at index 5, just past the opening <div> at 0–4. The self-closing
        // <div/> at 6–11 opens no level, so the match is the </div> at 13–18, and the result 19 is
        // the index just past it.
        assertEquals(19, DuanjuHtml.findClosingTag("<div>a<div/>b</div>c", 5, "div"))
    }

    @Test
    fun blankSearchIsRefused() {
        // A query that is blank after trimming is refused with InvalidPayload.
        assertThrows(MyHotpotFailure.InvalidPayload::class.java) { runBlocking { client.searchAll("  ") } }
    }
}
