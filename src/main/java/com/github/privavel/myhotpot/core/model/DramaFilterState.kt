/*
 * Immutable filter selection: the nullable fields default to null, the feed key to "all" and the
 * sort to LATEST.
 */
package com.github.privavel.myhotpot.core.model

data class DramaFilterState(
    val feedKey: String = "all",
    val category: String? = null,
    val tag: String? = null,
    val year: Int? = null,
    val releaseStatus: ReleaseStatus? = null,
    val sort: DramaSort = DramaSort.LATEST
) {
    /**
     * True only when every field still equals its constructor default.
     */
    val isDefault: Boolean
        get() = feedKey == "all" &&
            category == null &&
            tag == null &&
            year == null &&
            releaseStatus == null &&
            sort == DramaSort.LATEST
}
