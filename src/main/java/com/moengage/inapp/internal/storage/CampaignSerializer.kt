/*
 * Converts between JSON and the in-app models. A campaign from the sync response becomes an
 * unsaved CampaignEntity that keeps its whole JSON text as campaignMeta; there a missing
 * template_type does not throw, unlike the other keys. InAppState goes to and from a JSON object
 * whose keys the two state methods share.
 */
package com.moengage.inapp.internal.storage

import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.meta.InAppState
import org.json.JSONObject

internal class CampaignSerializer {

    /**
     * One campaign of the sync response to an unsaved entity, with a fresh state. Throws when a
     * required key is missing. Times are epoch milliseconds.
     */
    fun campaignFromJson(campaignJson: JSONObject): CampaignEntity = CampaignEntity(
        id = -1,
        campaignId = campaignJson.getString("campaign_id"),
        type = campaignJson.getString("campaign_type"),
        status = campaignJson.getString("status"),
        state = InAppState(0, 0, false),
        priority = campaignJson.getLong("priority"),
        lastUpdatedTime = campaignJson.getLong("updated_time"),
        templateType = campaignJson.optString("template_type"),
        deletionTime = campaignJson.getLong("expiry_time"),
        lastReceivedTime = System.currentTimeMillis(),
        campaignMeta = campaignJson.toString()
    )

    /**
     * These keys must match the ones stateFromJson reads, so that a state written here reads back
     * as an equal InAppState.
     */
    fun stateToJson(state: InAppState): JSONObject = JSONObject()
        .put("show_count", state.showCount)
        .put("last_show_time", state.lastShowTime)
        .put("is_clicked", state.isClicked)

    /**
     * getLong and getBoolean throw JSONException on a missing key, so a partial object fails here
     * and is not read as zero.
     */
    fun stateFromJson(stateJson: JSONObject) = InAppState(
        stateJson.getLong("show_count"),
        stateJson.getLong("last_show_time"),
        stateJson.getBoolean("is_clicked")
    )
}
