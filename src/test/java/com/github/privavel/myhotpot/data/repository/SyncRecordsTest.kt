/*
 * Checks that the sync records serialise with kotlinx.serialization. The history record
 * round-trips through a JSON string with a fixed field order, the following record round-trips
 * through a JSON tree, and a payload missing a required field is refused.
 */
package com.github.privavel.myhotpot.data.repository

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncRecordsTest {
    @Suppress("UNCHECKED_CAST")
    private val history = HistorySyncRecord.`$serializer`.INSTANCE as KSerializer<HistorySyncRecord>

    @Suppress("UNCHECKED_CAST")
    private val following = FollowingSyncRecord.`$serializer`.INSTANCE as KSerializer<FollowingSyncRecord>

    @Test
    fun historyRoundTripsThroughJson() {
        // In positional order: chapter number 7, position 1 500 ms, updatedAt 99, a null duration,
        // then the chapter and drama ids.
        val record = HistorySyncRecord(7, 1_500L, 99L, null, "hongguo:1:2", "hongguo:1", "auto", true, false)
        val text = Json.encodeToString(history, record)
        // Null duration and false deleted are left out.
        assertEquals(
            """{"chapterId":"hongguo:1:2","dramaId":"hongguo:1","chapterNumber":7,"positionMs":1500,""" +
                """"completed":true,"playbackMode":"auto","updatedAt":99}""",
            text,
        )
        // Decoding restores the omitted fields as null and false, so the decoded record equals the
        // original.
        assertEquals(record, Json.decodeFromString(history, text))
    }

    @Test
    fun followingRoundTripsThroughJsonTree() {
        val record = FollowingSyncRecord("hongguo:1", "Title", null, "ONGOING", 12, true, false, 5L)
        val element = Json.encodeToJsonElement(following, record)
        assertEquals(record, Json.decodeFromJsonElement(following, element))
    }

    @Test
    fun refusesPayloadMissingRequiredField() {
        val failure = assertThrows(MissingFieldException::class.java) {
            Json.decodeFromString(following, """{"dramaId":"hongguo:1","title":"T","saved":true,"completed":false,"updatedAt":1}""")
        }
        // The payload lacks status, and the exception message names it in quotes.
        assertTrue(failure.message!!.contains("'status'"))
    }
}
