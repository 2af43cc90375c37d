/*
 * Result of resolving a stream: a URL plus optional referer, metadata, variants and key material,
 * with playback support defaulting to DIRECT.
 */
package com.github.privavel.myhotpot.core.model

data class ResolvedMedia(
    val url: String,
    val referer: String? = null,
    val durationMs: Long? = null,
    val quality: Int? = null,
    val variants: List<MediaVariant> = emptyList(),
    val playbackSupport: PlaybackSupport = PlaybackSupport.DIRECT,
    val cenc: CencMaterial? = null,
    val hlsKey: HlsKeyMaterial? = null,
)
