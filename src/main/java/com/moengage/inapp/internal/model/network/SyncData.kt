package com.moengage.inapp.internal.model.network

import com.moengage.inapp.internal.model.CampaignEntity

/**
 * syncInterval and globalDelay are in seconds, as the server sends them.
 */
internal class SyncData(val campaigns: List<CampaignEntity>, val syncInterval: Long, val globalDelay: Long)
