package com.moengage.inapp.internal.model.network

import org.json.JSONObject

/**
 * The fields common to every in-app request: the meta sync sends only these.
 */
internal open class InAppMetaRequest(
    val uniqueId: String,
    val sdkVersion: Int,
    val os: String,
    val deviceType: String,
    val inAppVersion: String,
    val queryParams: QueryParams
)

/**
 * Device and app values the server reads as query params.
 */
internal class QueryParams(private val params: Map<String, String>) {
    fun toJson() = JSONObject(params)
}
