/*
 * Stores events through the shared DatabaseManager that init takes from AppHelper; track has to
 * come after init, and each event becomes one row.
 */
package com.calrenor.base.analytics;

import android.content.ContentValues;
import android.content.Context;

import com.calrenor.base.database.DatabaseManager;
import com.calrenor.base.entity.TrackingEvent;
import com.calrenor.base.utils.AppHelper;

import org.json.JSONObject;

/**
 * Records tracking events in the mdata_events table.
 */
public class Tracker {
    private static DatabaseManager database;

    public static void init(Context context) {
        database = AppHelper.getDatabaseManager();
    }

    /**
     * Returns the row id, or -1 when the event could not be stored (also before init).
     */
    public static long track(TrackingEvent event) {
        if (database == null || event == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // Null names and params become "" and "{}" so every row has a name and a JSON object.
        // Params are serialized with JSONObject, and the timestamp is stored as its decimal
        // string.
        values.put("eventname", event.name == null ? "" : event.name);
        values.put("eventcontent", event.params == null ? "{}" : new JSONObject(event.params).toString());
        values.put("createtime", String.valueOf(event.timestamp));
        values.put("eventtype", event.type);
        return database.insert("mdata_events", values);
    }
}
