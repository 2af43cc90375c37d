/*
 * Normalizes provider names, hosts and aliases to canonical provider ids, then derives source
 * groups, badges, id validity and sort order from those ids. Almost every method first passes its
 * input through canonicalProvider, so a host, an alias or a differently cased id all reach the
 * same constant. Input that matches nothing comes back trimmed, with its case kept, and every
 * later check then rejects it. Providers map into four source groups: HUANGGUO holds both
 * HUANGGUO_AI and HUANGGUO_VIDEO, and DUANJU holds the ten providers in duanjuProviders. All state
 * is read-only static collections shared through the INSTANCE singleton, so calls need no
 * particular order.
 */
package com.github.privavel.myhotpot.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ContentSourceRegistry {
    @NotNull
    public static final ContentSourceRegistry INSTANCE = new ContentSourceRegistry();
    public static final int $stable = 0;
    public static final java.lang.String HONGGUO = "hongguo";
    public static final java.lang.String HUANGGUO_AI = "huangguoai";
    public static final java.lang.String HUANGGUO_VIDEO = "huangguo-video";
    public static final java.lang.String HUANGDOU = "huangdou";
    public static final java.lang.String DUANJU = "duanju";
    /**
     * HUANGGUO names a source group, not a provider; canonicalProvider reads it as HUANGGUO_AI.
     */
    public static final java.lang.String HUANGGUO = "huangguo";
    @NotNull
    public static final java.lang.String YAGUO = "yaguo";
    @NotNull
    public static final java.lang.String MAOGUO = "maoguo";
    @NotNull
    public static final java.lang.String FANGUO = "fanguo";
    @NotNull
    public static final java.lang.String GUANGUO = "guanguo";
    @NotNull
    public static final java.lang.String HEGUO = "heguo";
    @NotNull
    public static final java.lang.String XINGGUO = "xingguo";
    @NotNull
    public static final java.lang.String HUAGUO = "huaguo";
    @NotNull
    public static final java.lang.String NIUGUO = "niuguo";
    @NotNull
    public static final java.lang.String PIGUO = "piguo";
    @NotNull
    public static final java.lang.String WUGUO = "wuguo";
    /**
     * The order of the ten duanju ids here matches their priority values 4 through 13, and
     * membership in this list is what places a provider in the DUANJU group and gives it the BERRY
     * badge.
     */
    private static final java.util.List<java.lang.String> duanjuProviders = CollectionsKt.listOf(new String[]{YAGUO,
            MAOGUO, FANGUO, GUANGUO, HEGUO, XINGGUO, HUAGUO, NIUGUO, PIGUO, WUGUO});
    // Hosts and names of the duanju providers, mapped to their provider ids.
    private static final java.util.Map<java.lang.String, java.lang.String> duanjuHostAliases = MapsKt.mapOf(
            new Pair[]{
                    new Pair<>("app.whjzjx.cn", YAGUO),
                    new Pair<>("u.shytkjgs.com", YAGUO),
                    new Pair<>("xingya", YAGUO),
                    new Pair<>("\u661f\u82bd", YAGUO),
                    new Pair<>("api-store.qmplaylet.com", MAOGUO),
                    new Pair<>("api-read.qmplaylet.com", MAOGUO),
                    new Pair<>("qimao", MAOGUO),
                    new Pair<>("\u4e03\u732b", MAOGUO),
                    new Pair<>("xifan-api-cn.youlishipin.com", FANGUO),
                    new Pair<>("xifan", FANGUO),
                    new Pair<>("\u897f\u996d", FANGUO),
                    new Pair<>("api.drama.9ddm.com", GUANGUO),
                    new Pair<>("weiguan", GUANGUO),
                    new Pair<>("\u56f4\u89c2", GUANGUO),
                    new Pair<>("www.kuaikaw.cn", HEGUO),
                    new Pair<>("kuaikaw.cn", HEGUO),
                    new Pair<>("hema", HEGUO),
                    new Pair<>("\u6cb3\u9a6c", HEGUO),
                    new Pair<>("read.api.duodutek.com", XINGGUO),
                    new Pair<>("xingxing", XINGGUO),
                    new Pair<>("\u661f\u661f", XINGGUO),
                    new Pair<>("www.zywest263.com", HUAGUO),
                    new Pair<>("zywest263.com", HUAGUO),
                    new Pair<>("huasheng", HUAGUO),
                    new Pair<>("\u82b1\u751f", HUAGUO),
                    new Pair<>("ccc.chaojichaojichanga.com", NIUGUO),
                    new Pair<>("niuniu", NIUGUO),
                    new Pair<>("\u725b\u725b", NIUGUO),
                    new Pair<>("ptt.red", PIGUO),
                    new Pair<>("www.ptt.red", PIGUO),
                    new Pair<>("www.duanju55.com", WUGUO),
                    new Pair<>("duanju55.com", WUGUO),
                    new Pair<>("wuwu", WUGUO),
                    new Pair<>("\u4e94\u4e94", WUGUO)
            });
    /**
     * Holds only the four non-duanju providers, and knownProviders returns it as is.
     */
    @NotNull
    private static final java.util.List<java.lang.String> badgeOrder = CollectionsKt.listOf(new String[]{HONGGUO,
            HUANGGUO_AI, HUANGGUO_VIDEO, HUANGDOU});
    /**
     * Group ids a user can switch on or off; HUANGGUO here covers both huangguo providers.
     */
    @NotNull
    private static final java.util.List<java.lang.String> selectableSourceGroups = CollectionsKt.listOf(
            new String[]{HONGGUO, HUANGGUO, HUANGDOU, DUANJU});
    /**
     * Only HONGGUO is enabled by default; the field is public and is also returned by
     * getDefaultEnabledSourceGroups.
     */
    @NotNull
    public static final java.util.Set<java.lang.String> defaultEnabledSourceGroups = SetsKt.setOf(HONGGUO);
    
    private ContentSourceRegistry() {
        super();
    }
    
    @NotNull
    public final java.util.List<java.lang.String> getDuanjuProviders() {
        return duanjuProviders;
    }
    
    @NotNull
    public final java.util.List<java.lang.String> getSelectableSourceGroups() {
        return selectableSourceGroups;
    }
    
    @NotNull
    public final java.util.Set<java.lang.String> getDefaultEnabledSourceGroups() {
        return defaultEnabledSourceGroups;
    }
    
    @NotNull
    public static java.lang.String canonicalProvider(@NotNull
    java.lang.String provider) {
        String trimmed = StringsKt.trim(provider).toString();
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        switch (trimmed.toLowerCase(locale)) {
            case HONGGUO:
            case "hongguoduanju.com":
            case "www.hongguoduanju.com":
                return HONGGUO;
            case HUANGGUO_AI:
            case HUANGGUO:
            case "huangguoai.com":
                return HUANGGUO_AI;
            case HUANGGUO_VIDEO:
            case "huangguo.video":
            case "cdn.huangguo.video":
                return HUANGGUO_VIDEO;
            case HUANGDOU:
            case "tideember.cc":
            case "xqjurgek.top":
                return HUANGDOU;
            default:
                break;
        }
        // Alias lookup is case-insensitive, so "QiMao " gives MAOGUO; so is a duanju provider id,
        // so "Yaguo" gives YAGUO.
        String key = StringsKt.trim(provider).toString().toLowerCase(locale);
        String alias = duanjuProviders.contains(key) ? key : duanjuHostAliases.get(key);
        return alias == null ? StringsKt.trim(provider).toString() : alias;
    }
    
    /**
     * True only when the canonical id is one of the ten duanju ids; "qimao" becomes MAOGUO and
     * gives true, while "hongguo" gives false.
     */
    public final boolean isDuanjuProvider(@NotNull
    java.lang.String provider) {
        return duanjuProviders.contains(canonicalProvider(provider));
    }
    
    /**
     * Returns only the four main providers; duanju providers are not included.
     */
    @NotNull
    public final java.util.List<java.lang.String> knownProviders() {
        return badgeOrder;
    }
    
    /**
     * The rank comes from the canonical id: 0 to 3 for the main providers in badgeOrder order, and
     * 4 to 13 for duanju providers in duanjuProviders order. Anything else gets Integer.MAX_VALUE,
     * so it sorts after every known provider. orderedProviders sorts by this rank.
     */
    public final int priority(@NotNull
    java.lang.String provider) {
        switch (canonicalProvider(provider)) {
            case HONGGUO:
                return 0;
            case HUANGGUO_AI:
                return 1;
            case HUANGGUO_VIDEO:
                return 2;
            case HUANGDOU:
                return 3;
            case YAGUO:
                return 4;
            case MAOGUO:
                return 5;
            case FANGUO:
                return 6;
            case GUANGUO:
                return 7;
            case HEGUO:
                return 8;
            case XINGGUO:
                return 9;
            case HUAGUO:
                return 10;
            case NIUGUO:
                return 11;
            case PIGUO:
                return 12;
            case WUGUO:
                return 13;
            default:
                break;
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Both huangguo providers share HUANGGUO, and every duanju provider yields DUANJU. Unknown
     * input yields null, which isSourceEnabled treats as disabled.
     */
    @Nullable
    public static java.lang.String sourceGroup(@NotNull
    java.lang.String provider) {
        String canonical = canonicalProvider(provider);
        if (Intrinsics.areEqual(canonical, HONGGUO)) {
            return HONGGUO;
        }
        if (Intrinsics.areEqual(canonical, HUANGGUO_AI) || Intrinsics.areEqual(canonical, HUANGGUO_VIDEO)) {
            return HUANGGUO;
        }
        if (Intrinsics.areEqual(canonical, HUANGDOU)) {
            return HUANGDOU;
        }
        if (duanjuProviders.contains(canonical)) {
            return DUANJU;
        }
        return null;
    }
    
    /**
     * Unlike sourceGroup, this also accepts group names, and it matches the lowercased input
     * directly without calling canonicalProvider. So "duanju", "qimao" and "maoguo" all give
     * DUANJU, "HuangGuo" gives HUANGGUO, and anything unmatched gives null.
     */
    @Nullable
    public final java.lang.String canonicalSourceGroup(@NotNull
    java.lang.String provider) {
        String trimmed = StringsKt.trim(provider).toString();
        Locale locale = Locale.ROOT;
        String normalized = trimmed.toLowerCase(locale);
        if (normalized.equals(HONGGUO) || normalized.equals("hongguoduanju.com")
                || normalized.equals("www.hongguoduanju.com")) {
            return HONGGUO;
        }
        if (normalized.equals(HUANGGUO) || normalized.equals(HUANGGUO_AI) || normalized.equals(HUANGGUO_VIDEO)
                || normalized.equals("huangguoai.com") || normalized.equals("huangguo.video")) {
            return HUANGGUO;
        }
        if (normalized.equals(HUANGDOU) || normalized.equals("tideember.cc") || normalized.equals("xqjurgek.top")) {
            return HUANGDOU;
        }
        // Alias keys are compared with the lowercased input, so a key only matches if it is stored
        // in lowercase.
        if (duanjuProviders.contains(normalized) || duanjuHostAliases.keySet().contains(normalized)
                || normalized.equals(DUANJU)) {
            return DUANJU;
        }
        return null;
    }
    
    /**
     * Maps each name to a canonical group id, drops names that are not recognized and removes
     * duplicates. For example, ["HongGuo", "qimao", "bogus", "duanju"] gives {hongguo, duanju}.
     */
    @NotNull
    public final java.util.Set<java.lang.String> normalizeEnabledSourceGroups(@NotNull
    java.lang.Iterable<java.lang.String> groups) {
        Collection<String> canonicalGroups = new ArrayList<>();
        for (String group : groups) {
            String canonical = canonicalSourceGroup(group);
            if (canonical != null) {
                canonicalGroups.add(canonical);
            }
        }
        // Kotlin's toSet keeps the order in which each group was first seen.
        return CollectionsKt.toSet(canonicalGroups);
    }
    
    /**
     * Compares with exact equality, so enabledGroups must hold canonical group ids, such as those
     * from normalizeEnabledSourceGroups. A provider with no group is never enabled.
     */
    public static boolean isSourceEnabled(@NotNull
    java.lang.String provider, @NotNull
    java.util.Set<java.lang.String> enabledGroups) {
        String group = sourceGroup(provider);
        return group != null && enabledGroups.contains(group);
    }
    
    /**
     * Takes one badge per ref, skips refs whose provider has no badge, removes duplicate kinds and
     * sorts by badgeRank. Refs for maoguo, hongguo and qimao give BERRY, APPLE and BERRY, which
     * become [APPLE, BERRY].
     */
    @NotNull
    public static java.util.List<com.github.privavel.myhotpot.core.model.ContentSourceBadgeKind> badgeKinds(@NotNull
    java.lang.Iterable<ContentSourceRef> refs) {
        ArrayList<ContentSourceBadgeKind> kinds = new ArrayList<>();
        for (ContentSourceRef ref : refs) {
            ContentSourceBadgeKind kind = INSTANCE.badgeKind(ref.getProvider());
            if (kind != null) {
                kinds.add(kind);
            }
        }
        return CollectionsKt.sortedWith(CollectionsKt.distinct(kinds),
                (first, second) -> Integer.valueOf(badgeRank(first))
                        .compareTo(badgeRank(second)));
    }
    
    // Display order of the badges.
    private static int badgeRank(ContentSourceBadgeKind kind) {
        // A kind with no case here throws NoWhenBranchMatchedException, so each new
        // ContentSourceBadgeKind constant needs a rank.
        switch (kind) {
            case APPLE:
                return 0;
            case MANGO:
                return 1;
            case SOYBEAN:
                return 2;
            case BERRY:
                return 3;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
    
    /**
     * Follows the same grouping as sourceGroup: HONGGUO gives APPLE, the huangguo providers give
     * MANGO, HUANGDOU gives SOYBEAN, duanju providers give BERRY, and anything else gives null.
     */
    @Nullable
    public final com.github.privavel.myhotpot.core.model.ContentSourceBadgeKind badgeKind(@NotNull
    java.lang.String provider) {
        String canonical = canonicalProvider(provider);
        if (Intrinsics.areEqual(canonical, HONGGUO)) {
            return ContentSourceBadgeKind.APPLE;
        }
        if (Intrinsics.areEqual(canonical, HUANGGUO_AI) || Intrinsics.areEqual(canonical, HUANGGUO_VIDEO)) {
            return ContentSourceBadgeKind.MANGO;
        }
        if (Intrinsics.areEqual(canonical, HUANGDOU)) {
            return ContentSourceBadgeKind.SOYBEAN;
        }
        if (duanjuProviders.contains(canonical)) {
            return ContentSourceBadgeKind.BERRY;
        }
        return null;
    }
    
    /**
     * The checks run in order: the trimmed id must be 1 to 100 characters with no ISO control
     * characters and no colon, and it must then match the pattern for its canonical provider.
     * Unknown providers always fail. For example, hongguo accepts "12345" but not "12a",
     * huangguo-video needs a form such as "video/ab_1", and fanguo also accepts "abc#1.2".
     */
    public static boolean isValidProviderId(@NotNull
    java.lang.String provider, @NotNull
    java.lang.String providerId) {
        String id = StringsKt.trim(providerId).toString();
        if (id.length() == 0 || id.length() > 100) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            if (Character.isISOControl(id.charAt(i))) {
                return false;
            }
        }
        if (StringsKt.contains(id, ':', false)) {
            return false;
        }
        String canonical = canonicalProvider(provider);
        if (Intrinsics.areEqual(canonical, HONGGUO)) {
            return Pattern.compile("^[0-9]{1,32}$").matcher(id).matches();
        }
        if (Intrinsics.areEqual(canonical, HUANGGUO_AI) || Intrinsics.areEqual(canonical, HUANGDOU)) {
            return Pattern.compile("^[A-Za-z0-9_-]{1,100}$").matcher(id).matches();
        }
        if (Intrinsics.areEqual(canonical, HUANGGUO_VIDEO)) {
            return Pattern.compile("^(?:series|video)/[A-Za-z0-9_-]{1,100}$").matcher(id).matches();
        }
        // This test must come before the general duanju test, because FANGUO is also in
        // duanjuProviders and the general pattern would reject the "#" suffix.
        if (Intrinsics.areEqual(canonical, FANGUO)) {
            return Pattern.compile("^[A-Za-z0-9_-]{1,64}(#[A-Za-z0-9_.-]{1,32})?$").matcher(id).matches();
        }
        if (duanjuProviders.contains(canonical)) {
            return Pattern.compile("^[A-Za-z0-9_-]{1,100}$").matcher(id).matches();
        }
        return false;
    }
    
    /**
     * Applies the same general checks as isValidProviderId, with no provider pattern, so "ep 3"
     * passes while "ep:3" and "   " fail.
     */
    public final boolean isValidChapterKey(@NotNull
    java.lang.String chapterKey) {
        String key = StringsKt.trim(chapterKey).toString();
        if (key.length() > 0 && key.length() <= 100) {
            for (int i = 0; i < key.length(); i++) {
                if (Character.isISOControl(key.charAt(i))) {
                    return false;
                }
            }
            return !StringsKt.contains(key, ':', false);
        }
        return false;
    }
    
    /**
     * Returns a ref with the canonical provider and the trimmed id, or null when the id fails
     * validation. For HUANGDOU a leading "rp_" is removed first, so ("tideember.cc", " rp_ab12 ")
     * becomes ("huangdou", "ab12").
     */
    @Nullable
    public static ContentSourceRef normalizeRef(@NotNull
    ContentSourceRef ref) {
        String provider = canonicalProvider(ref.getProvider());
        String providerId = StringsKt.trim(ref.getProviderId()).toString();
        if (Intrinsics.areEqual(provider, HUANGDOU)) {
            providerId = StringsKt.removePrefix(providerId, "rp_");
        }
        // Validation runs on the id after the prefix is removed, so an id of just "rp_" becomes
        // empty and is rejected.
        if (!isValidProviderId(provider, providerId)) {
            providerId = null;
        }
        if (providerId != null) {
            return new ContentSourceRef(provider, providerId);
        }
        return null;
    }
    
    /**
     * Normalizes every ref, drops invalid ones, removes refs equal under ContentSourceRef equality
     * and sorts by priority, then by providerId. For example, (maoguo,"b"), (HongGuo,"9") and
     * (qimao,"a") give (hongguo,"9"), (maoguo,"a"), (maoguo,"b").
     */
    @NotNull
    public static java.util.List<ContentSourceRef> orderedProviders(@NotNull
    java.lang.Iterable<ContentSourceRef> refs) {
        ArrayList<ContentSourceRef> normalizedRefs = new ArrayList<>();
        for (ContentSourceRef ref : refs) {
            ContentSourceRef normalized = normalizeRef(ref);
            if (normalized != null) {
                normalizedRefs.add(normalized);
            }
        }
        Comparator<ContentSourceRef> byPriority = (first, second) -> Integer
                .valueOf(INSTANCE.priority(first.getProvider()))
                .compareTo(INSTANCE.priority(second.getProvider()));
        Comparator<ContentSourceRef> byPriorityThenId = (first, second) -> {
            int compare = byPriority.compare(first, second);
            if (compare != 0) {
                return compare;
            }
            // When priorities tie, ids are compared in natural String order, so "10" sorts before
            // "9".
            return ComparisonsKt.compareValues(first.getProviderId(), second.getProviderId());
        };
        return CollectionsKt.sortedWith(CollectionsKt.distinct(normalizedRefs), byPriorityThenId);
    }
}
