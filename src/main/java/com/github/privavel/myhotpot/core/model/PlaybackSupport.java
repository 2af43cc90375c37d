package com.github.privavel.myhotpot.core.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

/**
 * Playback path for a stream: unencrypted, ClearKey, or unsupported encryption.
 */
public enum PlaybackSupport {
    DIRECT,
    CLEARKEY,
    UNSUPPORTED_ENCRYPTED;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
