/*
 * Builds and parses the stable text ids for dramas and chapters, shaped provider:providerId and
 * provider:providerId:chapterKey. The *Value methods work on raw strings and return null when any
 * part is invalid. The static methods at the end box or unbox the DramaId and ChapterId value
 * classes around the singleton INSTANCE. Apart from the hongguo helpers, which hard-code their
 * provider, provider names go through ContentSourceRegistry.canonicalProvider and ids and keys
 * through its validators.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class StableIds {
    public static final int $stable = 0;
    public static final StableIds INSTANCE = new StableIds();
    /**
     * Allows 1 to 32 ASCII digits only: no sign, no spaces, no empty string.
     */
    private static final Regex numericId = new Regex("^[0-9]{1,32}$");

    private StableIds() {
    }

    /**
     * Splits at the first and last colons, so the drama part may itself contain colons. For
     * example, "hongguo:123:456" gives provider "hongguo", drama "123" and key "456". A missing or
     * leading first colon, a single colon, or a trailing colon gives null.
     */
    public final ContentChapterRef chapterRef(String value) {
        int firstColon = StringsKt.indexOf(value, ':', 0, false);
        int lastColon = StringsKt.lastIndexOf(value, ':', StringsKt.getLastIndex(value), false);
        if (firstColon <= 0 || lastColon <= firstColon || lastColon == value.length() - 1) {
            return null;
        }
        String canonicalProvider = ContentSourceRegistry.canonicalProvider(value.substring(0, firstColon));
        int dramaStart = firstColon + 1;
        int keyStart = lastColon + 1;
        String providerDramaId = providerDramaIdValue(canonicalProvider, value.substring(dramaStart, lastColon));
        // The drama part passes only if providerDramaIdValue gives back exactly the canonical
        // provider, a colon and that part, so text it would trim or strip is refused rather than
        // silently changed.
        if (Intrinsics.areEqual(providerDramaId, canonicalProvider + ":" + value.substring(dramaStart, lastColon)) && ContentSourceRegistry.INSTANCE.isValidChapterKey(value.substring(keyStart))) {
            return new ContentChapterRef(canonicalProvider, value.substring(dramaStart, lastColon), value.substring(keyStart));
        }
        return null;
    }

    /**
     * Both parts are trimmed and must be numeric; for example, (" 42 ", "7") builds from
     * "hongguo:42:7", while ("42", "") gives null.
     */
    public final String hongguoChapterIdValue(String seriesId, String chapterId) {
        String trimmedSeriesId = StringsKt.trim(seriesId).toString();
        String trimmedChapterId = StringsKt.trim(chapterId).toString();
        if (!isNumericProviderId(trimmedSeriesId) || !isNumericProviderId(trimmedChapterId)) {
            return null;
        }
        return ChapterId.constructor_impl("hongguo:" + trimmedSeriesId + ":" + trimmedChapterId);
    }

    /**
     * Uses the literal provider "hongguo" and the numeric check only, not canonicalProvider or the
     * registry's id validator.
     */
    public final String hongguoDramaIdValue(String id) {
        String numericProviderId = StringsKt.trim(id).toString();
        if (!isNumericProviderId(numericProviderId)) {
            numericProviderId = null;
        }
        if (numericProviderId == null) {
            return null;
        }
        return DramaId.constructor_impl("hongguo:" + numericProviderId);
    }

    public final boolean isCanonicalDramaId(String id) {
        // True when there is a non-empty provider before the first colon, some text after it, and
        // normalizeRef returns a ref for the pair.
        return providerDramaRef(id) != null;
    }

    /**
     * Trims before matching, so " 12 " counts as numeric.
     */
    public static boolean isNumericProviderId(String value) {
        return numericId.matches(StringsKt.trim(value).toString());
    }

    /**
     * The drama part is validated first, then the trimmed key; the id is the drama id text, a
     * colon and the key.
     */
    public final String providerChapterIdValue(String provider, String providerDramaId, String rawChapterKey) {
        String dramaId = providerDramaIdValue(provider, providerDramaId);
        if (dramaId == null) {
            return null;
        }
        String chapterKey = StringsKt.trim(rawChapterKey).toString();
        if (!ContentSourceRegistry.INSTANCE.isValidChapterKey(chapterKey)) {
            chapterKey = null;
        }
        if (chapterKey == null) {
            return null;
        }
        return ChapterId.constructor_impl(dramaId + ":" + chapterKey);
    }

    public final String providerDramaIdValue(String provider, String providerDramaId) {
        String canonicalProvider = ContentSourceRegistry.canonicalProvider(provider);
        String providerId = StringsKt.trim(providerDramaId).toString();
        // For huangdou, one leading rp_ is removed after trimming, so " rp_99" and "99" lead to
        // the same id.
        if (Intrinsics.areEqual(canonicalProvider, "huangdou")) {
            providerId = StringsKt.removePrefix(providerId, "rp_");
        }
        // Runs after the prefix strip, so the validator sees the stripped id.
        if (!ContentSourceRegistry.isValidProviderId(canonicalProvider, providerId)) {
            providerId = null;
        }
        if (providerId == null) {
            return null;
        }
        return DramaId.constructor_impl(canonicalProvider + ":" + providerId);
    }

    public final ContentSourceRef providerDramaRef(String id) {
        int firstColon = StringsKt.indexOf(id, ':', 0, false);
        // Splits only at the first colon, so for "a:b:c" the provider id is "b:c", and
        // normalizeRef decides whether to accept it.
        if (firstColon <= 0 || firstColon == id.length() - 1) {
            return null;
        }
        return ContentSourceRegistry.normalizeRef(new ContentSourceRef(ContentSourceRegistry.canonicalProvider(id.substring(0, firstColon)), id.substring(firstColon + 1)));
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

    public final String seriesId(String dramaId) {
        // Same result as providerSourceId.
        return providerSourceId(dramaId);
    }

    public final String videoId(String chapterId) {
        // Yields the text after the last colon, but only when chapterRef accepts the whole id.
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
        // An invalid input stays null and is not boxed.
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
