/*
 * Holds one drama card's data from the Huangguo provider: only the provider id and title are
 * required, and every other field defaults to null or an empty tag list.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

data class HuangguoDramaCardDto(
    val providerId: String,
    val title: String,
    val description: String? = null,
    val coverUrl: String? = null,
    val episodeCount: Int? = null,
    val category: String? = null,
    val remark: String? = null,
    val score: String? = null,
    val views: String? = null,
    val onlineDate: String? = null,
    val tags: List<String> = emptyList(),
)
