/*
 * Declares the four in-app network calls. Each takes a request model and returns a
 * NetworkResult<*> whose payload type depends on the call, so callers must check the concrete
 * result type.
 */
package com.moengage.inapp.internal.network

import com.moengage.core.internal.model.NetworkResult
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.InAppMetaRequest
import com.moengage.inapp.internal.model.network.StatsRequest

/**
 * Network boundary for InApp module
 */
internal interface InAppApi {

    fun uploadStats(
        request: StatsRequest
    ): NetworkResult<*>

    fun fetchCampaignPayload(
        request: CampaignRequest
    ): NetworkResult<*>

    fun fetchTestCampaign(
        request: CampaignRequest
    ): NetworkResult<*>

    fun fetchCampaignMeta(inAppMetaRequest: InAppMetaRequest): NetworkResult<*>
}
