/*
 * Turns raw values from a drama source into app model values: absolute and cover URLs, stable
 * drama and chapter IDs, episode numbers, release states and Chapter objects, plus URL encoding.
 * chapter combines the others: it checks the number, builds the drama ID with dramaId, derives the
 * chapter ID through StableIds and fills in a fallback label. cover runs absolute and then
 * validates the result. No state is shared between calls.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import com.github.privavel.myhotpot.core.model.Chapter;
import com.github.privavel.myhotpot.core.model.ChapterId;
import com.github.privavel.myhotpot.core.model.ContentSourceRef;
import com.github.privavel.myhotpot.core.model.DramaId;
import com.github.privavel.myhotpot.core.model.ReleaseStatus;
import com.github.privavel.myhotpot.core.model.StableIds;
import com.github.privavel.myhotpot.core.model.VideoId;

import java.net.URI;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import unnamed.TextFormats;
import unnamed.UriParser;
import unnamed.UriSchemes;
import unnamed.UrlEncoding;

public final class DuanjuMappers {
    public static final int $stable = 0;
    public static final DuanjuMappers INSTANCE = new DuanjuMappers();
    /**
     * Matches runs of ASCII digits only, since Java's \d excludes other scripts' digits unless
     * Unicode classes are switched on.
     */
    private static final Regex DIGITS = new Regex("\\d+");

    private DuanjuMappers() {}

    /** Resolves a relative URL against the base URL; protocol-relative ones get https. */
    public static String absolute(String base, String raw) {
        String value = StringsKt.trim(raw).toString();
        if (value.length() != 0) {
            if (StringsKt.startsWith(value, "//", false)) {
                return "https:".concat(value);
            }
            try {
                URI parsed = new URI(value);
                if (parsed.isAbsolute()) {
                    return value;
                }
                return new URI(base).resolve(parsed).toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** Builds a chapter, or null for a non-positive number or IDs that cannot be derived. */
    public static Chapter chapter(DuanjuSource source, String rawDramaId, int episodeNumber, String title,
            String videoRef, String pageUrl, String referer) {
        // Episode numbers of zero or below stop here, and every later null check also ends in a
        // null chapter.
        Integer number = episodeNumber;
        if (episodeNumber <= 0) {
            number = null;
        }
        if (number != null) {
            int intValue = number;
            String dramaId = dramaId(source, rawDramaId);
            if (dramaId != null) {
                StableIds ids = StableIds.INSTANCE;
                ContentSourceRef ref = ids.providerDramaRef(dramaId);
                if (ref != null) {
                    String provider = ref.getProvider();
                    if (provider != null) {
                        String chapterId = ids.providerChapterIdValue(provider,
                                StringsKt.substringAfter(dramaId, ':', dramaId), String.valueOf(intValue));
                        if (chapterId != null) {
                            String cleaned = DuanjuMappersKt.cleanText(title, 256);
                            // A title that cleans to empty text is replaced by a label built from
                            // the episode number.
                            String label = cleaned.length() == 0 ? TextFormats.format(intValue, "第", "集") : cleaned;
                            // The video ID and the sequence hint are both the episode number as
                            // text. The target URL is the trimmed video reference and may be
                            // empty.
                            String videoId = VideoId.constructor_impl(String.valueOf(intValue));
                            String targetUrl = StringsKt.trim(videoRef).toString();
                            String sequenceHint = String.valueOf(intValue);
                            String page;
                            // A blank page URL or referer becomes null rather than "".
                            if (pageUrl == null || (page = StringsKt.trim(pageUrl).toString()).length() <= 0) {
                                page = null;
                            }
                            String chapterReferer;
                            if (referer == null || (chapterReferer = StringsKt.trim(referer).toString()).length() <= 0) {
                                chapterReferer = null;
                            }
                            return new Chapter(ChapterId.box_impl(chapterId), DramaId.box_impl(dramaId), VideoId.box_impl(videoId),
                                    intValue, label, targetUrl, null, chapterReferer, sequenceHint, page);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Resolves a cover URL and keeps it only when it is a valid URL. */
    public static String cover(String base, String raw) {
        // A null or blank raw value gives null. Scheme-relative values get https directly, and
        // others go through absolute. The resolved URL is kept only if UriParser accepts it with
        // UriSchemes.DEFAULT; otherwise the result is null.
        String value;
        if (raw != null) {
            value = StringsKt.trim(raw).toString();
        } else {
            value = null;
        }
        if (value == null) {
            value = "";
        }
        if (value.length() != 0) {
            String resolved;
            if (StringsKt.startsWith(value, "//", false)) {
                resolved = "https:".concat(value);
            } else {
                resolved = absolute(base, value);
                if (resolved == null) {
                    return null;
                }
            }
            if (UriParser.INSTANCE.isValidUrl(resolved, UriSchemes.DEFAULT)) {
                return resolved;
            }
        }
        return null;
    }

    /** Returns the source's display name. */
    public final String displayName(DuanjuSource source) {
        return source.getDisplayName();
    }

    /** Builds the stable drama ID from the source ID and the trimmed raw ID. */
    public static String dramaId(DuanjuSource source, String rawId) {
        // The result can be null, and chapter checks it before building anything.
        return StableIds.INSTANCE.providerDramaIdValue(source.getId(), StringsKt.trim(rawId).toString());
    }

    /** Takes the last digit run of the code, then the code without "全集"/"集", then the ordinal, else 1. */
    public static int episodeNumber(String episodeCode, int ordinal) {
        // Runs three steps, each needing a positive int. First, the last digit run wins, so S2E15
        // gives 15. Second, the whole code with every 全集 and 集 removed and trimmed. Third,
        // ordinal. A run of 0, or one too long for an int, fails the first step. With no usable
        // value the result is 1, so it is never below 1.
        String code = episodeCode == null ? "" : episodeCode;
        Sequence<MatchResult> matches = DIGITS.findAll(code, 0);
        Iterator<MatchResult> iterator = matches.iterator();
        Integer fallback = null;
        Object last;
        if (!iterator.hasNext()) {
            last = null;
        } else {
            last = iterator.next();
            // Walks the whole sequence so that only the last match is kept.
            while (iterator.hasNext()) {
                last = iterator.next();
            }
        }
        MatchResult match = (MatchResult) last;
        if (match != null) {
            Number number = StringsKt.toIntOrNull(match.getValue());
            if (number != null) {
                if (number.intValue() <= 0) {
                    number = null;
                }
                if (number != null) {
                    return number.intValue();
                }
            }
        }
        String stripped = StringsKt.trim(StringsKt.replace(StringsKt.replace(code, "全集", "", false), "集", "", false)).toString();
        Number number = StringsKt.toIntOrNull(stripped);
        if (number != null) {
            if (number.intValue() <= 0) {
                number = null;
            }
            if (number != null) {
                return number.intValue();
            }
        }
        // Ordinals of zero or below are ignored in favour of 1.
        Integer boxedOrdinal = ordinal;
        if (ordinal > 0) {
            fallback = boxedOrdinal;
        }
        if (fallback != null) {
            return fallback;
        }
        return 1;
    }

    /** URL-encodes a path segment. */
    public static String pathSegment(String value) {
        return UrlEncoding.encodePathSegment(value);
    }

    /** URL-encodes a query component. */
    public static String queryComponent(String value) {
        return UrlEncoding.QUERY.encode(value);
    }

    /** Maps status text to a release state, falling back to the episode counts. */
    public static ReleaseStatus releaseStatus(String status, int totalEpisodes, int updateEpisodes) {
        // Status text is lowercased with Locale.ROOT but not trimmed, so " completed" misses every
        // case. Unmatched text falls back on the counts: total 40 with 40 updated gives FINISHED,
        // total 0 with 12 updated gives ONGOING, and no positive count gives UNKNOWN. A null
        // status behaves like empty text.
        String text = status == null ? "" : status;
        String key = text.toLowerCase(Locale.ROOT);
        switch (key) {
            case "completed":
            case "finished":
            case "2":
            case "完结":
            case "over":
            case "已完结":
                // The finished keywords leave the switch and reach the FINISHED return after it.
                break;
            case "serializing":
            case "ongoing":
            case "1":
            case "更新中":
            case "连载中":
                return ReleaseStatus.ONGOING;
            default:
                if (totalEpisodes > 0 && updateEpisodes >= totalEpisodes) {
                    return ReleaseStatus.FINISHED;
                }
                if (updateEpisodes > 0) {
                    return ReleaseStatus.ONGOING;
                }
                return ReleaseStatus.UNKNOWN;
        }
        return ReleaseStatus.FINISHED;
    }

    /** Sorts chapters by episode number. */
    public static List<Chapter> sortChapters(List<Chapter> chapters) {
        // Returns a new sorted list. The sort is stable, so chapters with the same number keep
        // their input order.
        return CollectionsKt.sortedWith(chapters, Comparator.comparingInt(Chapter::getNumber));
    }
}
