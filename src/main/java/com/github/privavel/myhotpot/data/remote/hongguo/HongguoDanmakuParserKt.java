package com.github.privavel.myhotpot.data.remote.hongguo;

public final class HongguoDanmakuParserKt {
    public static final long DANMAKU_WINDOW_MS = 30000L;

    /**
     * 86,400,000 ms is 24 hours, the latest point a window or cursor may reach.
     */
    public static final long DANMAKU_MAX_DURATION_MS = 86400000L;
}
