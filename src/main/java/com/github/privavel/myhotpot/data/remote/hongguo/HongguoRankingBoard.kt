/*
 * Holds one ranking board's local key, path and display name alongside the key used upstream.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoRankingBoard(
    val key: String,
    val path: String,
    val displayName: String,
    val upstreamKey: String,
)
