package com.github.privavel.myhotpot.core.model;

import unnamed.AppIntrinsics;

/**
 * Wraps a string id. constructor_impl does no validation, so any string is accepted.
 */
public final class VideoId {
    private final String value;

    public VideoId(String str) {
        this.value = str;
    }

    public static final VideoId box_impl(String str) {
        return new VideoId(str);
    }

    public static String constructor_impl(String value) {
        return value;
    }

    /**
     * Only another VideoId can be equal. A bare String with the same text is not equal.
     */
    public static boolean equals_impl(String str, Object obj) {
        return (obj instanceof VideoId) && AppIntrinsics.areEqual(str, ((VideoId) obj).unbox_impl());
    }

    public static final boolean equals_impl0(String str, String str2) {
        return AppIntrinsics.areEqual(str, str2);
    }

    public static int hashCode_impl(String str) {
        return str.hashCode();
    }

    public static String toString_impl(String str) {
        return "VideoId(value=" + str + ")";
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
