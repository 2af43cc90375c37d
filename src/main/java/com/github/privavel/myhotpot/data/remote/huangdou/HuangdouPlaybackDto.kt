/*
 * Playback result with nullable media and preview URLs, a preview flag, HLS key and millisecond
 * duration.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.core.model.HlsKeyMaterial

data class HuangdouPlaybackDto(
    val mediaUrl: String?,
    val previewUrl: String?,
    val isPreview: Boolean,
    val hlsKey: HlsKeyMaterial?,
    val durationMs: Long?,
)
