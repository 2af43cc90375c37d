/*
 * Checks that toUserMessage gives one fixed message per failure type and never shows the failure's
 * own text. An exception that is not a MyHotpotFailure gets the generic message.
 */
package com.github.privavel.myhotpot.core.model

import org.junit.Assert.assertEquals
import org.junit.Test

class FailureUserMessagesTest {
    @Test
    fun showsFixedMessagePerCategory() {
        assertEquals("网络连接失败，请稍后重试", FailureUserMessagesKt.toUserMessage(MyHotpotFailure.Network("timeout")))
        assertEquals("该视频暂不支持播放", FailureUserMessagesKt.toUserMessage(MyHotpotFailure.UnsupportedMedia("drm")))
        assertEquals("操作失败，请稍后重试", FailureUserMessagesKt.toUserMessage(IllegalStateException("internal detail")))
        assertEquals("服务暂不可用，请稍后重试", FailureUserMessagesKt.toUserMessage(MyHotpotFailure.InvalidPayload("x")))
    }
}
