/*
 * Provider plus provider id, which kotlinx.serialization can encode and decode.
 */
package com.github.privavel.myhotpot.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSourceRef(
    val provider: String,
    val providerId: String
)
