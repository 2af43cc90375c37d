/*
 * Tests of DramaFilterState.matches, deriveDramaFilterOptions, heat sorting and dramaSearchRank.
 * The drama helper builds entries that differ only in title and heat, so the sort test checks heat
 * parsing alone.
 */
package com.github.privavel.myhotpot.core.model

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DramaFiltersTest {
    private fun drama(title: String, heat: String? = null) = Drama(DramaId("hongguo:1"), title, heat = heat)

    @Test
    fun filtersByFeedAndFields() {
        // The drama's category is trimmed before comparing (" Love " matches "Love"), the year is
        // compared with onlineDate's year, and a missing date fails a year filter.
        val state = DramaFilterState(feedKey = "f1", category = "Love", year = 2024)
        val inFeed = Drama(
            DramaId("hongguo:1"), "A", category = " Love ", catalogFeedKeys = setOf("f1"),
            onlineDate = LocalDate.of(2024, 3, 1),
        )
        assertTrue(state.matches(inFeed))
        assertFalse(state.matches(inFeed.copy(catalogFeedKeys = setOf("f2"))))
        assertFalse(state.matches(inFeed.copy(onlineDate = null)))
        // Without feed keys the feed's name is compared with the category.
        assertTrue(state.matches(inFeed.copy(catalogFeedKeys = emptySet()), mapOf("f1" to "Love")))
        assertFalse(state.matches(inFeed.copy(catalogFeedKeys = emptySet()), mapOf("f1" to "Other")))

        val options = deriveDramaFilterOptions(
            listOf(inFeed, inFeed.copy(category = "Action", onlineDate = LocalDate.of(2025, 1, 1))),
        )
        // Categories come out in alphabetical order and years newest first.
        assertEquals(listOf("Action", "Love"), options.categories)
        assertEquals(listOf(2025, 2024), options.years)
    }

    @Test
    fun heatSortReadsUnits() {
        // 万 is ten thousand and 亿 a hundred million, so e (1亿) comes before c (23000), then a
        // (12000), then b (9000). Trailing text or spaces are ignored, and a null heat sorts last.
        val sorted = listOf(
            drama("a", "1.2万热度"),
            drama("b", "9000"),
            drama("c", "2.3万 "),
            drama("d", null),
            drama("e", "1亿"),
        ).sortDramas(DramaSort.HEAT)
        assertEquals(listOf("e", "c", "a", "b", "d"), sorted.map { it.title })
    }

    @Test
    fun ranksSearchMatches() {
        // Rank 0 is an exact match once case and punctuation are ignored, 1 is a prefix, 2 is
        // contained further in and 3 is no match. A blank query ranks every title 0.
        assertEquals(0, dramaSearchRank("Hello, World", "hello world"))
        assertEquals(1, dramaSearchRank("Hello World Again", "hello"))
        assertEquals(2, dramaSearchRank("Say Hello", "hello"))
        assertEquals(3, dramaSearchRank("Other", "hello"))
        assertEquals(0, dramaSearchRank("Other", "  "))
    }
}
