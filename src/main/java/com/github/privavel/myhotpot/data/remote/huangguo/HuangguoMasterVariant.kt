/*
 * Pairs a variant URL with a quality value that may be null.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

data class HuangguoMasterVariant(
    val url: String,
    val quality: Int?,
)
