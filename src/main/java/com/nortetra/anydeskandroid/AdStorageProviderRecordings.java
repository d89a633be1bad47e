/*
 * Exposes the app's recordings directory as a storage root, built the same way as the downloads
 * root but under its own authority suffix. queryRoots returns one row keyed by the directory's
 * absolute path. That path serves as both the root id and the document id of the top directory,
 * and the row also reports the free space at query time.
 */
package com.nortetra.anydeskandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.nortetra.anydeskandroif.R;

import java.io.File;

public class AdStorageProviderRecordings extends AdDocumentsProvider {
    public static String authority(Context context) {
        // The ".documents.recordings" suffix keeps this authority distinct from the downloads
        // provider in the same package.
        return context.getPackageName() + ".documents.recordings";
    }

    public static Uri rootsUri(Context context) {
        return DocumentsContract.buildRootsUri(authority(context));
    }

    @Override
    protected String getAuthority() {
        return authority(this.getContext());
    }


    @Override
    public Cursor queryRoots(String[] projection) {
        // A null projection means all columns, so the base class's rootProjection is used.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : rootProjection);

        MatrixCursor.RowBuilder row = result.newRow();

        File dlDir = new File(MainApplication.getRecordingDir(this.getContext()));

        row.add(DocumentsContract.Root.COLUMN_ROOT_ID, dlDir.getAbsolutePath());
        row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, dlDir.getAbsolutePath());

        row.add(DocumentsContract.Root.COLUMN_TITLE, "NorteTra Recordings");
        // Document creation is allowed, and the root is flagged as local-only.
        row.add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_SUPPORTS_CREATE | DocumentsContract.Root.FLAG_LOCAL_ONLY);
        row.add(DocumentsContract.Root.COLUMN_ICON, R.mipmap.ic_storage_recordings);
        row.add(DocumentsContract.Root.COLUMN_AVAILABLE_BYTES, dlDir.getFreeSpace());
        return result;
    }

}
