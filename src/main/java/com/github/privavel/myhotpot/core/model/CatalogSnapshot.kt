/*
 * Pairs string-keyed catalog cursors with a drama list; both default to empty.
 */
package com.github.privavel.myhotpot.core.model

data class CatalogSnapshot(
    val cursors: Map<String, CatalogCursor> = emptyMap(),
    val dramas: List<Drama> = emptyList()
)
