/*
 * Describes one browsable feed; the upstream key defaults to the feed key.
 */
package com.github.privavel.myhotpot.data.remote

data class ContentFeedSpec(
    val key: String,
    val provider: String,
    val displayName: String,
    val upstreamKey: String = key,
)
