package com.moengage.inapp.internal.model

import com.moengage.inapp.internal.model.meta.InAppState

/**
 * One row of the campaign table. An id of -1 marks an entity not saved yet.
 */
internal data class CampaignEntity(
    val id: Long,
    val campaignId: String,
    val type: String,
    val status: String,
    val state: InAppState,
    val priority: Long,
    val lastUpdatedTime: Long,
    val templateType: String,
    val deletionTime: Long,
    val lastReceivedTime: Long,
    val campaignMeta: String
)
