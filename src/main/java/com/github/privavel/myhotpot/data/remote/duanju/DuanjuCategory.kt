/*
 * Immutable data class pairing a category's id with its name.
 */
package com.github.privavel.myhotpot.data.remote.duanju

internal data class DuanjuCategory(
    val id: String,
    val name: String,
)
