package com.github.privavel.myhotpot.core.model;

import unnamed.StringUtilsKt;
import unnamed.PatternMatcher;
import unnamed.AppIntrinsics;
import unnamed.StringConcat;

/**
 * Builds and parses ids of the form "provider:providerId" for dramas and
 * "provider:providerId:chapterKey" for chapters. The provider part is always canonical.
 */
public final class StableIds {
    public static final int $stable = 0;
    public static final StableIds INSTANCE = new StableIds();
    /**
     * Matches 1 to 32 ASCII digits and nothing else. Callers trim before matching.
     */
    private static final PatternMatcher numericId = new PatternMatcher("^[0-9]{1,32}$");

    private StableIds() {
    }

    public final ContentChapterRef chapterRef(String value) {
        int firstColon = StringUtilsKt.indexOf(value, ':', 0, false, 6);
        int lastColon = StringUtilsKt.lastIndexOf(value, ':', 0, 6);
        // Requires a non-empty provider, two distinct colons and a non-empty chapter key. For
        // example, "hongguo:123:45" gives firstColon 7 and lastColon 11. The middle part may
        // itself contain colons.
        if (firstColon <= 0 || lastColon <= firstColon || lastColon == value.length() - 1) {
            return null;
        }
        ContentSourceRegistry contentSourceRegistry = ContentSourceRegistry.INSTANCE;
        String canonicalProvider = contentSourceRegistry.canonicalProvider(value.substring(0, firstColon));
        int i = firstColon + 1;
        int i2 = lastColon + 1;
        String providerDramaId = providerDramaIdValue(canonicalProvider, value.substring(i, lastColon));
        // The chapter is accepted only if normalising the middle part gives back exactly
        // "provider:middle". A drama part that normalisation would change, such as one with
        // surrounding spaces or a huangdou "rp_" prefix, yields null.
        if (AppIntrinsics.areEqual(providerDramaId == null ? null : providerDramaId, canonicalProvider + ":" + value.substring(i, lastColon)) && contentSourceRegistry.isValidChapterKey(value.substring(i2))) {
            return new ContentChapterRef(canonicalProvider, value.substring(i, lastColon), value.substring(i2));
        }
        return null;
    }

    public final String hongguoChapterIdValue(String seriesId, String chapterId) {
        String string = StringUtilsKt.trim(seriesId).toString();
        String string2 = StringUtilsKt.trim(chapterId).toString();
        // Both parts are trimmed and must each be 1 to 32 digits. Otherwise the result is null.
        if (!isNumericProviderId(string) || !isNumericProviderId(string2)) {
            return null;
        }
        return ChapterId.constructor_impl("hongguo:" + string + ":" + string2);
    }

    public final String hongguoDramaIdValue(String id) {
        String numericProviderId = StringConcat.checkedTrim(id, id);
        if (!isNumericProviderId(numericProviderId)) {
            numericProviderId = null;
        }
        if (numericProviderId == null) {
            return null;
        }
        return DramaId.constructor_impl("hongguo:" + numericProviderId);
    }

    public final boolean isCanonicalDramaId(String id) {
        return providerDramaRef(id) != null;
    }

    public static boolean isNumericProviderId(String value) {
        return numericId.matches(StringUtilsKt.trim(value).toString());
    }

    public final String providerChapterIdValue(String provider, String providerDramaId, String rawChapterKey) {
        String dramaId = providerDramaIdValue(provider, providerDramaId);
        if (dramaId == null) {
            return null;
        }
        String string = StringUtilsKt.trim(rawChapterKey).toString();
        if (!ContentSourceRegistry.INSTANCE.isValidChapterKey(string)) {
            string = null;
        }
        if (string == null) {
            return null;
        }
        return ChapterId.constructor_impl(dramaId + ":" + string);
    }

    public final String providerDramaIdValue(String provider, String providerDramaId) {
        ContentSourceRegistry contentSourceRegistry = ContentSourceRegistry.INSTANCE;
        String canonicalProvider = contentSourceRegistry.canonicalProvider(provider);
        String string = StringUtilsKt.trim(providerDramaId).toString();
        if (AppIntrinsics.areEqual(canonicalProvider, "huangdou")) {
            // Huangdou ids may carry an "rp_" prefix. Stripping it makes both forms produce the
            // same drama id.
            string = StringUtilsKt.removePrefix(string, "rp_");
        }
        if (!contentSourceRegistry.isValidProviderId(canonicalProvider, string)) {
            string = null;
        }
        if (string == null) {
            return null;
        }
        return DramaId.constructor_impl(canonicalProvider + ":" + string);
    }

    public final ContentSourceRef providerDramaRef(String id) {
        int firstColon = StringUtilsKt.indexOf(id, ':', 0, false, 6);
        // Rejects an empty provider or an empty remainder. Everything after the first colon is
        // taken as the provider id.
        if (firstColon <= 0 || firstColon == id.length() - 1) {
            return null;
        }
        ContentSourceRegistry contentSourceRegistry = ContentSourceRegistry.INSTANCE;
        // normalizeRef may still reject the pair, so the result can be null.
        return contentSourceRegistry.normalizeRef(new ContentSourceRef(contentSourceRegistry.canonicalProvider(id.substring(0, firstColon)), id.substring(firstColon + 1)));
    }

    public final String providerSource(String id) {
        ContentSourceRef ref = providerDramaRef(id);
        if (ref == null) {
            return null;
        }
        return ref.getProvider();
    }

    public final String providerSourceId(String id) {
        ContentSourceRef ref = providerDramaRef(id);
        if (ref == null) {
            return null;
        }
        return ref.getProviderId();
    }

    /**
     * The series id is the provider-side part of the drama id.
     */
    public final String seriesId(String dramaId) {
        return providerSourceId(dramaId);
    }

    /**
     * The video id is the chapter key of a valid chapter id.
     */
    public final String videoId(String chapterId) {
        ContentChapterRef ref = chapterRef(chapterId);
        if (ref == null) {
            return null;
        }
        return ref.getChapterKey();
    }

    // Kotlin callers use the source form: value-class ids in and out.
    public static ContentChapterRef chapterRef(ChapterId id) {
        return INSTANCE.chapterRef(id.getValue());
    }

    public static ChapterId hongguoChapterId(String seriesId, String chapterId) {
        String id = INSTANCE.hongguoChapterIdValue(seriesId, chapterId);
        return id == null ? null : ChapterId.box_impl(id);
    }

    public static DramaId hongguoDramaId(String id) {
        String dramaId = INSTANCE.hongguoDramaIdValue(id);
        return dramaId == null ? null : DramaId.box_impl(dramaId);
    }

    public static boolean isCanonicalDramaId(DramaId id) {
        return INSTANCE.isCanonicalDramaId(id.getValue());
    }

    public static ChapterId providerChapterId(String provider, String providerDramaId, String rawChapterKey) {
        String id = INSTANCE.providerChapterIdValue(provider, providerDramaId, rawChapterKey);
        return id == null ? null : ChapterId.box_impl(id);
    }

    public static DramaId providerDramaId(String provider, String providerDramaId) {
        String id = INSTANCE.providerDramaIdValue(provider, providerDramaId);
        return id == null ? null : DramaId.box_impl(id);
    }

    public static ContentSourceRef providerDramaRef(DramaId id) {
        return INSTANCE.providerDramaRef(id.getValue());
    }

    public static String providerSourceId(DramaId id) {
        return INSTANCE.providerSourceId(id.getValue());
    }

    public static String seriesId(DramaId dramaId) {
        return INSTANCE.seriesId(dramaId.getValue());
    }
}
