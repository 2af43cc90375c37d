/*
 * Turns any Throwable into one of a fixed set of user-facing messages, chosen by category for a
 * MyHotpotFailure and falling back to one shared text for everything else.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.NoWhenBranchMatchedException;

public final class FailureUserMessagesKt {
    
    /**
     * Maps a failure to a fixed user-facing message.
     */
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String toUserMessage(@org.jetbrains.annotations.NotNull()
    java.lang.Throwable error) {
        // Every other throwable gets the same fallback text; the error's own message is never
        // returned.
        if (!(error instanceof MyHotpotFailure)) {
            return "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
        }
        MyHotpotFailure.Category category = ((MyHotpotFailure) error).getCategory();
        switch (category) {
            case NETWORK_UNAVAILABLE:
                return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            case INVALID_UPSTREAM_PAYLOAD:
                return "\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            case UNSUPPORTED_MEDIA:
                return "\u8be5\u89c6\u9891\u6682\u4e0d\u652f\u6301\u64ad\u653e";
            case DANMAKU_UNAVAILABLE:
                return "\u5f39\u5e55\u6682\u4e0d\u53ef\u7528";
            case LOCAL_DATA_CORRUPT:
                return "\u672c\u5730\u6570\u636e\u5f02\u5e38";
            // A category with no case here throws NoWhenBranchMatchedException instead of
            // returning a message, so each new MyHotpotFailure.Category needs its own case.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
