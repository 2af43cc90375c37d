/*
 * Classifies GitHub responses: JSON media types by the part of the header before ';', and rate
 * limits by status 429, or by a 403 with an exhausted quota or a Retry-After header.
 */
package com.github.privavel.myhotpot.data.remote.github

import java.util.Locale
import okhttp3.Response

internal fun isJsonContentType(rawContentType: String?): Boolean {
    // For example, "application/vnd.github+json; charset=utf-8" becomes
    // "application/vnd.github+json" and passes by its +json suffix. A missing header gives false.
    val mediaType = rawContentType?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT)
    return mediaType == "application/json" || mediaType == "text/json" || mediaType?.endsWith("+json") == true
}

internal fun isRateLimited(response: Response): Boolean {
    return response.code == 429 ||
        (response.code == 403 && (
            response.header("X-RateLimit-Remaining")?.trim() == "0" ||
                response.header("Retry-After") != null
            ))
}
