/*
 * Flags whether online search is restricted, with an optional warning message.
 */
package com.github.privavel.myhotpot.core.model

data class OnlineSearchAvailability(
    val limited: Boolean = false,
    val warning: String? = null
)
