package com.moengage.inapp.internal.model

import org.json.JSONObject

/**
 * [primaryContainer] holds a native template's widgets; a self-handled campaign has none and
 * carries the app's own [customPayload] instead.
 */
internal data class NativeCampaign(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val primaryContainer: JSONObject?,
    val customPayload: String?
)
