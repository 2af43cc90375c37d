/*
 * Exception carrying a GitHubUpdateFailureKind alongside its message and optional cause, so
 * handlers can branch on getKind instead of parsing the message.
 */
package com.github.privavel.myhotpot.data.remote.github;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GitHubUpdateFailure extends Exception {
    private final GitHubUpdateFailureKind kind;
    public static final int $stable = 8;

    // Bit 4 of the mask means the cause was left at its default.
    public GitHubUpdateFailure(GitHubUpdateFailureKind kind, String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // A mask with bit value 4 discards the passed cause, so mask 4 always gives a null cause,
        // while mask 0 keeps it.
        this(kind, message, (mask & 4) != 0 ? null : cause);
    }

    public GitHubUpdateFailure(GitHubUpdateFailureKind kind, String message) {
        this(kind, message, null);
    }

    public GitHubUpdateFailure(GitHubUpdateFailureKind kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    public final GitHubUpdateFailureKind getKind() {
        return kind;
    }
}
