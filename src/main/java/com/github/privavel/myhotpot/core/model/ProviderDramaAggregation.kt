/*
 * Dramas combined from several providers, alongside each recorded provider failure.
 */
package com.github.privavel.myhotpot.core.model

data class ProviderDramaAggregation(
    val items: List<Drama>,
    val failures: List<ProviderDramaFailure>
)
