/*
 * Builds an HtmlCampaign or a NativeCampaign from a campaign payload by copying its required keys
 * across. The caller picks which method to use, and the methods share no state.
 */
package com.moengage.inapp.internal.network

import com.moengage.inapp.internal.model.HtmlCampaign
import com.moengage.inapp.internal.model.NativeCampaign
import org.json.JSONObject

/**
 * Reads a campaign payload. Each throws JSONException when a required key is missing.
 */
internal class ResponseParser {

    fun htmlCampaignFromJson(payloadJson: JSONObject) = HtmlCampaign(
        payloadJson.getString("campaign_id"),
        payloadJson.getString("campaign_name"),
        payloadJson.getString("payload")
    )

    /**
     * The native form reads primary_container as required and always leaves customPayload null.
     */
    fun nativeCampaignFromJson(payloadJson: JSONObject) = NativeCampaign(
        payloadJson.getString("campaign_id"),
        payloadJson.getString("campaign_name"),
        payloadJson.getString("template_type"),
        payloadJson.getJSONObject("primary_container"),
        null
    )

    /**
     * This is the native form turned around: primary_container is never read, so it stays null,
     * and the payload string becomes customPayload, as the SELF_HANDLED case in InAppApiImplTest
     * checks.
     */
    fun selfHandledCampaignFromJson(payloadJson: JSONObject) = NativeCampaign(
        payloadJson.getString("campaign_id"),
        payloadJson.getString("campaign_name"),
        payloadJson.getString("template_type"),
        null,
        payloadJson.getString("payload")
    )
}
