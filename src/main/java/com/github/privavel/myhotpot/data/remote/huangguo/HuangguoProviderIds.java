/*
 * Checks provider ids against regexes. A video id is "series/" or "video/" followed by 1 to 100
 * letters, digits, underscores or hyphens. An AI id is that bare token with no prefix.
 */
package com.github.privavel.myhotpot.data.remote.huangguo;

import java.util.regex.Pattern;

final class HuangguoProviderIds {
    public static final HuangguoProviderIds INSTANCE = new HuangguoProviderIds();

    private HuangguoProviderIds() {
    }

    public static boolean isVideo(String providerId) {
        return Pattern.compile("^(?:series|video)/[A-Za-z0-9_-]{1,100}$").matcher(providerId).matches();
    }

    public static boolean isAi(String providerId) {
        // Null is matched as the empty string, which fails because the token needs at least one
        // character.
        return Pattern.compile("^[A-Za-z0-9_-]{1,100}$").matcher(providerId == null ? "" : providerId).matches();
    }
}
