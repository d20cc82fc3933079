/*
 * Checks CampaignDataMapper by writing rows through its content-value builders into in-memory
 * tables and reading them back through its cursor readers. JUnit makes a new instance for each
 * test, so each test gets a fresh database, which tearDown closes.
 */
package com.moengage.inapp.internal.storage.mapper

import android.database.sqlite.SQLiteDatabase
import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.CampaignStat
import com.moengage.inapp.internal.model.meta.InAppState
import com.moengage.inapp.internal.storage.CREATE_CAMPAIGN_TABLE
import com.moengage.inapp.internal.storage.CREATE_STATS_TABLE
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CampaignDataMapperTest {

    private val db = SQLiteDatabase.create(null).apply {
        execSQL(CREATE_CAMPAIGN_TABLE)
        execSQL(CREATE_STATS_TABLE)
    }
    private val mapper = CampaignDataMapper()

    /**
     * All other fields are fixed, so only id and campaignId differ between rows, and equality
     * still checks every column.
     */
    private fun entity(id: Long, campaignId: String) =
        CampaignEntity(id, campaignId, "general", "ACTIVE", InAppState(1, 2, true), 3, 4, "POP_UP", 5, 6, "{}")

    /**
     * ORDER BY _id keeps rows in insert order for the list comparisons.
     */
    private fun readAll() = db.rawQuery("SELECT * FROM inapp_campaigns ORDER BY _id", null).use { mapper.entityListFromCursor(it) }

    @After
    fun tearDown() = db.close()

    @Test
    fun entitiesRoundTripAndUnsavedIdIsLeftOut() {
        // An id of -1 is not written, so the table assigns 1. The explicit id 7 is written and
        // kept.
        db.insert("inapp_campaigns", null, mapper.entityToValues(entity(-1, "c1")))
        db.insert("inapp_campaigns", null, mapper.entityToValues(entity(7, "c2")))
        assertEquals(listOf(entity(1, "c1"), entity(7, "c2")), readAll())
        // A null cursor gives an empty list.
        assertTrue(mapper.entityListFromCursor(null).isEmpty())
    }

    @Test
    fun readIdsCollapsesDuplicates() {
        // Inserting c1 twice yields one set element. The query selects only campaign_id, which is
        // all readIds needs.
        listOf("c1", "c2", "c1").forEach { db.insert("inapp_campaigns", null, mapper.entityToValues(entity(-1, it))) }
        val ids = db.rawQuery("SELECT campaign_id FROM inapp_campaigns", null).use { mapper.readIds(it) }
        assertEquals(setOf("c1", "c2"), ids)
        assertTrue(mapper.readIds(null).isEmpty())
    }

    @Test
    fun statusAndStateUpdateOneRow() {
        listOf("c1", "c2").forEach { db.insert("inapp_campaigns", null, mapper.entityToValues(entity(-1, it))) }
        // Both updates target c2 alone, so c1 must come back unchanged.
        db.update("inapp_campaigns", mapper.statusToValues("PAUSED"), "campaign_id = ?", arrayOf("c2"))
        db.update("inapp_campaigns", mapper.stateToValues(InAppState(9, 8, false)), "campaign_id = ?", arrayOf("c2"))
        // c2 got _id 2, and only its status and state differ from the fixture.
        assertEquals(
            listOf(entity(1, "c1"), entity(2, "c2").copy(status = "PAUSED", state = InAppState(9, 8, false))),
            readAll()
        )
    }

    @Test
    fun statRoundTrip() {
        db.insert("inapp_stats", null, mapper.statToValues(CampaignStat(-1, 11, "req-1", JSONObject().put("c1", 2))))
        // A fresh cursor sits before the first row, so it is moved there before statFromCursor
        // reads it.
        val stat = db.rawQuery("SELECT * FROM inapp_stats", null).use { it.moveToFirst(); mapper.statFromCursor(it) }
        // The payload is compared as text because JSONObject has no value equality.
        assertEquals(listOf<Any>(1L, 11L, "req-1", """{"c1":2}"""), listOf(stat.id, stat.timestamp, stat.requestId, stat.payload.toString()))
    }
}
