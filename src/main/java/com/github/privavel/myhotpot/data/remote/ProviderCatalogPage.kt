/*
 * Holds one page of dramas read from the feed named by feedKey, along with its catalog cursor.
 */
package com.github.privavel.myhotpot.data.remote

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Drama

data class ProviderCatalogPage(
    val feedKey: String,
    val items: List<Drama>,
    val cursor: CatalogCursor,
)
