/*
 * Pairs a drama with its list of chapters for a detail result.
 */
package com.github.privavel.myhotpot.data.remote

import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.Drama

data class ProviderDetail(
    val drama: Drama,
    val chapters: List<Chapter>,
)
