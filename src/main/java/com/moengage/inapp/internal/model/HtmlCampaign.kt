package com.moengage.inapp.internal.model

/**
 * An HTML campaign as its payload carries it.
 */
internal data class HtmlCampaign(val campaignId: String, val campaignName: String, val htmlPayload: String)
