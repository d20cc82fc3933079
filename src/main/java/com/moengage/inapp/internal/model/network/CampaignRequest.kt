package com.moengage.inapp.internal.model.network

import org.json.JSONObject

internal class CampaignRequest(
    base: InAppMetaRequest,
    val campaignId: String,
    val campaignContext: CampaignContext,
    val triggerMeta: TriggerRequestMeta? = null,
    val screenName: String? = null,
    val contextList: Set<String>? = null
) : InAppMetaRequest(base.uniqueId, base.sdkVersion, base.os, base.deviceType, base.inAppVersion, base.queryParams)

/**
 * The event that triggered the campaign.
 */
internal class TriggerRequestMeta(val eventName: String, val eventTime: String, val attributes: JSONObject)

/**
 * The campaign_context object of the campaign's meta, sent back as it came.
 */
internal class CampaignContext(private val payload: JSONObject) {
    fun toJson() = payload
}
