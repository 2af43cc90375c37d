package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.Locale;

import unnamed.StringPredicatesKt;
import unnamed.StringUtilsKt;

public final class DuanjuSourceKt {
    private static final String host(String url) {
        return StringUtilsKt.substringBefore(
                StringUtilsKt.substringBefore(StringUtilsKt.substringAfter(url, "://", url), '/'), ':');
    }

    /** True when the host equals the source's host or is a subdomain of it. */
    public static final boolean matchesHost(DuanjuSource source, String rawHost) {
        if (source != null) {
            // Case and trailing dots are normalised first, so "A.B.C." matches. The "." prefix
            // keeps "xb.c" from matching "b.c".
            String host = StringUtilsKt.trimEnd(StringUtilsKt.trim(rawHost).toString(), '.').toLowerCase(Locale.ROOT);
            if (host.equals(host(source.getBaseUrl()))
                    || StringPredicatesKt.endsWith(host, "." + host(source.getBaseUrl()), false)) {
                return true;
            }
        }
        return false;
    }
}
