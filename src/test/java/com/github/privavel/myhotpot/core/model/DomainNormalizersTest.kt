/*
 * Tests of mergeDramas, which folds dramas from other sources into an existing list, and of
 * mergeProviderDramaBatches, which combines per-provider batches into items plus failures. The
 * merge tests show which pairs join and how the joined entry is filled. Titles that are equal once
 * case and punctuation are ignored, with equal episode counts and different providers, join.
 */
package com.github.privavel.myhotpot.core.model

import org.junit.Assert.assertEquals
import org.junit.Test

class DomainNormalizersTest {
    @Test
    fun mergesSameDramaAcrossSources() {
        val hongguo = Drama(
            id = DramaId("hongguo:1"),
            title = "Hello, World!",
            totalEpisodes = 40,
            category = "首页",
            sourceRefs = listOf(ContentSourceRef("hongguo", "1")),
        )
        val huangdou = Drama(
            id = DramaId("huangdou:abc"),
            title = "hello world",
            description = "A story",
            category = "Romance",
            totalEpisodes = 40,
        )
        // The receiver list supplies the slots, and each entry of the argument joins a slot it
        // matches.
        val merged = listOf(hongguo).mergeDramas(listOf(huangdou))

        assertEquals(1, merged.size)
        val drama = merged.single()
        // The first slot keeps its id; the placeholder category gives way to the other source's.
        assertEquals(DramaId("hongguo:1"), drama.id)
        // The first drama has no description, so the other source's description fills it.
        assertEquals("A story", drama.description)
        assertEquals("Romance", drama.category)
        // Refs keep slot order: the slot's own ref comes first, then one taken from the joined
        // drama's id, since that drama listed no refs itself.
        assertEquals(
            listOf(ContentSourceRef("hongguo", "1"), ContentSourceRef("huangdou", "abc")),
            drama.sourceRefs,
        )
        assertEquals(listOf(ContentSourceBadgeKind.APPLE, ContentSourceBadgeKind.SOYBEAN), drama.sourceBadgeKinds())
    }

    @Test
    fun keepsApartWhatMustNotMerge() {
        val first = Drama(DramaId("hongguo:1"), "Same Title", totalEpisodes = 40)
        // Another entry of the same provider, and a different episode count elsewhere.
        val sameProvider = Drama(DramaId("hongguo:2"), "Same Title", totalEpisodes = 40)
        val otherCount = Drama(DramaId("yaguo:9"), "Same Title", totalEpisodes = 60)
        // None of the three join: a shared provider keeps the first two apart, and a different
        // totalEpisodes keeps the third apart.
        assertEquals(3, listOf(first).mergeDramas(listOf(sameProvider, otherCount)).size)
    }

    @Test
    fun aggregatesBatchesAndFailures() {
        val failure = MyHotpotFailure.Network("down")
        // Batch provider names are canonicalised, so QiMao is reported as maoguo. The two
        // same-titled dramas come out as one item, and the second batch's failure is listed once
        // under the canonical name.
        val aggregation = ProviderAggregationKt.mergeProviderDramaBatches(
            listOf(
                ProviderDramaBatch("hongguo", listOf(Drama(DramaId("hongguo:1"), "A title"))),
                ProviderDramaBatch("QiMao", listOf(Drama(DramaId("maoguo:x"), "A title")), failure),
            ),
        )
        assertEquals(1, aggregation.items.size)
        assertEquals(listOf(ProviderDramaFailure("maoguo", failure)), aggregation.failures)
    }
}
