/*
 * Converts campaign and stat models to and from the ContentValues and Cursor forms used by SQLite
 * storage. Writes put each field under its column name, with InAppState serialized to a JSON
 * string by CampaignSerializer. Reads take columns by position, so each query must select columns
 * in the order the indexes here expect. The status and state helpers build value sets holding only
 * that one column.
 */
package com.moengage.inapp.internal.storage.mapper

import android.content.ContentValues
import android.database.Cursor
import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.CampaignStat
import com.moengage.inapp.internal.model.meta.InAppState
import com.moengage.inapp.internal.storage.CampaignSerializer
import org.json.JSONObject

internal class CampaignDataMapper {

    fun entityToValues(entity: CampaignEntity): ContentValues {
        val contentValues = ContentValues()

        // An id of -1 means the entity has no row id yet, so _id is left out of the values.
        if (entity.id != -1L) {
            contentValues.put("_id", entity.id)
        }
        contentValues.apply {
            put("campaign_id", entity.campaignId)
            put("type", entity.type)
            put("status", entity.status)
            // State is stored as JSON text; entityFromCursor parses it back with JSONObject, which
            // throws if the column holds invalid JSON.
            put("state", CampaignSerializer().stateToJson(entity.state).toString())
            put("priority", entity.priority)
            put("last_updated_time", entity.lastUpdatedTime)
            put("template_type", entity.templateType)
            put("deletion_time", entity.deletionTime)
            put("last_received_time", entity.lastReceivedTime)
            put("campaign_meta", entity.campaignMeta)
        }
        return contentValues
    }

    fun entityFromCursor(cursor: Cursor): CampaignEntity {
        // Indexes 0 through 10 must match the query's column order: _id, campaign_id, type,
        // status, state, priority, last_updated_time, template_type, deletion_time,
        // last_received_time, campaign_meta.
        return CampaignEntity(
            id = cursor.getLong(0),
            campaignId = cursor.getString(1),
            type = cursor.getString(2),
            status = cursor.getString(3),
            state = CampaignSerializer().stateFromJson(JSONObject(cursor.getString(4))),
            priority = cursor.getLong(5),
            lastUpdatedTime = cursor.getLong(6),
            templateType = cursor.getString(7).orEmpty(),
            deletionTime = cursor.getLong(8),
            lastReceivedTime = cursor.getLong(9),
            campaignMeta = cursor.getString(10)
        )
    }

    fun entityListFromCursor(cursor: Cursor?): List<CampaignEntity> {
        // A null or empty cursor yields an empty list. The cursor is moved to its end but not
        // closed here, so the caller must close it.
        if (cursor != null && cursor.moveToFirst()) {
            val list = mutableListOf<CampaignEntity>()
            do {
                list.add(entityFromCursor(cursor))
            } while (cursor.moveToNext())
            return list
        }
        return emptyList()
    }

    fun readIds(cursor: Cursor?): Set<String> {
        val set = mutableSetOf<String>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Reads only column 0; repeated ids collapse into one set entry.
                set.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }
        return set
    }

    fun statusToValues(status: String): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("status", status)
        return contentValues
    }

    fun stateToValues(state: InAppState): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("state", CampaignSerializer().stateToJson(state).toString())
        return contentValues
    }

    fun statToValues(stat: CampaignStat): ContentValues {
        val contentValues = ContentValues()
        // The same -1 rule as entityToValues: a new stat has no _id in its values.
        if (stat.id != -1L) contentValues.put("_id", stat.id)
        contentValues.apply {
            put("timestamp", stat.timestamp)
            put("request_id", stat.requestId)
            // The payload is stored as JSON text, and statFromCursor parses it back from column 3
            // after timestamp and request_id.
            put("payload", stat.payload.toString())
        }
        return contentValues
    }

    fun statFromCursor(cursor: Cursor): CampaignStat = CampaignStat(
        id = cursor.getLong(0),
        timestamp = cursor.getLong(1),
        requestId = cursor.getString(2),
        payload = JSONObject(cursor.getString(3))
    )
}
