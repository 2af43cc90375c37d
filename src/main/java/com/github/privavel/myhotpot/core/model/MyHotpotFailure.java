/*
 * Defines the checked failures of the model layer: each of the five subclasses fixes one Category,
 * so callers can branch on getCategory instead of on the concrete class. Every subclass
 * constructor ends at the base constructor that takes a marker, passing its category, the message
 * and an optional cause. Network also carries a retryable flag, which is true unless the caller
 * passes false. The overloads taking an int mask and a DefaultConstructorMarker fill in omitted
 * arguments from the mask bits before they delegate.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MyHotpotFailure extends Exception {
    public static final int $stable = 8;
    /**
     * Set once in the constructor. Each subclass passes a fixed non-null constant, so getCategory
     * never returns null for them.
     */
    private final Category category;

    /**
     * Each constant belongs to exactly one subclass: NETWORK_UNAVAILABLE to Network,
     * INVALID_UPSTREAM_PAYLOAD to InvalidPayload, UNSUPPORTED_MEDIA to UnsupportedMedia,
     * DANMAKU_UNAVAILABLE to Danmaku, LOCAL_DATA_CORRUPT to LocalData.
     */
    public enum Category {
        NETWORK_UNAVAILABLE,
        INVALID_UPSTREAM_PAYLOAD,
        UNSUPPORTED_MEDIA,
        DANMAKU_UNAVAILABLE,
        LOCAL_DATA_CORRUPT;

        /**
         * Built once from values(), so getEntries returns the same list on every call.
         */
        private static final EnumEntries<Category> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Category> getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Unlike the other subclasses, Danmaku has no constructor that takes only a message, so Java
     * callers pass null when there is no cause.
     */
    public static final class Danmaku extends MyHotpotFailure {
        public static final int $stable = 8;

        /**
         * Default-argument bridge: if bit 2 of mask is set, the cause was omitted and becomes null.
         */
        public Danmaku(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
            this(message, (mask & 2) != 0 ? null : cause);
        }

        public Danmaku(String message, Throwable cause) {
            super(Category.DANMAKU_UNAVAILABLE, message, cause, null);
        }
    }

    /**
     * InvalidPayload is not final, so it can be subclassed; the category stays
     * INVALID_UPSTREAM_PAYLOAD.
     */
    public static class InvalidPayload extends MyHotpotFailure {
        public static final int $stable = 8;

        public InvalidPayload(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
            // The same bit-2 rule as in Danmaku: mask 2 drops the cause and passes null.
            this(message, (mask & 2) != 0 ? null : cause);
        }

        public InvalidPayload(String message) {
            this(message, null);
        }

        public InvalidPayload(String message, Throwable cause) {
            super(Category.INVALID_UPSTREAM_PAYLOAD, message, cause, null);
        }
    }

    public static final class LocalData extends MyHotpotFailure {
        public static final int $stable = 8;

        public LocalData(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
            this(message, (mask & 2) != 0 ? null : cause);
        }

        public LocalData(String message) {
            this(message, null);
        }

        public LocalData(String message, Throwable cause) {
            super(Category.LOCAL_DATA_CORRUPT, message, cause, null);
        }
    }

    public static final class Network extends MyHotpotFailure {
        public static final int $stable = 8;
        /**
         * Fixed at construction. It defaults to true in every overload except the three-argument
         * one, which takes it explicitly.
         */
        private final boolean retryable;

        /**
         * If bit 2 of mask is set, the cause defaults to null. If bit 4 is set, retryable defaults to
         * true.
         */
        public Network(String message, Throwable cause, boolean retryable, int mask, DefaultConstructorMarker marker) {
            // For example, mask 6 yields a null cause and retryable true, whatever the cause and
            // retryable arguments hold.
            this(message, (mask & 2) != 0 ? null : cause, (mask & 4) != 0 ? true : retryable);
        }

        // Kotlin callers leave out the cause and retryable (true).
        public Network(String message) {
            this(message, null, true);
        }

        public Network(String message, Throwable cause) {
            this(message, cause, true);
        }

        public Network(String message, Throwable cause, boolean retryable) {
            super(Category.NETWORK_UNAVAILABLE, message, cause, null);
            // Assigned after super returns, because a Java constructor must call super first.
            this.retryable = retryable;
        }

        public final boolean getRetryable() {
            return this.retryable;
        }
    }

    /**
     * UnsupportedMedia is also left open to subclassing; its category stays UNSUPPORTED_MEDIA.
     */
    public static class UnsupportedMedia extends MyHotpotFailure {
        public static final int $stable = 8;

        public UnsupportedMedia(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
            this(message, (mask & 2) != 0 ? null : cause);
        }

        public UnsupportedMedia(String message) {
            this(message, null);
        }

        public UnsupportedMedia(String message, Throwable cause) {
            super(Category.UNSUPPORTED_MEDIA, message, cause, null);
        }
    }

    /**
     * Here the cause is the third parameter, so bit 4 of mask selects its null default.
     */
    public MyHotpotFailure(Category category, String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // With mask 4 the cause becomes null; with mask 2 alone the cause passes through
        // unchanged, since bit 2 here does not refer to the cause.
        this(category, message, (mask & 4) != 0 ? null : cause, null);
    }

    /**
     * Private, so subclasses reach it only through the public marker overload below.
     */
    private MyHotpotFailure(Category category, String message, Throwable cause) {
        super(message, cause);
        this.category = category;
    }

    public MyHotpotFailure(Category category, String message, Throwable cause, DefaultConstructorMarker marker) {
        this(category, message, cause);
    }

    public final Category getCategory() {
        return this.category;
    }
}
