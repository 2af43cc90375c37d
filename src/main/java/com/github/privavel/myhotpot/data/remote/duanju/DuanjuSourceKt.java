/*
 * Decides whether a host belongs to a DuanjuSource by comparing it with the host cut out of the
 * source's base URL by plain string splitting.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class DuanjuSourceKt {
    private static final String host(String url) {
        String afterScheme = StringsKt.substringAfter(url, "://", url);
        String hostAndPort = StringsKt.substringBefore(afterScheme, '/', afterScheme);
        return StringsKt.substringBefore(hostAndPort, ':', hostAndPort);
    }

    /** True when the host equals the source's host or is a subdomain of it. */
    public static final boolean matchesHost(DuanjuSource source, String rawHost) {
        if (source != null) {
            // The given host is trimmed, stripped of trailing dots and lowercased, while the base
            // host is used as written. The leading dot keeps look-alikes out: cdn.example.com
            // matches example.com, but badexample.com does not. A null source gives false.
            String host = StringsKt.trimEnd(StringsKt.trim(rawHost).toString(), '.').toLowerCase(Locale.ROOT);
            if (host.equals(host(source.getBaseUrl()))
                    || StringsKt.endsWith(host, "." + host(source.getBaseUrl()), false)) {
                return true;
            }
        }
        return false;
    }
}
