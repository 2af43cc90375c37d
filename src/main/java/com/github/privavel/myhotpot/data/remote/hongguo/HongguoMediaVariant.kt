/*
 * Describes one media URL with optional quality, codec and duration, plus an encrypted flag.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoMediaVariant(
    val url: String,
    val quality: Int?,
    val codec: String?,
    val durationMs: Long?,
    val encrypted: Boolean,
)
