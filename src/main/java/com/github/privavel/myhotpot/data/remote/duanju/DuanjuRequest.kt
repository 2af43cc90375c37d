/*
 * Describes one HTTP call for a source. The method defaults to GET, and the headers, body, form
 * fields and timeout stay empty or null unless set.
 */
package com.github.privavel.myhotpot.data.remote.duanju

data class DuanjuRequest(
    val source: DuanjuSource,
    val method: String = "GET",
    val url: String,
    val referer: String? = null,
    val agent: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val body: ByteArray? = null,
    val form: Map<String, String> = emptyMap(),
    val timeoutMs: Long? = null,
) {
    // Requests are compared by identity.
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Uses the identity hash so hashCode stays consistent with the identity-based equals.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
