/*
 * Declares every content feed the app can browse and filters that list by the user's enabled
 * source groups. Catalog feeds come from three places: the hongguo feed list, a hand-written list
 * of huangguoai, huangguo-video and huangdou feeds, and one feed per duanju source. Key lookup,
 * library selection and pruning a drama's feed keys all read the catalog list. A smaller
 * recommendation list is filtered on its own. Whether a provider is enabled is decided by
 * ContentSourceRegistry.isSourceEnabled.
 */
package com.github.privavel.myhotpot.data.remote

import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuSource
import com.github.privavel.myhotpot.data.remote.hongguo.HONGGUO_FEEDS
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoFeed

// One catalog feed per duanju source, keyed as "duanju:<source id>".
private val DUANJU_CATALOG_FEEDS: List<ContentFeedSpec> =
    DuanjuSource.entries.map {
        // The upstream key here is the source's default category, so the feed key and the upstream
        // key differ.
        ContentFeedSpec(
            key = "duanju:${it.id}",
            provider = it.id,
            displayName = it.displayName,
            upstreamKey = it.defaultCategory,
        )
    }

/**
 * Hongguo feeds use their own key as both feed key and upstream key. The fixed entries pass key,
 * provider, display name and upstream key by position. The upstream key is not always the key's
 * suffix: ranks-hot maps to ranks/hot.
 */
private val CATALOG_FEEDS: List<ContentFeedSpec> =
    HONGGUO_FEEDS.map {
        ContentFeedSpec(key = it.key, provider = "hongguo", displayName = it.displayName, upstreamKey = it.key)
    } + listOf(
        ContentFeedSpec("huangguoai:home", "huangguoai", "精选内容", "home"),
        ContentFeedSpec("huangguoai:recommend", "huangguoai", "精选推荐", "recommend"),
        ContentFeedSpec("huangguoai:newest", "huangguoai", "最近上新", "newest"),
        ContentFeedSpec("huangguoai:ai-duanju", "huangguoai", "短剧", "ai-duanju"),
        ContentFeedSpec("huangguoai:ai-manju", "huangguoai", "漫剧", "ai-manju"),
        ContentFeedSpec("huangguoai:ai-huanlian", "huangguoai", "换脸", "ai-huanlian"),
        ContentFeedSpec("huangguoai:ai-mogai", "huangguoai", "魔改", "ai-mogai"),
        ContentFeedSpec("huangguoai:ranks-hot", "huangguoai", "排行榜", "ranks/hot"),
        ContentFeedSpec("huangguo-video:all", "huangguo-video", "全部内容", "all"),
        ContentFeedSpec("huangguo-video:category-1", "huangguo-video", "分类 1", "category-1"),
        ContentFeedSpec("huangguo-video:category-2", "huangguo-video", "分类 2", "category-2"),
        ContentFeedSpec("huangguo-video:category-3", "huangguo-video", "分类 3", "category-3"),
        ContentFeedSpec("huangguo-video:category-4", "huangguo-video", "分类 4", "category-4"),
        ContentFeedSpec("huangdou:list", "huangdou", "精选内容", "list"),
    )

/**
 * The order is hongguo, then the fixed entries, then duanju. It sets the order of the keys for the
 * "all" library. If a key repeats, it also decides which spec contentFeed finds first.
 */
val CONTENT_CATALOG_FEEDS: List<ContentFeedSpec> = CATALOG_FEEDS + DUANJU_CATALOG_FEEDS

val CONTENT_RECOMMENDATION_FEEDS: List<ContentFeedSpec> =
    HONGGUO_FEEDS.map {
        ContentFeedSpec(key = it.key, provider = "hongguo", displayName = it.displayName, upstreamKey = it.key)
    } + listOf(
        ContentFeedSpec("huangguoai:home", "huangguoai", "精选内容", "home"),
        ContentFeedSpec("huangguoai:recommend", "huangguoai", "精选推荐", "recommend"),
        ContentFeedSpec("huangguo-video:all", "huangguo-video", "全部内容", "all"),
        ContentFeedSpec("huangdou:list", "huangdou", "精选内容", "list"),
    )

/**
 * Searches only the catalog list and ignores whether the provider is enabled. Returns null for an
 * unknown key.
 */
fun contentFeed(key: String): ContentFeedSpec? =
    CONTENT_CATALOG_FEEDS.firstOrNull { it.key == key }

fun contentCatalogFeeds(
    enabledSourceGroups: Set<String>,
): List<ContentFeedSpec> =
    CONTENT_CATALOG_FEEDS.filter {
        ContentSourceRegistry.isSourceEnabled(it.provider, enabledSourceGroups)
    }

fun contentLibraryFeedKeys(
    selectedLibrary: String,
    enabledSourceGroups: Set<String> = ContentSourceRegistry.defaultEnabledSourceGroups,
): List<String> {
    val enabled = contentCatalogFeeds(enabledSourceGroups)
    // "all" yields every enabled key in catalog order. Any other value yields a one-item list only
    // if it names an enabled feed. So "huangdou:list" with huangdou disabled, or a misspelt key,
    // gives an empty list.
    return when (selectedLibrary) {
        "all" -> enabled.map { it.key }
        else -> enabled.find { it.key == selectedLibrary }?.key?.let { listOf(it) }.orEmpty()
    }
}

fun contentRecommendationFeeds(
    enabledSourceGroups: Set<String>,
): List<ContentFeedSpec> =
    CONTENT_RECOMMENDATION_FEEDS.filter {
        ContentSourceRegistry.isSourceEnabled(it.provider, enabledSourceGroups)
    }

/**
 * Returns a copy with the catalog keys of disabled providers removed, collected into a set.
 */
fun Drama.filterCatalogFeedKeys(
    enabledSourceGroups: Set<String>,
): Drama =
    copy(
        catalogFeedKeys = catalogFeedKeys.filter { key ->
            // Keys of unknown feeds are kept.
            val spec = contentFeed(key) ?: return@filter true
            ContentSourceRegistry.isSourceEnabled(spec.provider, enabledSourceGroups)
        }.toSet(),
    )

/**
 * Matches on upstreamKey. Any spec whose provider is not "hongguo" gets null.
 */
fun ContentFeedSpec.hongguoFeed(): HongguoFeed? =
    HONGGUO_FEEDS.find { it.key == upstreamKey && provider == "hongguo" }
