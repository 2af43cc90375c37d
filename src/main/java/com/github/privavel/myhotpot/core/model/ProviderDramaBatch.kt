/*
 * One provider's result, holding its dramas or the Throwable it produced.
 */
package com.github.privavel.myhotpot.core.model

data class ProviderDramaBatch(
    val provider: String,
    val items: List<Drama> = emptyList(),
    val failure: Throwable? = null
)
