/*
 * Fake MediaStore for tests: register stores the image path and installs the provider under the
 * "media" authority, after which every query returns a single row for that image.
 */
package com.calrenor.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.robolectric.Robolectric;

/** The device's MediaStore for tests: one image, whose path a test sets. */
public class TestMediaProvider extends ContentProvider {
    static String imagePath;

    static void register(String path) {
        imagePath = path;
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Whatever columns are asked for, _ID holds 42 and every other column holds imagePath, so
        // a lookup of the data path finds the test's file; TwitterShareTest expects this id at the
        // end of the image URI.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = BaseColumns._ID.equals(projection[i]) ? (Object) 42 : imagePath;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
