/*
 * Serializable remote config root; license and announcement sections are optional, defaulting to
 * null.
 */
package com.github.privavel.myhotpot.data.remote.github

import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteConfigDto(
    val license: LicenseDto? = null,
    val announcement: AnnouncementDto? = null,
)
