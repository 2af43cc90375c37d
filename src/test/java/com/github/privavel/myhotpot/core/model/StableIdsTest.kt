/*
 * Tests StableIds, which builds canonical drama ids of the form provider:id and chapter ids of the
 * form provider:series:chapter. It also parses those ids back into refs and returns null for input
 * it cannot make canonical.
 */
package com.github.privavel.myhotpot.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class StableIdsTest {
    @Test
    fun buildsCanonicalIds() {
        // Ids are trimmed before they are used.
        assertEquals(DramaId("hongguo:12"), StableIds.hongguoDramaId(" 12 "))
        // Alias names resolve to the provider; huangdou drops one "rp_" prefix.
        assertEquals(DramaId("maoguo:book-1"), StableIds.providerDramaId("QiMao", " book-1 "))
        assertEquals(DramaId("huangdou:abc"), StableIds.providerDramaId("tideember.cc", "rp_abc"))
        assertEquals(ChapterId.box_impl("hongguo:12:34"), StableIds.hongguoChapterId("12", " 34"))
        // Characters such as # and . in the series part are kept as they are.
        assertEquals(ChapterId.box_impl("fanguo:abc#v1.2:7"), StableIds.providerChapterId("xifan", "abc#v1.2", "7"))
    }

    @Test
    fun parsesIds() {
        // The chapter key follows the last colon, the provider id sits between the colons.
        assertEquals(
            ContentChapterRef("huangguo-video", "series/a_1", "ep2"),
            StableIds.chapterRef(ChapterId.box_impl("huangguo.video:series/a_1:ep2")),
        )
        assertEquals(ContentSourceRef("maoguo", "x1"), StableIds.providerDramaRef(DramaId("qimao:x1")))
        // seriesId returns the part after the provider prefix.
        assertEquals("555", StableIds.seriesId(DramaId("hongguo:555")))
    }

    @Test
    fun refusesMalformedIds() {
        // A hongguo id must be all digits, the provider must be known, huangguo-video refuses an
        // id such as abc, and a blank chapter key is refused.
        assertNull(StableIds.hongguoDramaId("12a"))
        assertNull(StableIds.providerDramaId("unknown", "x"))
        assertNull(StableIds.providerDramaId("huangguo-video", "abc"))
        assertNull(StableIds.hongguoChapterId("12", ""))
        assertNull(StableIds.chapterRef(ChapterId.box_impl("hongguo:12:")))
        // A middle part that normalising would change is refused.
        assertNull(StableIds.chapterRef(ChapterId.box_impl("huangdou:rp_abc:1")))
        // An empty id after the prefix gives null, and an id with an extra colon is not canonical.
        assertNull(StableIds.providerSourceId(DramaId("hongguo:")))
        assertFalse(StableIds.isCanonicalDramaId(DramaId("hongguo:1:2")))
    }
}
