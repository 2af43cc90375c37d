/*
 * Outcome of an APK install check, with an optional failure reason.
 */
package com.github.privavel.myhotpot.data.remote.github

internal data class ApkValidationResult(
    val valid: Boolean,
    val reason: String? = null
)
