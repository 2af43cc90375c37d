/*
 * Normalises a provider string by trimming it and lower-casing it with the root locale, so that
 * matching ignores case and surrounding spaces. A small set of known spellings maps to one of two
 * canonical names.
 */
package com.github.privavel.myhotpot.data.remote.huangguo;

import java.util.Locale;

import kotlin.text.StringsKt;

final class HuangguoProviderAliases {
    public static final HuangguoProviderAliases INSTANCE = new HuangguoProviderAliases();

    private HuangguoProviderAliases() {
    }

    public static String canonical(String provider) {
        // A null provider is matched as the empty string, which hits no case. Example: " HuangGuo
        // " becomes "huangguo" and returns "huangguoai".
        String lowerCase = StringsKt.trim((CharSequence) (provider == null ? "" : provider)).toString().toLowerCase(Locale.ROOT);
        // Known aliases map to their canonical provider name
        switch (lowerCase) {
            case "huangguo":
                return "huangguoai";
            case "huangguo-video":
                return "huangguo-video";
            case "huangguo.video":
                return "huangguo-video";
            case "huangguoai":
                return "huangguoai";
            case "huangguoai.com":
                return "huangguoai";
        }
        // Unmatched values come back trimmed but keep their original case, so " Foo " returns
        // "Foo".
        return StringsKt.trim((CharSequence) provider).toString();
    }
}
