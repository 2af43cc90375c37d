/*
 * Holds one danmaku comment with its text and timestamp.
 */
package com.github.privavel.myhotpot.core.model

data class DanmakuItem(
    val id: String,
    val text: String,
    val timeMs: Long
)
