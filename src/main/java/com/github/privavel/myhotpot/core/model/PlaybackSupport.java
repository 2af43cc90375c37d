/*
 * Names the three playback outcomes the model distinguishes; getEntries returns a list built once
 * at class load.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackSupport {
    DIRECT,
    CLEARKEY,
    UNSUPPORTED_ENCRYPTED;

    private static final EnumEntries<PlaybackSupport> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PlaybackSupport> getEntries() {
        return $ENTRIES;
    }
}
