/*
 * Holds one feed's paging state: offset, session, last drama seen, page signature, initialized and
 * exhausted flags, update time.
 */
package com.github.privavel.myhotpot.core.model

data class CatalogCursor(
    val feedKey: String,
    val offset: Int = 0,
    val sessionId: String = "",
    val lastDramaId: DramaId? = null,
    val pageSignature: String? = null,
    val initialized: Boolean = false,
    val exhausted: Boolean = false,
    val updatedAtEpochMs: Long = 0L
)
