/*
 * Groups the key URIs and variant playlist URLs that an HLS playlist references.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

data class HuangdouHlsPlaylistReferences(
    val keyUris: Set<String>,
    val variantUrls: List<String>,
)
