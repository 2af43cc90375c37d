/*
 * Snapshot of one search query: hits plus separate local and online errors, with loading true
 * until the phase reaches COMPLETE.
 */
package com.github.privavel.myhotpot.core.model

data class SearchState(
    val query: String,
    val hits: List<SearchHit> = emptyList(),
    val phase: SearchPhase,
    val localError: MyHotpotFailure? = null,
    val onlineError: MyHotpotFailure? = null,
    val onlineRetryable: Boolean = false,
    val onlineAvailability: OnlineSearchAvailability? = null,
) {
    val loading: Boolean get() = phase != SearchPhase.COMPLETE
}
