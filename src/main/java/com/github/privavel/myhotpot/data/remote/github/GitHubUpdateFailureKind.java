package com.github.privavel.myhotpot.data.remote.github;

import unnamed.EnumEntryList;
import unnamed.EnumSupportKt;

public enum GitHubUpdateFailureKind {
    ROUTES_UNAVAILABLE,
    RATE_LIMITED,
    INVALID_RESPONSE;

    private static final EnumEntryList $ENTRIES = EnumSupportKt.enumEntries(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
