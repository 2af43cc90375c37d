/*
 * Immutable record of one drama's catalog data. Only id and title are required; every other field
 * defaults to null, empty or UNKNOWN. Score, views and heat are kept as raw strings rather than
 * numbers.
 */
package com.github.privavel.myhotpot.core.model

import java.time.LocalDate

data class Drama(
    val id: DramaId,
    val title: String,
    val description: String? = null,
    val coverUrl: String? = null,
    val category: String? = null,
    val catalogFeedKeys: Set<String> = emptySet(),
    val tags: List<String> = emptyList(),
    val totalEpisodes: Int? = null,
    val releaseStatus: ReleaseStatus = ReleaseStatus.UNKNOWN,
    val score: String? = null,
    val views: String? = null,
    val heat: String? = null,
    val onlineDate: LocalDate? = null,
    val remark: String? = null,
    val sourceRefs: List<ContentSourceRef> = emptyList()
)
