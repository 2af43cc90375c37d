/*
 * Holds the fixed tables of content feeds and their groupings for the library, plus the candidate
 * JSON key lists for chapter covers, images and descriptions. Three feeds are declared. The static
 * block builds the library list: an entry that bundles all three, then one entry for each single
 * feed, giving four entries in all. hongguoLibraryFeed looks up one of those entries by key.
 */
package com.github.privavel.myhotpot.data.remote.hongguo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HongguoDtosKt {
/**
 * Same value as the key of the combined first library entry built below.
 */
public static final String HONGGUO_ALL_FEED_KEY = "all";

/**
 * The order here fixes both the order inside the combined entry and the order of the single-feed
 * library entries.
 */
@org.jetbrains.annotations.NotNull()
private static final java.util.List<com.github.privavel.myhotpot.data.remote.hongguo.HongguoFeed> HONGGUO_FEEDS = CollectionsKt.listOf(new HongguoFeed[]{
        new HongguoFeed("short_play", "default", "\u771f\u4eba\u5267"),
        new HongguoFeed("comic_series", "comic_series", "\u6f2b\u5267"),
        new HongguoFeed("ai_series", "ai_series", "AI\u5267")});

@org.jetbrains.annotations.NotNull()
private static final java.util.List<com.github.privavel.myhotpot.data.remote.hongguo.HongguoLibraryFeed> HONGGUO_LIBRARY_FEEDS;
/**
 * Limit on chapter description length, in chars.
 */
static final int CHAPTER_DESCRIPTION_MAX_CHARS = 4096;
@org.jetbrains.annotations.NotNull()
static final java.lang.String[] CHAPTER_COVER_KEYS = {"video_cover", "video_cover_url", "video_cover_info", "videoCover",
        "episode_cover", "episode_cover_url", "episodeCover", "episode_cover_info", "cover", "cover_url",
        "coverUrl", "cover_info", "coverInfo", "image", "image_url", "imageUrl", "img", "pic", "picture", "poster",
        "thumb", "thumbnail"};
@org.jetbrains.annotations.NotNull()
static final java.lang.String[] IMAGE_VALUE_KEYS = {"url", "uri", "url_list", "urlList", "src", "path", "download_url",
        "downloadUrl", "cover", "cover_url", "coverUrl", "image", "image_url", "imageUrl", "img", "pic", "picture",
        "poster", "thumb", "thumbnail", "data", "value"};
@org.jetbrains.annotations.NotNull()
static final java.lang.String[] CHAPTER_DESCRIPTION_KEYS = {"video_desc", "episode_desc", "episode_description",
        "video_description", "description", "desc", "intro", "video_intro", "episode_intro", "summary", "content"};
@org.jetbrains.annotations.NotNull()
static final java.lang.String[] TEXT_VALUE_KEYS = {"text", "content", "description", "desc", "intro", "summary", "value"};

static {
    // An "all" entry covering every feed, followed by one entry per feed
    List allFeeds = CollectionsKt.listOf(new HongguoLibraryFeed("all", "\u5168\u90e8", HONGGUO_FEEDS));
    // The size hint is the list size, 3. The default of 10 only applies to non-collections.
    ArrayList singleFeeds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(HONGGUO_FEEDS, 10));
    for (HongguoFeed feed : HONGGUO_FEEDS) {
        singleFeeds.add(new HongguoLibraryFeed(feed.getKey(), feed.getDisplayName(), CollectionsKt.listOf(feed)));
    }
    // The combined entry comes first, so a walk over this list meets it before the single feeds.
    HONGGUO_LIBRARY_FEEDS = CollectionsKt.plus(allFeeds, singleFeeds);
}

@org.jetbrains.annotations.NotNull()
public static final java.util.List<com.github.privavel.myhotpot.data.remote.hongguo.HongguoFeed> getHONGGUO_FEEDS() {
    return HONGGUO_FEEDS;
}

@org.jetbrains.annotations.NotNull()
public static final java.util.List<com.github.privavel.myhotpot.data.remote.hongguo.HongguoLibraryFeed> getHONGGUO_LIBRARY_FEEDS() {
    return HONGGUO_LIBRARY_FEEDS;
}

@org.jetbrains.annotations.Nullable()
public static final com.github.privavel.myhotpot.data.remote.hongguo.HongguoLibraryFeed hongguoLibraryFeed(@org.jetbrains.annotations.NotNull()
java.lang.String key) {
    // A linear scan returning the first entry whose key matches exactly. An unknown key gives
    // null.
    Iterator<HongguoLibraryFeed> iterator = HONGGUO_LIBRARY_FEEDS.iterator();
    while (iterator.hasNext()) {
        HongguoLibraryFeed feed = iterator.next();
        if (Intrinsics.areEqual(feed.getKey(), key)) {
            return feed;
        }
    }
    return null;
}
}
