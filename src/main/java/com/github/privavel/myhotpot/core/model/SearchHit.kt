/*
 * Pairs a drama with its source and all sources that matched it.
 */
package com.github.privavel.myhotpot.core.model

data class SearchHit(
    val drama: Drama,
    val source: SearchSource,
    val matchedSources: Set<SearchSource>,
)
