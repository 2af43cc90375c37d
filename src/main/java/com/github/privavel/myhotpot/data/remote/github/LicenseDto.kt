/*
 * Serializable license record; missing keys decode to null, or 1 for version.
 */
package com.github.privavel.myhotpot.data.remote.github

import kotlinx.serialization.Serializable

@Serializable
internal data class LicenseDto(
    val title: String? = null,
    val content: String? = null,
    val url: String? = null,
    val version: Int = 1,
)
