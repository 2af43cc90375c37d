/*
 * Wraps a video id string as a value type. Equality, hash and text come from the wrapped string
 * through the static *_impl helpers, which also let code holding the raw string compare, hash or
 * print it without boxing. constructor_impl performs no check, and box_impl and unbox_impl convert
 * between the raw string and the wrapper.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.jvm.internal.Intrinsics;

public final class VideoId {
    private final String value;

    public VideoId(String value) {
        this.value = value;
    }

    public static final VideoId box_impl(String value) {
        return new VideoId(value);
    }

    public static String constructor_impl(String value) {
        return value;
    }

    public static boolean equals_impl(String $this, Object other) {
        // Equal only to another VideoId, never to a bare String with the same text.
        return (other instanceof VideoId) && Intrinsics.areEqual($this, ((VideoId) other).unbox_impl());
    }

    public static final boolean equals_impl0(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int hashCode_impl(String $this) {
        return $this.hashCode();
    }

    public static String toString_impl(String $this) {
        return "VideoId(value=" + $this + ")";
    }

    public boolean equals(Object other) {
        return equals_impl(this.value, other);
    }

    public final String getValue() {
        return this.value;
    }

    public int hashCode() {
        return hashCode_impl(this.value);
    }

    public String toString() {
        return toString_impl(this.value);
    }

    public final String unbox_impl() {
        return this.value;
    }
}
