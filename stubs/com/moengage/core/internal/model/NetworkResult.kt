// Stand-in for the core module's NetworkResult: what a parsed network call gives its caller.
package com.moengage.core.internal.model

sealed class NetworkResult<out T>

data class ResultSuccess<out T>(val data: T) : NetworkResult<T>()

/**
 * [data] says what failed, when the caller knows.
 */
data class ResultFailure(val data: Any? = null) : NetworkResult<Nothing>()
