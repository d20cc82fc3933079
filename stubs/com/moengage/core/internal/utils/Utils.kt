// Stand-in for the core module's request and JSON helpers.
package com.moengage.core.internal.utils

import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.RequestBuilder
import com.moengage.core.internal.rest.RequestType
import org.json.JSONArray
import org.json.JSONObject

fun getBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder = Uri.parse(sdkInstance.baseUrl).buildUpon()

/**
 * sdkInstance is ignored here, so no default headers are added, unlike the core module's builder.
 */
fun getRequestBuilder(uri: Uri, requestType: RequestType, sdkInstance: SdkInstance) = RequestBuilder(uri, requestType)

fun logJsonArray(tag: String, jsonArray: JSONArray) {
    for (i in 0 until jsonArray.length()) println("$tag ${jsonArray.opt(i)}")
}

class JsonBuilder {

    private val json = JSONObject()

    fun putString(key: String, value: String?) = apply { json.put(key, value) }

    fun putJsonObject(key: String, value: JSONObject) = apply { json.put(key, value) }

    fun putJsonArray(key: String, value: JSONArray) = apply { json.put(key, value) }

    fun build() = json
}
