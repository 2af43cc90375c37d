/*
 * Carries the dramas parsed from one catalog page and an optional declared page count.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.core.model.Drama

data class HuangguoParsedCatalogPage(
    val items: List<Drama>,
    val declaredPages: Int? = null,
)
