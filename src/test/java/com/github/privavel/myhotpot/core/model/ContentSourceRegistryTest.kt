/*
 * Unit tests of ContentSourceRegistry's name handling. Hosts and aliases resolve to canonical
 * provider ids and source groups, lists of enabled groups are normalised and checked, and source
 * refs become badge kinds and a priority order. Each test calls the registry directly and shares
 * no state.
 */
package com.github.privavel.myhotpot.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContentSourceRegistryTest {
    @Test
    fun mapsHostsAndAliasesToProvidersAndGroups() {
        // Input is trimmed and matched case-insensitively, and a host with a www prefix resolves
        // to its provider. An unknown name comes back trimmed but otherwise unchanged, with its
        // case kept.
        assertEquals("hongguo", ContentSourceRegistry.canonicalProvider(" WWW.HongguoDuanju.com "))
        assertEquals("huangguoai", ContentSourceRegistry.canonicalProvider("huangguo"))
        assertEquals("niuguo", ContentSourceRegistry.canonicalProvider("牛牛"))
        assertEquals("Other", ContentSourceRegistry.canonicalProvider(" Other "))
        // sourceGroup maps a host or name to a group, which may differ from the provider id; an
        // unknown name gives null.
        assertEquals("huangguo", ContentSourceRegistry.sourceGroup("huangguo.video"))
        assertEquals("duanju", ContentSourceRegistry.sourceGroup("kuaikaw.cn"))
        assertNull(ContentSourceRegistry.sourceGroup("other"))
    }

    @Test
    fun enablesOnlyChosenGroups() {
        // Only the hongguo group is enabled by default.
        assertEquals(setOf("hongguo"), ContentSourceRegistry.defaultEnabledSourceGroups)
        // Normalising accepts group names in any case as well as hosts, and drops unknown entries.
        // HUANGGUO and huangguoai.com both land on huangguo, so four inputs give a two-element
        // set.
        val groups = ContentSourceRegistry.INSTANCE.normalizeEnabledSourceGroups(
            listOf("HUANGGUO", "huangguoai.com", "duanju", "nonsense"),
        )
        assertEquals(setOf("huangguo", "duanju"), groups)
        // A provider is enabled when its group is in the set: piguo passes with only huangguo and
        // duanju enabled. A name with no group never passes, even when that name itself is in the
        // set.
        assertTrue(ContentSourceRegistry.isSourceEnabled("piguo", groups))
        assertFalse(ContentSourceRegistry.isSourceEnabled("hongguo", groups))
        assertFalse(ContentSourceRegistry.isSourceEnabled("other", setOf("other")))
    }

    @Test
    fun badgesAndPriorityOrder() {
        // Six refs that include an alias provider name, an rp_-prefixed id and a non-numeric
        // hongguo id.
        val refs = listOf(
            ContentSourceRef("wuwu", "b"),
            ContentSourceRef("yaguo", "z"),
            ContentSourceRef("huangdou", "rp_x"),
            ContentSourceRef("hongguo", "12"),
            ContentSourceRef("yaguo", "a"),
            ContentSourceRef("hongguo", "not-numeric"),
        )
        // Six refs yield three badge kinds, so the kinds are not one per ref.
        assertEquals(
            listOf(ContentSourceBadgeKind.APPLE, ContentSourceBadgeKind.SOYBEAN, ContentSourceBadgeKind.BERRY),
            ContentSourceRegistry.badgeKinds(refs),
        )
        // Invalid refs drop out; the rest sort by provider priority, then by id.
        assertEquals(
            listOf(
                ContentSourceRef("hongguo", "12"),
                ContentSourceRef("huangdou", "x"),
                ContentSourceRef("yaguo", "a"),
                ContentSourceRef("yaguo", "z"),
                ContentSourceRef("wuguo", "b"),
            ),
            ContentSourceRegistry.orderedProviders(refs),
        )
    }
}
