// Stand-in for the core module's RestClient and its request: one HTTP call over HttpURLConnection.
package com.moengage.core.internal.rest

import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class Request(
    val uri: Uri,
    val requestType: RequestType,
    val headers: Map<String, String>,
    val body: JSONObject?
)

class RequestBuilder(private val uri: Uri, private val requestType: RequestType) {
    private val headers = mutableMapOf<String, String>()
    private var body: JSONObject? = null

    fun addBody(body: JSONObject) = apply { this.body = body }

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    fun build() = Request(uri, requestType, headers, body)
}

/**
 * A 2xx status gives ResponseSuccess with the body, any other ResponseFailure with the status and
 * the error body. A connection failure is thrown to the caller.
 */
class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    fun execute(): NetworkResponse {
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            connection.setRequestProperty("Content-Type", "application/json")
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            sdkInstance.logger.log { "RestClient execute() : ${request.requestType} ${request.uri} $status" }
            return if (status in 200..299) {
                ResponseSuccess(connection.inputStream.bufferedReader().use { it.readText() })
            } else {
                ResponseFailure(status, connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty())
            }
        } finally {
            connection.disconnect()
        }
    }
}
