package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.DocumentsContract;
import com.nortetra.anydeskandroid.AdStorageProviderDownloads;
import com.nortetra.anydeskandroid.AdStorageProviderRecordings;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.MainApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Downloads and Recordings document providers show the app's folders to the system's file picker. */
@RunWith(RobolectricTestRunner.class)
public class DocumentProvidersTest {

    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
        }
        c.close();
        return names;
    }

    /** The provider as the system creates it from the manifest's declaration for the authority. */
    private static <T extends android.content.ContentProvider> T fromManifest(Class<T> cls, String authority) {
        android.content.pm.ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(authority, 0);
        assertEquals(cls.getName(), info.name);
        return Robolectric.buildContentProvider(cls).create(info).get();
    }

    private static String rootId(android.provider.DocumentsProvider p) throws Exception {
        Cursor roots = p.queryRoots(null);
        assertEquals(1, roots.getCount());
        roots.moveToFirst();
        String id = roots.getString(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_DOCUMENT_ID));
        roots.close();
        return id;
    }

    @Test
    public void downloadsRootListsCreatesRenamesAndDeletesFiles() throws Exception {
        LaunchApp.start();
        String authority = AdStorageProviderDownloads.authority(RuntimeEnvironment.getApplication());
        AdStorageProviderDownloads p = fromManifest(AdStorageProviderDownloads.class, authority);
        String root = rootId(p);
        assertEquals(MainApplication.getDownloadDir(RuntimeEnvironment.getApplication()), root);
        assertTrue(new File(root, "received.txt").createNewFile());
        assertTrue(names(p.queryChildDocuments(root, null, (String) null)).contains("received.txt"));

        String doc = p.createDocument(root, "text/plain", "notes.txt");
        assertTrue(new File(doc).isFile());
        assertNull(p.createDocument(root, "text/plain", "received.txt")); // an existing name is not handed out
        assertNull(p.renameDocument(doc, "received.txt"));
        String renamed = p.renameDocument(doc, "minutes.txt");
        assertEquals(new File(root, "minutes.txt").getAbsolutePath(), renamed);
        assertTrue(names(p.queryChildDocuments(root, null, (String) null)).contains("minutes.txt"));
        p.deleteDocument(renamed);
        assertFalse(new File(renamed).exists());
        assertFalse(names(p.queryChildDocuments(root, null, (String) null)).contains("minutes.txt"));
    }

    @Test
    public void recordingsRootIsTheRecordingFolderWithItsFolders() throws Exception {
        LaunchApp.start();
        String authority = AdStorageProviderRecordings.authority(RuntimeEnvironment.getApplication());
        AdStorageProviderRecordings p = fromManifest(AdStorageProviderRecordings.class, authority);
        String root = rootId(p);
        assertEquals(MainApplication.getRecordingDir(RuntimeEnvironment.getApplication()), root);
        String dir = p.createDocument(root, DocumentsContract.Document.MIME_TYPE_DIR, "2026");
        assertTrue(new File(dir).isDirectory());
        Cursor c = p.queryDocument(dir, null);
        c.moveToFirst();
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, c.getString(c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE)));
        c.close();
        p.deleteDocument(dir);
        assertFalse(new File(dir).exists());
    }
}
