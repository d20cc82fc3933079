/*
 * Runs the in-app flow from end to end against a local CampaignServer. It fetches the campaign
 * meta, stores it in in-memory SQLite tables through CampaignDataMapper and changes one row's
 * status and state. It then fetches each stored campaign's payload and uploads one stat. Results
 * are printed, not asserted, so the test fails only when a call throws or a cast fails.
 */
package com.moengage.inapp.internal

import android.database.sqlite.SQLiteDatabase
import campaignserver.CampaignServer
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignStat
import com.moengage.inapp.internal.model.meta.InAppState
import com.moengage.inapp.internal.model.network.CampaignContext
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.InAppMetaRequest
import com.moengage.inapp.internal.model.network.QueryParams
import com.moengage.inapp.internal.model.network.StatsRequest
import com.moengage.inapp.internal.model.network.SyncData
import com.moengage.inapp.internal.network.InAppApiImpl
import com.moengage.inapp.internal.storage.CREATE_CAMPAIGN_TABLE
import com.moengage.inapp.internal.storage.CREATE_STATS_TABLE
import com.moengage.inapp.internal.storage.mapper.CampaignDataMapper
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.UUID

/**
 * The library's example, run by `mvn -B test -Dtest=InAppExample`: against the campaign server
 * stand-in it syncs, saves and fetches campaigns and uploads a stat, as a caller of the library would.
 */
@RunWith(RobolectricTestRunner::class)
class InAppExample {

    @Test
    fun run() {
        // Port 0 lets the server take any free port, and address reports it back for the
        // SdkInstance.
        val server = CampaignServer(File("stubs/campaigns.json"), 0)
        server.start()
        // The finally block stops the server even when a cast or call below throws.
        try {
            val api = InAppApiImpl(SdkInstance(server.address))
            val base = InAppMetaRequest("user-1", 60401, "ANDROID", "MOBILE", "6.4.1", QueryParams(mapOf("app_id" to "example")))
            // The cast makes a failed sync throw here, so the rest never runs without campaigns.
            val sync = (api.fetchCampaignMeta(base) as ResultSuccess).data as SyncData
            println("sync: ${sync.campaigns.size} campaigns, sync interval ${sync.syncInterval}s, delay ${sync.globalDelay}s")

            // create(null) opens an in-memory database, so every run starts with empty tables.
            val db = SQLiteDatabase.create(null)
            db.execSQL(CREATE_CAMPAIGN_TABLE)
            db.execSQL(CREATE_STATS_TABLE)
            val mapper = CampaignDataMapper()
            // Each synced entity has id -1, which the mapper leaves out, so the table assigns _id
            // from 1.
            sync.campaigns.forEach { db.insert("inapp_campaigns", null, mapper.entityToValues(it)) }
            // first() throws when the sync gave no campaigns.
            val first = arrayOf(sync.campaigns.first().campaignId)
            // Status and state are written by two updates on the same campaign_id, and the second
            // update keeps the status that the first one set.
            db.update("inapp_campaigns", mapper.statusToValues("PAUSED"), "campaign_id = ?", first)
            db.update("inapp_campaigns", mapper.stateToValues(InAppState(1, System.currentTimeMillis(), true)), "campaign_id = ?", first)
            val saved = db.rawQuery("SELECT * FROM inapp_campaigns", null).use { mapper.entityListFromCursor(it) }
            saved.forEach { println("saved: _id ${it.id} ${it.campaignId} type ${it.type} status ${it.status} ${it.state}") }

            for (campaign in saved) {
                // campaignMeta holds the campaign's sync JSON, so its campaign_context goes back
                // unchanged. getJSONObject throws when a campaign has none.
                val request = CampaignRequest(base, campaign.campaignId, CampaignContext(JSONObject(campaign.campaignMeta).getJSONObject("campaign_context")))
                // Campaigns of type test go to the test endpoint, which InAppApiImplTest shows is
                // a GET. All other campaigns go to the live payload POST.
                if (campaign.type == "test") {
                    println("test campaign ${campaign.campaignId}: ${api.fetchTestCampaign(request)}")
                } else {
                    println("payload ${campaign.campaignId}: ${api.fetchCampaignPayload(request)}")
                }
            }
            // The server holds no such id, so it answers 404 and a failure is printed.
            println("payload unknown-id: ${api.fetchCampaignPayload(CampaignRequest(base, "unknown-id", CampaignContext(JSONObject())))}")

            val payload = JSONObject().put(saved.first().campaignId, JSONObject().put("impression", System.currentTimeMillis()))
            db.insert("inapp_stats", null, mapper.statToValues(CampaignStat(-1, System.currentTimeMillis(), UUID.randomUUID().toString(), payload)))
            // A fresh cursor sits before the first row, so it is moved there before statFromCursor
            // reads it.
            val stat = db.rawQuery("SELECT * FROM inapp_stats", null).use { it.moveToFirst(); mapper.statFromCursor(it) }
            println("stat: _id ${stat.id} request ${stat.requestId} ${stat.payload}")
            // The stat read back carries its table _id. InAppApiImplTest shows that requestId is
            // sent as the MOE-INAPP-BATCH-ID header.
            println("upload stat: ${api.uploadStats(StatsRequest(base, stat))}")
            db.close()
        } finally {
            server.stop()
        }
    }
}
