/*
 * Derives filter options from dramas, ranks titles against a search query, tests a drama against a
 * DramaFilterState and orders dramas by a DramaSort. Category and tag values are trimmed both when
 * options are built and when filtering, so a chosen option equals the drama text it came from.
 */
package com.github.privavel.myhotpot.core.model

import java.time.LocalDate

const val ALL_DRAMA_FEED_KEY = "all"

/**
 * Categories and tags are trimmed, with blanks dropped, duplicates removed and the rest sorted;
 * years come newest first; release statuses keep their enum declaration order.
 */
fun deriveDramaFilterOptions(items: Iterable<Drama>): DramaFilterOptions {
    val list = items.toList()
    return DramaFilterOptions(
        categories = list.mapNotNull { it.category?.trim()?.takeIf(String::isNotEmpty) }.distinct().sorted(),
        tags = list.asSequence().flatMap { it.tags.asSequence() }.map(String::trim).filter(String::isNotEmpty)
            .distinct().sorted().toList(),
        years = list.mapNotNull { it.onlineDate?.year }.distinct().sortedDescending(),
        releaseStatuses = list.asSequence().map(Drama::releaseStatus).distinct().sortedBy { it.ordinal }.toList()
    )
}

/**
 * Relevance band of [title] for the search [query], both compared via
 * [TextNormalizer.searchRankText]. Lower value = better match: 0 for an empty query or an exact
 * match, 1 when the title starts with the query, 2 when it contains the query, 3 otherwise.
 */
fun dramaSearchRank(title: String, query: String): Int {
    val q = TextNormalizer.searchRankText(query)
    if (q.isEmpty()) return 0
    val t = TextNormalizer.searchRankText(title)
    return when {
        t == q -> 0
        t.startsWith(q) -> 1
        t.contains(q) -> 2
        else -> 3
    }
}

/** Numeric portion of a `heat` value: `"123456"`, `"2.3万"`, `"1.2亿"` → magnitude; null, blank or unparsable → -∞. */
private fun heatNumber(heat: String?): Double {
    if (heat.isNullOrBlank()) return Double.NEGATIVE_INFINITY
    val raw = heat.trim()
    raw.toDoubleOrNull()?.let { return it }
    // Fallback for suffixed text: "2.3万" fails plain parsing, the regex takes 2.3, and the
    // remaining "万" gives 2.3 × 10,000 = 23,000; "1.2亿" gives 120,000,000.
    val match = HEAT_NUMBER.find(heat) ?: return Double.NEGATIVE_INFINITY
    val value = match.groupValues[1].toDoubleOrNull() ?: return Double.NEGATIVE_INFINITY
    val suffix = heat.substring(match.range.last + 1).trimStart()
    val multiplier = when {
        suffix.startsWith('亿') -> 100_000_000.0
        suffix.startsWith('万') -> 10_000.0
        else -> 1.0
    }
    return value * multiplier
}

private val HEAT_NUMBER = Regex("""(\d+(?:\.\d+)?)""")

fun DramaFilterState.matches(drama: Drama, feedNames: Map<String, String> = emptyMap()): Boolean {
    // For a specific feed the drama must list that key; a drama with no feed keys instead matches
    // when its trimmed category equals the feed's name in feedNames.
    if (feedKey != ALL_DRAMA_FEED_KEY && feedKey !in drama.catalogFeedKeys) {
        if (drama.catalogFeedKeys.isNotEmpty()) return false

        val expectedLegacyName = feedNames[feedKey]
        val actualLegacyName = drama.category?.trim()
        if (expectedLegacyName != actualLegacyName) return false
    }
    category?.let { wanted ->
        if (drama.category?.trim() != wanted) return false
    }
    tag?.let { wanted ->
        if (!drama.tags.any { it.trim() == wanted }) return false
    }
    year?.let { wanted ->
        if (drama.onlineDate?.year != wanted) return false
    }
    releaseStatus?.let { wanted ->
        if (drama.releaseStatus != wanted) return false
    }
    return true
}

fun List<Drama>.sortDramas(sort: DramaSort): List<Drama> {
    return when (sort) {
        DramaSort.RELEVANCE -> this
        DramaSort.LATEST -> sortedWith(
            compareByDescending<Drama> { it.onlineDate ?: LocalDate.MIN }
                .thenBy { it.title.lowercase() }
        )
        DramaSort.TITLE -> sortedBy { it.title.lowercase() }
        DramaSort.HEAT -> sortedWith(
            compareByDescending<Drama> { heatNumber(it.heat) }
                .thenBy { it.title.lowercase() }
        )
    }
}
