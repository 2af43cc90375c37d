/*
 * Decides whether two drama records from different providers describe the same show, and derives
 * the source refs and badges for a drama. canMergeAcrossSources checks canonical providers and
 * source groups of the effective refs, then compares a title-based identity key and the episode
 * counts. effectiveSourceRefs is the shared base: it normalizes the declared refs and falls back
 * to a ref built from the id.
 */
package com.github.privavel.myhotpot.core.model

import java.text.Normalizer

// Dramas from disjoint providers are merged only when their titles match and episode counts do not conflict.
fun canMergeAcrossSources(first: Drama, second: Drama): Boolean {
    // A shared id merges at once, before any provider check.
    if (first.id == second.id) return true
    val firstRefs = first.effectiveSourceRefs()
    val secondRefs = second.effectiveSourceRefs()
    val firstProviders = firstRefs.map { ContentSourceRegistry.canonicalProvider(it.provider) }.toSet()
    val secondProviders = secondRefs.map { ContentSourceRegistry.canonicalProvider(it.provider) }.toSet()
    val firstGroups = firstRefs.mapNotNull { ContentSourceRegistry.sourceGroup(it.provider) }.toSet()
    val secondGroups = secondRefs.mapNotNull { ContentSourceRegistry.sourceGroup(it.provider) }.toSet()
    if (firstGroups.isEmpty() || secondGroups.isEmpty()) return false
    // Sharing any canonical provider blocks merging, so this path never joins two records from one
    // provider.
    if ((firstProviders intersect secondProviders).isNotEmpty()) return false
    val firstKey = first.dramaIdentityKey()
    val secondKey = second.dramaIdentityKey()
    // When the second key is null it cannot equal the non-null first key, so a null on either side
    // rejects.
    if (firstKey == null || firstKey != secondKey) return false
    val firstEpisodes = first.totalEpisodes?.takeIf { it > 0 }
    val secondEpisodes = second.totalEpisodes?.takeIf { it > 0 }
    // Counts of zero or less count as unknown: 80 and 0 merge, 80 and 60 do not.
    return firstEpisodes == null || secondEpisodes == null || firstEpisodes == secondEpisodes
}

fun Drama.dramaIdentityKey(): String? {
    val providerSourceId = StableIds.providerSourceId(id)
    val normalized = title
        .trim()
        .takeIf { it.isNotEmpty() && it != providerSourceId }
        ?.let { Normalizer.normalize(it, Normalizer.Form.NFKC) }
        ?.lowercase()
        ?: return null
    // Keeps only letters and digits, so "Love, Again!" becomes "loveagain". Code points are
    // counted so that one supplementary character does not pass as two; "A!" leaves "a" and yields
    // null.
    return buildString {
        normalized.forEach { character ->
            if (character.isLetterOrDigit()) append(character)
        }
    }.takeIf { it.codePointCount(0, it.length) >= 2 }
}

fun Drama.effectiveSourceRefs(): List<ContentSourceRef> =
    sourceRefs.mapNotNull(ContentSourceRegistry::normalizeRef).distinct().ifEmpty {
        StableIds.providerDramaRef(id)?.let { listOf(it) }.orEmpty()
    }

fun Drama.filteredToEnabledSources(enabledGroups: Set<String>): Drama? {
    val enabledRefs = effectiveSourceRefs().filter { ContentSourceRegistry.isSourceEnabled(it.provider, enabledGroups) }
    // When refs are kept, the copy stores the effective refs, which may be the fallback ref taken
    // from the id.
    return if (enabledRefs.isEmpty()) null else copy(sourceRefs = enabledRefs)
}

fun Drama.sourceBadgeKinds(): List<ContentSourceBadgeKind> =
    ContentSourceRegistry.badgeKinds(effectiveSourceRefs())

fun DramaId.sourceBadgeKinds(): List<ContentSourceBadgeKind> =
    StableIds.providerDramaRef(this)?.let { ContentSourceRegistry.badgeKinds(listOf(it)) }.orEmpty()
