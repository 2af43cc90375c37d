/*
 * Pairs a version's list of integer parts with a nullable pre-release string.
 */
package com.github.privavel.myhotpot.data.remote.github

private data class ParsedVersion(
    val numbers: List<Int>,
    val preRelease: String?,
)
