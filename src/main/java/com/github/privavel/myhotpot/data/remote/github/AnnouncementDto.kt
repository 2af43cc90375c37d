package com.github.privavel.myhotpot.data.remote.github

import kotlinx.serialization.Serializable

/**
 * 公告消息 DTO
 */
@Serializable
data class AnnouncementDto(
    val enabled: Boolean = false,
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val isForced: Boolean = false,
    val showEveryTime: Boolean = false,
    val confirmText: String? = null,
    val cancelText: String? = null,
    val showCancel: Boolean = true,
    val version: Int = 1
)
