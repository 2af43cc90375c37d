/*
 * Pairs a series id with a video id for playback; content type and platform codes have defaults.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoPlaybackReference(
    val seriesId: String,
    val videoId: String,
    val contentType: Int = 1004,
    val videoPlatform: Int = 3,
)
