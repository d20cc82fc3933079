/*
 * A campaign's display state: times shown, last show time, clicked.
 */
package com.moengage.inapp.internal.model.meta

internal data class InAppState(val showCount: Long, val lastShowTime: Long, val isClicked: Boolean)
