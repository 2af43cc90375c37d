/*
 * Holds one episode's key, title, page URL and index, with a media URL that defaults to null.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

data class HuangguoEpisodeDto(
    val key: String,
    val title: String,
    val pageUrl: String,
    val index: Int,
    val mediaUrl: String? = null,
)
