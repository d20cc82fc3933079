/*
 * The two kinds of in-app campaign payload: HTML and native.
 */
package com.moengage.inapp.internal.model.enums

internal enum class InAppType { HTML, NATIVE }
