/*
 * Turns a raw HLS key URI into one comparable absolute http(s) string, or null, and separately
 * compares two optional byte arrays by content.
 */
package com.github.privavel.myhotpot.core.model;

import java.net.URI;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class DomainModelsKt {
    
    /**
     * Canonical absolute form of an HLS key URI: normalized, with the fragment removed.
     * Query parameters and userinfo are kept.
     *
     * Returns null for relative, non-http(s), blank or unparseable URIs.
     */
    @org.jetbrains.annotations.Nullable()
    static final java.lang.String canonicalHlsKeyUri(@org.jetbrains.annotations.NotNull()
    java.lang.String rawUri) {
        Object result;
        try {
            URI uri = new URI(StringsKt.trim(rawUri).toString());
            String scheme = uri.getScheme();
            if (scheme != null && uri.isAbsolute()) {
                Set<String> allowedSchemes = ArraysKt.toSet(new String[]{"http", "https"});
                if (allowedSchemes.contains(scheme.toLowerCase(Locale.ROOT))) {
                    String normalized = uri.normalize().toString();
                    String withoutFragment = StringsKt.substringBefore(normalized, '#', normalized);
                    result = StringsKt.isBlank(withoutFragment) ? null : withoutFragment;
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        return (String) (result instanceof Result.Failure ? null : result);
    }
    
    /**
     * Two nulls are equal and one null never equals an array; otherwise the arrays are compared by
     * length and elements.
     */
    static final boolean contentEqualsNullable(@org.jetbrains.annotations.Nullable()
    byte[] left, @org.jetbrains.annotations.Nullable()
    byte[] right) {
        if (left != null && right != null) {
            return Arrays.equals(left, right);
        }
        return left == null && right == null;
    }
}
