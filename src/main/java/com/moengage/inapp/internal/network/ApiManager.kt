/*
 * Builds and sends the in-app module's four HTTP requests: a live campaign payload, a test
 * campaign, a stats upload and the campaign meta sync. Each method starts from getBaseUriBuilder
 * and appends a path under v3/campaigns/inapp/ along with identifying query parameters. POST calls
 * also get a JSON body, and every request runs through a new RestClient. Any Exception raised
 * while building or executing a request is logged and turned into ResponseFailure(-100, ""), so no
 * Exception escapes these methods. ResponseHandler then turns the returned NetworkResponse into a
 * NetworkResult.
 */
package com.moengage.inapp.internal.network

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.core.internal.utils.getRequestBuilder
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.InAppMetaRequest
import com.moengage.inapp.internal.model.network.StatsRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Contains http calls required for InApp Module.
 */
internal class ApiManager(private val sdkInstance: SdkInstance) {

    /**
     * Prefix for every log message this class writes.
     */
    private val tag = "InApp_6.4.1_ApiManager"

    /**
     * Posts to live/<campaignId> to fetch one campaign's full payload. appendEncodedPath adds
     * segments as given, so campaignId is not escaped here.
     */
    fun fetchCampaignPayload(campaignRequest: CampaignRequest): NetworkResponse {
        return try {
            // appendQueryParameter encodes each value; sdkVersion and deviceType are sent as their
            // toString text.
            val uriBuilder = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live")
                .appendEncodedPath(campaignRequest.campaignId)
                .appendQueryParameter("unique_id", campaignRequest.uniqueId)
                .appendQueryParameter("sdk_ver", campaignRequest.sdkVersion.toString())
                .appendQueryParameter("os", campaignRequest.os)
                .appendQueryParameter("device_type", campaignRequest.deviceType.toString())
                .appendQueryParameter("inapp_ver", campaignRequest.inAppVersion)
            val requestPayload = JsonBuilder().apply {
                // The event object is added only when triggerMeta is non-null; otherwise the body
                // has no "event" key.
                campaignRequest.triggerMeta?.let {
                    putJsonObject(
                        "event",
                        JsonBuilder().apply {
                            putString("name", it.eventName)
                            putString("time", it.eventTime)
                            putJsonObject("attributes", it.attributes)
                        }.build()
                    )
                }
                putJsonObject("query_params", campaignRequest.queryParams.toJson())
                // A null, empty or whitespace-only screen name leaves "screen_name" out of the
                // body.
                if (!campaignRequest.screenName.isNullOrBlank()) putString("screen_name", campaignRequest.screenName)
                // "contexts" is sent only for a non-null, non-empty list, with each entry copied
                // into a new JSONArray.
                campaignRequest.contextList?.let {
                    if (it.isNotEmpty()) {
                        putJsonArray("contexts", JSONArray().apply { it.forEach { put(it) } })
                    }
                }
                putJsonObject("campaign_context", campaignRequest.campaignContext.toJson())
            }
            // The URI is built only here, after all query parameters are appended, so the
            // parameters above are part of the request.
            val requestBuilder = getRequestBuilder(uriBuilder.build(), RequestType.POST, sdkInstance)
            requestBuilder.addBody(requestPayload.build())
            val request = requestBuilder.build()
            RestClient(request, sdkInstance).execute()
        } catch (e: Exception) {
            sdkInstance.logger.log(
                1,
                e
            ) { "$tag fetchCampaignPayload() : " }
            // -100 marks a failure raised locally, not a server status.
            // parseTestCampaignResponse shows its no-internet message for it.
            ResponseFailure(-100, "")
        }
    }

    /**
     * Uses GET with no body, so only the id and device identity are sent; the request's trigger,
     * query params and contexts are not used on this path.
     */
    fun fetchTestCampaign(campaignRequest: CampaignRequest): NetworkResponse {
        return try {
            val uri = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("test")
                .appendEncodedPath(campaignRequest.campaignId)
                .appendQueryParameter("sdk_ver", campaignRequest.sdkVersion.toString())
                .appendQueryParameter("os", campaignRequest.os)
                .appendQueryParameter("unique_id", campaignRequest.uniqueId)
                .appendQueryParameter("device_type", campaignRequest.deviceType.toString())
                .appendQueryParameter("inapp_ver", campaignRequest.inAppVersion)
                .build()

            val request = getRequestBuilder(uri, RequestType.GET, sdkInstance).build()
            RestClient(request, sdkInstance).execute()
        } catch (e: Exception) {
            sdkInstance.logger.log(
                1,
                e
            ) { "$tag fetchTestCampaign() : " }
            ResponseFailure(-100, "")
        }
    }

    fun uploadStats(request: StatsRequest): NetworkResponse {
        try {
            // Logs the full stats payload before the request is built.
            sdkInstance.logger.log { "$tag uploadStats() : ${request.stat.payload}" }

            val uriBuilder = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live/stats")
                .appendQueryParameter("sdk_ver", request.sdkVersion.toString())
                .appendQueryParameter("os", request.os)
                .appendQueryParameter("unique_id", request.uniqueId)
                .appendQueryParameter("inapp_ver", request.inAppVersion)

            val requestPayload = JSONObject().apply {
                // The stored stat payload is sent as-is under "stats", next to the same
                // query_params shape the other calls send.
                put("stats", request.stat.payload)
                put("query_params", request.queryParams.toJson())
            }
            val requestBuilder =
                getRequestBuilder(uriBuilder.build(), RequestType.POST, sdkInstance)
            requestBuilder.addBody(requestPayload)
            // The batch id header carries stat.requestId, which is the value CampaignDataMapper
            // stores in the request_id column.
            requestBuilder.addHeader(
                "MOE-INAPP-BATCH-ID",
                request.stat.requestId
            )
            return RestClient(requestBuilder.build(), sdkInstance).execute()
        } catch (e: Exception) {
            sdkInstance.logger.log(
                1,
                e
            ) { "$tag uploadStats() : " }
            return ResponseFailure(-100, "")
        }
    }

    /**
     * Same live path as fetchCampaignPayload but with no campaign id segment, and the body holds
     * only query_params.
     */
    fun fetchCampaignMeta(requestMeta: InAppMetaRequest): NetworkResponse {
        try {

            val uriBuilder = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live")
                .appendQueryParameter("unique_id", requestMeta.uniqueId)
                .appendQueryParameter("sdk_ver", requestMeta.sdkVersion.toString())
                .appendQueryParameter("os", requestMeta.os)
                .appendQueryParameter("device_type", requestMeta.deviceType.toString())
                .appendQueryParameter("inapp_ver", requestMeta.inAppVersion)

            val requestPayload = JSONObject().apply {
                put("query_params", requestMeta.queryParams.toJson())
            }
            val requestBuilder =
                getRequestBuilder(uriBuilder.build(), RequestType.POST, sdkInstance)
            requestBuilder.addBody(requestPayload)
            // Unlike fetchCampaignPayload, no optional fields are added, so every meta request
            // body has the same single key.
            return RestClient(requestBuilder.build(), sdkInstance).execute()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag fetchCampaignMeta() : " }
            return ResponseFailure(-100, "")
        }
    }
}
