/*
 * Describes a numbered chapter tied to series and video ids, with optional page, cover and
 * description and empty-default URL and source.
 */
package com.github.privavel.myhotpot.core.model

data class Chapter(
    val id: ChapterId,
    val seriesId: DramaId,
    val videoId: VideoId,
    val number: Int,
    val title: String,
    val videoUrl: String = "",
    val coverUrl: String? = null,
    val description: String? = null,
    val sourceKey: String = "",
    val pageUrl: String? = null
)
