/*
 * A failed call's HTTP status, response body and parse-failure flag.
 */
package com.moengage.inapp.internal.model.network

internal data class ErrorData(val code: Int, val message: String, val hasParsingException: Boolean)
