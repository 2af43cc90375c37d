/*
 * Merges drama records that describe the same show and holds character checks for search text.
 * mergeDramas walks both lists in order and finds an existing slot by id, by a shared source ref,
 * or through canMergeAcrossSources. mergeDramaMetadata then combines the two records field by
 * field, favouring the incoming one. After every add or merge, register re-indexes the slot so
 * that later duplicates find it.
 */
package com.github.privavel.myhotpot.core.model

private val PUNCTUATION_CATEGORIES: Set<Int> = setOf(
    Character.CONNECTOR_PUNCTUATION.toInt(),
    Character.DASH_PUNCTUATION.toInt(),
    Character.START_PUNCTUATION.toInt(),
    Character.END_PUNCTUATION.toInt(),
    Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
    Character.FINAL_QUOTE_PUNCTUATION.toInt(),
    Character.OTHER_PUNCTUATION.toInt(),
)

// Categories that carry no real information and may be replaced by another source's value.
private fun isPlaceholderCategory(category: String?): Boolean =
    category.isNullOrBlank() ||
        category in setOf(
            "首页",
            "在线观看",
            "短剧",
            "真人剧",
            "漫剧",
            "AI剧",
            "未分类",
            "在线内容",
            "series",
            "video",
            "精选内容",
            "精选推荐",
            "最近上新",
            "换脸",
            "魔改",
            "排行榜",
            "全部内容",
        )

/**
 * Spaces and symbol categories such as math or currency signs are not in the set, so they return
 * false.
 */
internal fun isSearchPunctuation(character: Char): Boolean =
    Character.getType(character) in PUNCTUATION_CATEGORIES

// Returns false when a surrogate appears without its matching pair.
internal fun isWellFormedUtf16(value: String): Boolean {
    var index = 0
    // A high surrogate must be followed at once by a low one, and the pair is skipped together.
    // For example, "a" followed by a lone high surrogate at the end returns false.
    while (index < value.length) {
        val character = value[index]
        if (Character.isHighSurrogate(character)) {
            val next = index + 1
            if (next < value.length && Character.isLowSurrogate(value[next])) {
                index += 2
                continue
            }
            return false
        }
        // Any low surrogate reached here has no high surrogate before it, because valid pairs were
        // already skipped.
        if (Character.isLowSurrogate(character)) return false
        index++
    }
    return true
}

/**
 * For each field the preferred value wins when it is usable. Null or blank strings, an UNKNOWN
 * status, placeholder categories and a title equal to the provider source id all fall back to
 * base. Feed keys are unioned, tags are combined through TextNormalizer, and refs from both
 * records are ordered together.
 */
fun mergeDramaMetadata(preferred: Drama, base: Drama): Drama {
    val resolvedId = preferred.id.takeIf { it.value.isNotBlank() } ?: base.id
    val providerSourceId = StableIds.providerSourceId(preferred.id)
    val preferredTitle = preferred.title.takeIf {
        it.isNotBlank() && it != providerSourceId
    }
    val resolvedTitle = preferredTitle ?: base.title
    val resolvedDescription = preferred.description?.takeIf { it.isNotBlank() } ?: base.description
    val resolvedCover = preferred.coverUrl?.takeIf { it.isNotBlank() } ?: base.coverUrl
    val preferredCategory = preferred.category.takeUnless { isPlaceholderCategory(it) }
    val resolvedCategory = preferredCategory ?: base.category
    val resolvedFeedKeys = (base.catalogFeedKeys + preferred.catalogFeedKeys).toSet()
    val resolvedTags = TextNormalizer.tags(preferred.tags + base.tags)
    // Only null falls back here, so a preferred count of 0 is kept.
    val resolvedEpisodes = preferred.totalEpisodes ?: base.totalEpisodes
    val resolvedStatus =
        if (preferred.releaseStatus != ReleaseStatus.UNKNOWN) preferred.releaseStatus else base.releaseStatus
    val resolvedScore = preferred.score?.takeIf { it.isNotBlank() } ?: base.score
    val resolvedViews = preferred.views?.takeIf { it.isNotBlank() } ?: base.views
    val resolvedHeat = preferred.heat?.takeIf { it.isNotBlank() } ?: base.heat
    val resolvedOnlineDate = preferred.onlineDate ?: base.onlineDate
    val resolvedRemark =
        preferred.remark?.takeIf { it.isNotBlank() && it != "在线观看" }
            ?: base.remark
    // Base refs come first in the list handed to orderedProviders.
    val resolvedSourceRefs = ContentSourceRegistry.orderedProviders(
        base.effectiveSourceRefs() + preferred.effectiveSourceRefs(),
    )
    return preferred.copy(
        id = resolvedId,
        title = resolvedTitle,
        description = resolvedDescription,
        coverUrl = resolvedCover,
        category = resolvedCategory,
        catalogFeedKeys = resolvedFeedKeys,
        tags = resolvedTags,
        totalEpisodes = resolvedEpisodes,
        releaseStatus = resolvedStatus,
        score = resolvedScore,
        views = resolvedViews,
        heat = resolvedHeat,
        onlineDate = resolvedOnlineDate,
        remark = resolvedRemark,
        sourceRefs = resolvedSourceRefs,
    )
}

/**
 * Output keeps the first-appearance order of distinct shows across this list and then right. Each
 * later duplicate is merged in as preferred, so values from later entries win wherever they are
 * set.
 */
fun List<Drama>.mergeDramas(right: List<Drama>): List<Drama> {
    val ordered = linkedMapOf<DramaId, Int>()
    val sourceRefIndex = linkedMapOf<ContentSourceRef, Int>()
    val merged = mutableListOf<Drama>()
    (this + right).forEach { drama ->
        val idx = ordered[drama.id]
            ?: drama.effectiveSourceRefs().firstNotNullOfOrNull { sourceRefIndex[it] }
        if (idx == null) {
            val crossSourceIndex = merged.indexOfFirst { existing ->
                canMergeAcrossSources(existing, drama)
            }
            if (crossSourceIndex >= 0) {
                merged[crossSourceIndex] =
                    mergeDramaMetadata(preferred = drama, base = merged[crossSourceIndex])
                        .copy(id = merged[crossSourceIndex].id)
                register(ordered, sourceRefIndex, crossSourceIndex, merged[crossSourceIndex])
                return@forEach
            }
            // Refs are normalized and ordered before storing, so the stored refs match the ones
            // register indexes.
            val normalized = drama.copy(
                sourceRefs = ContentSourceRegistry.orderedProviders(drama.effectiveSourceRefs()),
            )
            merged.add(normalized)
            register(ordered, sourceRefIndex, merged.lastIndex, normalized)
        } else {
            merged[idx] = mergeDramaMetadata(preferred = drama, base = merged[idx]).copy(id = merged[idx].id)
            register(ordered, sourceRefIndex, idx, merged[idx])
        }
    }
    return merged
}

// Indexes the drama under its id and every source ref so later duplicates find its slot.
private fun register(
    ids: MutableMap<DramaId, Int>,
    refs: MutableMap<ContentSourceRef, Int>,
    index: Int,
    drama: Drama,
) {
    ids[drama.id] = index
    // If a ref is already mapped to another slot, it is overwritten and now points to this index.
    drama.effectiveSourceRefs().forEach { refs[it] = index }
}
