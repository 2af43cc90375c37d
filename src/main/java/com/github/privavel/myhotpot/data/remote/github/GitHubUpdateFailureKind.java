/*
 * Three failure categories stored in GitHubUpdateFailure; getEntries returns them, built once from
 * values(), in declaration order.
 */
package com.github.privavel.myhotpot.data.remote.github;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GitHubUpdateFailureKind {
    ROUTES_UNAVAILABLE,
    RATE_LIMITED,
    INVALID_RESPONSE;

    private static final EnumEntries<GitHubUpdateFailureKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<GitHubUpdateFailureKind> getEntries() {
        return $ENTRIES;
    }
}
