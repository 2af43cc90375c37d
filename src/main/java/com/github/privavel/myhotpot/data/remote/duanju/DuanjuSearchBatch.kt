package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama

/**
 * Holds one source's items together with its exception, or null if it has none.
 */
internal data class DuanjuSearchBatch(
    val source: DuanjuSource,
    val items: List<Drama>,
    val failure: Exception?,
)
