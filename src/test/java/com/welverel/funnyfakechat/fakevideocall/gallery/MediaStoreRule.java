/*
 * Serves image rows under the "media" authority from PNG files that add writes into the app's
 * files folder. before registers one anonymous provider with Robolectric's content resolver. Its
 * query reads the shared rows list on each call, so images added later show up on the next query.
 * Each returned row fills exactly the columns the caller asks for.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The media store the test hands in: real PNG files in the app's files folder, listed by a
 * provider under the "media" authority with the columns the gallery reads, and the scan of a
 * camera's file.
 */
public final class MediaStoreRule extends ExternalResource {
    /**
     * Each row holds the absolute path, "id-" plus the album name, and the album name.
     */
    private final List<String[]> rows = new ArrayList<>();

    @Override
    protected void before() {
        ContentProvider provider = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String[] row : rows) {
                    // Only selectionArgs[0] is used, and it is compared with the album name
                    // whatever the selection text says. Null arguments return every row.
                    if (selectionArgs != null && !row[2].equals(selectionArgs[0])) {
                        continue;
                    }
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Any other column, such as _id, gets the row's index as text; for
                        // example, the third row added gives "2". indexOf compares arrays by
                        // identity, so each row finds its own index.
                        values[i] = projection[i].equals("_data") ? row[0] : projection[i].equals("bucket_id") ? row[1] : projection[i].equals("bucket_display_name") ? row[2] : String.valueOf(rows.indexOf(row));
                    }
                    cursor.addRow(values);
                }
                return cursor;
            }

            /** Android hands a file:// camera target to the media store to scan; its path comes back. */
            @Override
            public Bundle call(String method, String path, Bundle extras) {
                // The second parameter is the file path, which comes back as a file Uri under
                // EXTRA_STREAM.
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return scanned;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Attaching the info gives the provider its authority, and registering it makes queries
        // for "media" reach it.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", provider);
    }

    /** Writes a 400x300 PNG and lists it in the given album; returns its path. */
    public String add(String album, String name) throws Exception {
        // Only the name sets the file, so the same name used in two albums writes to one file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        rows.add(new String[]{file.getAbsolutePath(), "id-" + album, album});
        return file.getAbsolutePath();
    }
}
