/*
 * Optional detail-page fields, each defaulting to null, so any subset can be built.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

internal data class HuangguoDetailMetadata(
    val title: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val onlineDate: String? = null,
)
