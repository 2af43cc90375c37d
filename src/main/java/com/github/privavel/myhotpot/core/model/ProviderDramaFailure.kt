/*
 * Pairs a provider name with the Throwable recorded as its failure.
 */
package com.github.privavel.myhotpot.core.model

data class ProviderDramaFailure(
    val provider: String,
    val cause: Throwable
)
