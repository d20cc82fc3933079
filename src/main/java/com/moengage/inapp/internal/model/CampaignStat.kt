package com.moengage.inapp.internal.model

import org.json.JSONObject

/**
 * One row of the stats table. An id of -1 marks a stat not saved yet.
 */
internal class CampaignStat(val id: Long, val timestamp: Long, val requestId: String, val payload: JSONObject)
