// Stand-in for the core module's NetworkResponse and RequestType: what RestClient gives back.
package com.moengage.core.internal.rest

sealed class NetworkResponse

class ResponseSuccess(val data: String) : NetworkResponse()

class ResponseFailure(val errorCode: Int, val errorMessage: String) : NetworkResponse()

enum class RequestType { GET, POST }
