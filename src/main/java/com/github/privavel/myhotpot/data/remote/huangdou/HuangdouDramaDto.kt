/*
 * Holds one drama's fields from this remote source; only sourceId, title and tags are non-null,
 * and views and heat are kept as text.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

data class HuangdouDramaDto(
    val sourceId: String,
    val title: String,
    val description: String?,
    val coverUrl: String?,
    val category: String?,
    val totalEpisodes: Int?,
    val remark: String?,
    val tags: List<String>,
    val views: String?,
    val heat: String?,
    val onlineDate: String?,
    val vip: Boolean?
)
