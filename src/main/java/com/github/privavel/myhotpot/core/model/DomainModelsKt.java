package com.github.privavel.myhotpot.core.model;

import java.net.URI;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import unnamed.ArrayUtilsKt;
import unnamed.ResultFailure;
import unnamed.StringUtilsKt;

public final class DomainModelsKt {
    
    /**
     * Canonical absolute form of an HLS key URI: normalized, with the fragment removed.
     * Query parameters and userinfo are kept.
     *
     * Returns null for relative, non-http(s), blank or unparseable URIs.
     */
    @org.jetbrains.annotations.Nullable()
    static final java.lang.String canonicalHlsKeyUri(@org.jetbrains.annotations.NotNull()
    java.lang.String $this$canonicalHlsKeyUri) {
        Object result;
        // URI syntax errors are caught here and end up as a null return.
        try {
            URI uri = new URI(StringUtilsKt.trim($this$canonicalHlsKeyUri).toString());
            String scheme = uri.getScheme();
            if (scheme != null && uri.isAbsolute()) {
                Set<String> allowedSchemes = ArrayUtilsKt.toSet(new String[]{"http", "https"});
                if (allowedSchemes.contains(scheme.toLowerCase(Locale.ROOT))) {
                    String withoutFragment = StringUtilsKt.substringBefore(uri.normalize().toString(), '#');
                    result = StringUtilsKt.isBlank(withoutFragment) ? null : withoutFragment;
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        // Any failure gives null, the same as a rejected scheme.
        return (String) (result instanceof ResultFailure ? null : result);
    }
    
    /**
     * Two nulls count as equal. A single null is never equal to an array, even an empty one.
     */
    static final boolean contentEqualsNullable(@org.jetbrains.annotations.Nullable()
    byte[] $this$contentEqualsNullable, @org.jetbrains.annotations.Nullable()
    byte[] right) {
        if ($this$contentEqualsNullable != null && right != null) {
            return Arrays.equals($this$contentEqualsNullable, right);
        }
        return $this$contentEqualsNullable == null && right == null;
    }
}
