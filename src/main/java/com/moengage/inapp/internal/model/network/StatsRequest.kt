/*
 * Copies the common fields of a base request and adds the one saved stat to upload.
 */
package com.moengage.inapp.internal.model.network

import com.moengage.inapp.internal.model.CampaignStat

internal class StatsRequest(base: InAppMetaRequest, val stat: CampaignStat) :
    InAppMetaRequest(base.uniqueId, base.sdkVersion, base.os, base.deviceType, base.inAppVersion, base.queryParams)
