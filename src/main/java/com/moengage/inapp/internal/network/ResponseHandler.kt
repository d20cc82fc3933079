/*
 * Turns the raw NetworkResponse values from ApiManager into NetworkResult values for the in-app
 * module. A campaign response is routed by its inapp_type field to ResponseParser for HTML, native
 * or self-handled campaigns. A meta response becomes SyncData holding CampaignEntity objects read
 * through CampaignSerializer. Transport failures become ResultFailure, carrying ErrorData for live
 * campaigns and a user-facing message for test campaigns. Parse errors are caught for live
 * campaigns and for each campaign inside a meta response, while other parse errors propagate to
 * the caller.
 */
package com.moengage.inapp.internal.network

import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.utils.logJsonArray
import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.HtmlCampaign
import com.moengage.inapp.internal.model.NativeCampaign
import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.network.ErrorData
import com.moengage.inapp.internal.model.network.SyncData
import com.moengage.inapp.internal.storage.CampaignSerializer
import org.json.JSONObject

internal class ResponseHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_6.4.1_Parser"

    /**
     * The response body is ignored, so any success becomes ResultSuccess(true) and any failure
     * becomes an empty ResultFailure.
     */
    fun parseStatsUploadResponse(response: NetworkResponse): NetworkResult<*> {
        return when (response) {
            is ResponseSuccess -> {
                ResultSuccess(true)
            }
            is ResponseFailure -> {
                ResultFailure()
            }
        }
    }

    fun parseCampaignResponse(response: NetworkResponse): NetworkResult<*> {
        return when (response) {
            is ResponseSuccess -> {
                try {
                    val json = JSONObject(response.data)
                    // getString throws if inapp_type is missing, and valueOf throws for a name
                    // that is not an InAppType constant; the catch below handles both.
                    val campaign = when (InAppType.valueOf(json.getString("inapp_type"))) {
                        InAppType.HTML -> parseHtmlCampaign(json)
                        InAppType.NATIVE -> parseNativeCampaign(json)
                    }
                    ResultSuccess(campaign)
                } catch (e: Exception) {
                    sdkInstance.logger
                        .log(
                            1, e
                        ) { "$tag campaignFromResponse() : " }
                    // The HTTP call succeeded but the body could not be parsed, so status 200 and
                    // the raw body are recorded; the true flag is set only on this path, and
                    // transport failures below pass false.
                    ResultFailure(ErrorData(200, response.data, true))
                }
            }
            is ResponseFailure -> {
                ResultFailure(ErrorData(response.errorCode, response.errorMessage, false))
            }
        }
    }

    fun parseTestCampaignResponse(response: NetworkResponse): NetworkResult<*> {
        return when (response) {
            is ResponseSuccess -> {
                // No try/catch here, so malformed JSON or an unknown inapp_type throws out of this
                // method instead of becoming a ResultFailure.
                val json = JSONObject(response.data)
                val campaign = when (InAppType.valueOf(json.getString("inapp_type"))) {
                    InAppType.HTML -> parseHtmlCampaign(json)
                    InAppType.NATIVE -> parseNativeCampaign(json)
                }
                ResultSuccess(campaign)
            }
            is ResponseFailure -> {
                // Code -100 or any code outside 500..599 (for example 404) gives the no-internet
                // message; a code such as 503 gives the server-unreachable message.
                if (response.errorCode == -100) {
                    ResultFailure("No Internet Connection.\n Please connect to internet and try again.")
                } else if (response.errorCode in 500..599) {
                    ResultFailure("Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.")
                } else {
                    ResultFailure("No Internet Connection.\n Please connect to internet and try again.")
                }
            }
        }
    }

    private fun parseSyncResponse(responseJson: JSONObject): SyncData {
        // sync_interval falls back to -1 when absent, but min_delay_btw_inapps is required:
        // getLong throws if it is missing, and parseInAppMetaResponse does not catch that.
        return SyncData(
            parseCampaigns(responseJson), responseJson.optLong("sync_interval", -1L),
            responseJson.getLong("min_delay_btw_inapps")
        )
    }

    fun parseInAppMetaResponse(
        response: NetworkResponse
    ): NetworkResult<*> {
        return when (response) {
            is ResponseSuccess -> {
                ResultSuccess(
                    parseSyncResponse(JSONObject(response.data))
                )
            }
            is ResponseFailure -> ResultFailure()
        }
    }

    private fun parseCampaigns(responseJson: JSONObject): List<CampaignEntity> {
        try {
            // A missing key and an empty array both yield an empty list without logging the array.
            if (!responseJson.has("campaigns")) return emptyList()
            // If "campaigns" is not a JSON array, getJSONArray throws and the outer catch returns
            // an empty list.
            val campaigns = responseJson.getJSONArray("campaigns")
            if (campaigns.length() == 0) return emptyList()
            logJsonArray(tag, campaigns)
            val campaignList = mutableListOf<CampaignEntity>()
            val serializer = CampaignSerializer()
            for (i in 0 until campaigns.length()) {
                // A campaign that fails to parse is skipped, the rest are still read.
                try {
                    val campaignJson = campaigns.getJSONObject(i)
                    campaignList.add(serializer.campaignFromJson(campaignJson))
                } catch (e: Exception) {
                    sdkInstance.logger
                        .log(
                            1, e
                        ) { "$tag campaignsFromResponse() : " }
                }
            }
            return campaignList
        } catch (e: Exception) {
            sdkInstance.logger
                .log(
                    1, e
                ) { "$tag campaignsFromResponse() : " }
            return emptyList()
        }
    }

    private fun parseNativeCampaign(responseJson: JSONObject): NativeCampaign {
        val parser = ResponseParser()
        // template_type must be present, and only the exact, case-sensitive value SELF_HANDLED
        // selects the self-handled parser; any other value is parsed as a regular native campaign.
        return if ("SELF_HANDLED" == responseJson.getString("template_type")) {
            parser.selfHandledCampaignFromJson(responseJson)
        } else {
            parser.nativeCampaignFromJson(responseJson)
        }
    }

    private fun parseHtmlCampaign(responseJson: JSONObject): HtmlCampaign {
        val parser = ResponseParser()
        return parser.htmlCampaignFromJson(responseJson)
    }
}
