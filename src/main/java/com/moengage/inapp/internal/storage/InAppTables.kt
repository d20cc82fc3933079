package com.moengage.inapp.internal.storage

/**
 * The tables that CampaignDataMapper maps rows of, their columns in the order it reads them.
 */
internal const val CREATE_CAMPAIGN_TABLE = "CREATE TABLE IF NOT EXISTS inapp_campaigns (" +
    "_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, type TEXT, status TEXT, state TEXT, " +
    "priority INTEGER, last_updated_time INTEGER, template_type TEXT, deletion_time INTEGER, " +
    "last_received_time INTEGER, campaign_meta TEXT)"

internal const val CREATE_STATS_TABLE = "CREATE TABLE IF NOT EXISTS inapp_stats (" +
    "_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, request_id TEXT, payload TEXT)"
