package com.github.privavel.myhotpot.core.model;

import unnamed.DefaultArgsMarker;
import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

/**
 * Each subclass fixes its Category, so callers can branch on getCategory() without checking the
 * concrete type.
 */
public abstract class MyHotpotFailure extends Exception {
    public static final int $stable = 8;
    private final Category category;

    public enum Category {
        NETWORK_UNAVAILABLE,
        INVALID_UPSTREAM_PAYLOAD,
        UNSUPPORTED_MEDIA,
        DANMAKU_UNAVAILABLE,
        LOCAL_DATA_CORRUPT;

        private static final EnumEntryList $ENTRIES = EnumEntriesFactory.entriesOf(values());

        public static EnumEntryList getEntries() {
            return $ENTRIES;
        }
    }

    public static final class Danmaku extends MyHotpotFailure {
        public static final int $stable = 8;

        /**
         * Default-argument bridge: if bit 2 of i is set, the cause was omitted and becomes null.
         */
        public Danmaku(String str, Throwable th, int i, DefaultArgsMarker defaultArgsMarker) {
            this(str, (i & 2) != 0 ? null : th);
        }

        public Danmaku(String str, Throwable th) {
            super(Category.DANMAKU_UNAVAILABLE, str, th, null);
        }
    }

    /**
     * This class is not final, so subclasses inherit the INVALID_UPSTREAM_PAYLOAD category.
     */
    public static class InvalidPayload extends MyHotpotFailure {
        public static final int $stable = 8;

        public InvalidPayload(String str, Throwable th, int i, DefaultArgsMarker defaultArgsMarker) {
            this(str, (i & 2) != 0 ? null : th);
        }

        public InvalidPayload(String str) {
            this(str, null);
        }

        public InvalidPayload(String str, Throwable th) {
            super(Category.INVALID_UPSTREAM_PAYLOAD, str, th, null);
        }
    }

    public static final class LocalData extends MyHotpotFailure {
        public static final int $stable = 8;

        public LocalData(String str, Throwable th, int i, DefaultArgsMarker defaultArgsMarker) {
            this(str, (i & 2) != 0 ? null : th);
        }

        public LocalData(String str) {
            this(str, null);
        }

        public LocalData(String str, Throwable th) {
            super(Category.LOCAL_DATA_CORRUPT, str, th, null);
        }
    }

    public static final class Network extends MyHotpotFailure {
        public static final int $stable = 8;
        private final boolean retryable;

        /**
         * If bit 2 of i is set, the cause defaults to null. If bit 4 is set, retryable defaults to
         * true.
         */
        public Network(String str, Throwable th, boolean retryable, int i, DefaultArgsMarker defaultArgsMarker) {
            this(str, (i & 2) != 0 ? null : th, (i & 4) != 0 ? true : retryable);
        }

        // Kotlin callers leave out the cause and retryable (true).
        public Network(String str) {
            this(str, null, true);
        }

        public Network(String str, Throwable th) {
            this(str, th, true);
        }

        public Network(String str, Throwable th, boolean retryable) {
            super(Category.NETWORK_UNAVAILABLE, str, th, null);
            this.retryable = retryable;
        }

        public final boolean getRetryable() {
            return this.retryable;
        }
    }

    /**
     * This class is not final, so subclasses inherit the UNSUPPORTED_MEDIA category.
     */
    public static class UnsupportedMedia extends MyHotpotFailure {
        public static final int $stable = 8;

        public UnsupportedMedia(String str, Throwable th, int i, DefaultArgsMarker defaultArgsMarker) {
            this(str, (i & 2) != 0 ? null : th);
        }

        public UnsupportedMedia(String str) {
            this(str, null);
        }

        public UnsupportedMedia(String str, Throwable th) {
            super(Category.UNSUPPORTED_MEDIA, str, th, null);
        }
    }

    /**
     * Here the cause is the third parameter, so bit 4 of i selects its null default.
     */
    public MyHotpotFailure(Category category, String str, Throwable th, int i, DefaultArgsMarker defaultArgsMarker) {
        this(category, str, (i & 4) != 0 ? null : th, (DefaultArgsMarker) null);
    }

    private MyHotpotFailure(Category category, String str, Throwable th) {
        super(str, th);
        this.category = category;
    }

    public MyHotpotFailure(Category category, String str, Throwable th, DefaultArgsMarker defaultArgsMarker) {
        this(category, str, th);
    }

    public final Category getCategory() {
        return this.category;
    }
}
