/*
 * Holds the fixed base addresses and ranking paths, and decides which kind of service URL a string
 * is. Each is… predicate parses the string with UriParser, returns false when it does not parse,
 * checks the scheme, and then checks the host against a set from HongguoEndpoints through
 * matchesHosts. The app, fallback, web and image checks require https, while media URLs also
 * accept http. Image URLs are further limited to the default port or 443.
 */
package com.github.privavel.myhotpot.data.remote.hongguo;

import java.net.URI;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.UriParser;

public final class HongguoEndpointsKt {
public static final String HONGGUO_WEB_BASE_URL = "https://hongguoduanju.com";

public static final String HONGGUO_APP_BASE_URL = "https://api5-normal-sinfonlineb.fqnovel.com";

public static final int HONGGUO_MAX_RANKING_PAGE = 500;

public static final String HONGGUO_WEB_USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 18_7 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/26.6 Mobile/15E148 Safari/604.1";

public static final String HONGGUO_APP_USER_AGENT = "com.phoenix.read/73532 (Linux; U; Android 16; zh_CN; 25053RT47C; Build/BP2A.250605.031.A3; Cronet/TTNetVersion:04657795 2026-01-23 QuicVersion:c67e9834 2025-09-08)";

public static final String HONGGUO_PLAYBACK_FALLBACK_URL = "https://fallback.example/api/hongguo/play";

/**
 * The ranking path names accepted for this source.
 */
@org.jetbrains.annotations.NotNull()
private static final java.util.Set<java.lang.String> HONGGUO_RANKING_PATHS = SetsKt.setOf(new String[]{"hot-drama", "hot-real-drama",
        "hot-comic-drama", "hot-ai-drama"});

@org.jetbrains.annotations.NotNull()
public static final java.util.Set<java.lang.String> getHONGGUO_RANKING_PATHS() {
    return HONGGUO_RANKING_PATHS;
}

public static final boolean isHongguoAppUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    UriParser parser = UriParser.INSTANCE;
    URI uri = parser.parse(url);
    if (uri != null && Intrinsics.areEqual(uri.getScheme(), "https")) {
        HongguoEndpoints endpoints = HongguoEndpoints.INSTANCE;
        // Two tests must both pass: the parsed host must be in the app host set exactly, and
        // matchesHosts must also accept the URL.
        if (endpoints.getAppHosts().contains(uri.getHost()) && parser.matchesHosts(url, endpoints.getAppHosts())) {
            return true;
        }
    }
    return false;
}

public static final boolean isHongguoFallbackUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    UriParser parser = UriParser.INSTANCE;
    URI uri = parser.parse(url);
    // Only https on the one fallback host passes, checked both as an exact host and through
    // matchesHosts.
    return uri != null && Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getHost(), "fallback.example")
            && parser.matchesHosts(url, SetsKt.setOf("fallback.example"));
}

public static final boolean isHongguoWebUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    UriParser parser = UriParser.INSTANCE;
    URI uri = parser.parse(url);
    return uri != null && Intrinsics.areEqual(uri.getScheme(), "https") && parser.matchesHosts(url, HongguoEndpoints.INSTANCE.getWebHosts());
}

public static final boolean isHongguoMediaUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    UriParser parser = UriParser.INSTANCE;
    URI uri = parser.parse(url);
    // This check is the only one here that allows plain http. It tests against host suffixes
    // rather than full hosts.
    return uri != null && SetsKt.setOf(new String[]{"http", "https"}).contains(uri.getScheme())
            && parser.matchesHosts(url, HongguoEndpoints.INSTANCE.getMediaHostSuffixes());
}

public static final boolean isHongguoImageUrl(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    UriParser parser = UriParser.INSTANCE;
    URI uri = parser.parse(url);
    return uri != null && Intrinsics.areEqual(uri.getScheme(), "https") && (uri.getPort() == -1 || uri.getPort() == 443)
            && parser.matchesHosts(url, HongguoEndpoints.INSTANCE.getMediaHostSuffixes());
}

static final void requireNumericProviderId(java.lang.String id) {
    // Anchored, ASCII digits only, 1 to 32 of them. So "123" passes, while "", "12a" and a
    // 33-digit id throw IllegalArgumentException.
    Pattern pattern = Pattern.compile("^[0-9]{1,32}$");
    if (pattern.matcher(id).matches()) {
        return;
    }
    throw new IllegalArgumentException("\u7ea2\u679c\u89c6\u9891 ID \u65e0\u6548");
}

@org.jetbrains.annotations.Nullable()
public static final java.lang.String canonicalAuthority(@org.jetbrains.annotations.NotNull()
java.lang.String url) {
    URI uri = UriParser.INSTANCE.parse(url);
    if (uri != null) {
        // Keeps the scheme and the full authority, including any user info and port, and drops the
        // path, query and fragment.
        return uri.getScheme() + "://" + uri.getAuthority();
    }
    return null;
}
}
