/*
 * Immutable lists of categories, tags, years and release statuses, all empty by default.
 */
package com.github.privavel.myhotpot.core.model

data class DramaFilterOptions(
    val categories: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val years: List<Int> = emptyList(),
    val releaseStatuses: List<ReleaseStatus> = emptyList()
)
