/*
 * Static helpers over one table, each getting the shared DatabaseManager from AppHelper on every
 * call. savePurchase adds a row when a purchase is paid, containsPurchase and getPurchases read
 * rows back, and removePurchase deletes a row once it is settled. The helpers keep no state of
 * their own, so the table is the only record between calls.
 */
package com.calrenor.base.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrenor.base.database.DatabaseManager;
import com.calrenor.base.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases that are paid but not yet settled, kept in the orders table (CacheConstants) until the
 * server has confirmed them, so the background task (PollHelper) can confirm them again. Keyed by
 * the SDK order id.
 */
public class PurchaseRecords {

    /**
     * One saved purchase: its channel ("google" or "onestore"), the store's purchase JSON and
     * signature, and for ONE store its purchase id (ext1) and order id (ext2).
     */
    public static class Record {
        public String orderId;
        public String channel;
        public String data;
        public String sign;
        public String ext1;
        public String ext2;
    }

    /**
     * Looked up on each call rather than held, so whatever database AppHelper holds at that moment
     * is used.
     */
    private static DatabaseManager database() {
        return AppHelper.getDatabaseManager();
    }

    public static boolean containsPurchase(String orderId) {
        Cursor cursor = database().query("orders", new String[]{"orderid"}, "orderid = ?", new String[]{orderId});
        try {
            // A null cursor counts as not found, and the cursor is closed on every path.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the row id, or -1 when it could not be stored (e.g. the order is already saved).
     */
    public static long savePurchase(String channel, String orderId, String sign, String data, String ext1, String ext2) {
        ContentValues values = new ContentValues();
        values.put("orderid", orderId);
        values.put("channel", channel);
        values.put("orderdata", data);
        // A null signature is stored as an empty string, and the time of saving is stored as a
        // millisecond string.
        values.put("ordersign", sign == null ? "" : sign);
        values.put("createtime", String.valueOf(System.currentTimeMillis()));
        values.put("ext1", ext1);
        values.put("ext2", ext2);
        return database().insert("orders", values);
    }

    public static int removePurchase(String orderId) {
        // Deletes every row with this order id and returns what DatabaseManager.delete reports.
        return database().delete("orders", "orderid = ?", new String[]{orderId});
    }

    public static List<Record> getPurchases() {
        List<Record> records = new ArrayList<>();
        Cursor cursor = database().query("orders",
                new String[]{"orderid", "channel", "orderdata", "ordersign", "ext1", "ext2"}, null, null);
        // A null cursor gives an empty list, the same result as an empty table.
        if (cursor == null) {
            return records;
        }
        try {
            // DatabaseManager hands the cursor back already on its first row.
            if (cursor.getCount() > 0) {
                // The do-while reads the current row before moving, where a plain while
                // (moveToNext()) would skip the first purchase. Columns are read by their position
                // in the projection above.
                do {
                    Record record = new Record();
                    record.orderId = cursor.getString(0);
                    record.channel = cursor.getString(1);
                    record.data = cursor.getString(2);
                    record.sign = cursor.getString(3);
                    record.ext1 = cursor.getString(4);
                    record.ext2 = cursor.getString(5);
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
