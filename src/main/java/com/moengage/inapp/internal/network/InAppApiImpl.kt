/*
 * Implements InAppApi by sending each request through ApiManager and passing the raw
 * NetworkResponse to the matching ResponseHandler parser, which keeps transport and parsing apart.
 * Both helpers are created once per instance with the same sdkInstance. ApiManager turns
 * exceptions into ResponseFailure values, but parse errors thrown by parseTestCampaignResponse or
 * parseInAppMetaResponse still reach callers of these methods.
 */
package com.moengage.inapp.internal.network

import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.InAppMetaRequest
import com.moengage.inapp.internal.model.network.StatsRequest

internal class InAppApiImpl(private val sdkInstance: SdkInstance) : InAppApi {

    private val apiManager = ApiManager(sdkInstance)
    private val responseHandler = ResponseHandler(sdkInstance)

    override fun uploadStats(
        request: StatsRequest
    ): NetworkResult<*> {
        return responseHandler.parseStatsUploadResponse(apiManager.uploadStats(request))
    }

    override fun fetchCampaignPayload(
        request: CampaignRequest
    ): NetworkResult<*> {
        return responseHandler.parseCampaignResponse(
            apiManager.fetchCampaignPayload(request)
        )
    }

    override fun fetchTestCampaign(
        request: CampaignRequest
    ): NetworkResult<*> {
        return responseHandler.parseTestCampaignResponse(
            apiManager.fetchTestCampaign(request)
        )
    }

    override fun fetchCampaignMeta(inAppMetaRequest: InAppMetaRequest): NetworkResult<*> {
        return responseHandler.parseInAppMetaResponse(apiManager.fetchCampaignMeta(inAppMetaRequest))
    }
}
