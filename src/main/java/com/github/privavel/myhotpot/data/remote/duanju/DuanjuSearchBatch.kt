/*
 * Pairs one source with the dramas it returned and any search failure.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.Drama

data class DuanjuSearchBatch(
    val source: DuanjuSource,
    val dramas: List<Drama>,
    val failure: Exception?,
)
