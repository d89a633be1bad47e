/*
 * Exposes the device file system through the Storage Access Framework, using absolute file paths
 * as document ids both in the ids it returns and in the ids it receives. Queries fill MatrixCursor
 * rows through includeFile and register a notification URI on the cursor. Create, delete and
 * rename act directly on java.io.File and then notify both the document URI and the parent's
 * child-list URI, so registered cursors reload. Image thumbnails are decoded with power-of-two
 * sampling and handed back as a PNG written to the cache directory. Subclasses supply the
 * authority that every URI built here uses.
 */
package com.nortetra.anydeskandroid;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AdDocumentsProvider extends DocumentsProvider {
    protected static final String[] rootProjection = new String[]{Root.COLUMN_ROOT_ID,
            Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_ICON,
            Root.COLUMN_AVAILABLE_BYTES};

    /**
     * Default columns for document cursors, used whenever the caller passes a null projection.
     */
    private final static String[] documentProjection = new String[]{Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_ICON};

    final protected Logging log = new Logging("AdStorageProvider");

    /**
     * Appends one row describing the file, with its absolute path as the document id and its name
     * as the display name.
     */
    private void includeFile(MatrixCursor result, File file) {
        int flags = 0;

        // A regular file ending in ".nortetra" (for example "report.nortetra") gets its own MIME
        // type and the launcher icon instead of the extension lookup and the default icon.
        boolean isAdFile = !file.isDirectory() && file.getName().endsWith(".nortetra") && file.getName().length() > 8;

        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());

        final String mimeType = isAdFile ? "application/nortetra" : getDocumentType(file.getAbsolutePath());
        row.add(Document.COLUMN_MIME_TYPE, mimeType);

        // Write, rename and delete are offered only for writable entries; writable directories
        // also accept new children.
        if (file.canWrite()) {
            if (file.isDirectory()) {
                flags |= Document.FLAG_SUPPORTS_WRITE;
                flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
                flags |= Document.FLAG_SUPPORTS_RENAME;
                flags |= Document.FLAG_SUPPORTS_DELETE;
            } else {
                flags |= Document.FLAG_SUPPORTS_WRITE;
                flags |= Document.FLAG_SUPPORTS_RENAME;
                flags |= Document.FLAG_SUPPORTS_DELETE;
            }
        }

        // Only image types get the thumbnail flag, matching openDocumentThumbnail, which can only
        // decode bitmaps.
        if (mimeType.startsWith("image/")) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }

        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        if (isAdFile) {
            row.add(Document.COLUMN_ICON, R.mipmap.ic_launcher);
        }
    }

    /**
     * Notifies observers of the single document URI, such as cursors returned by queryDocument.
     */
    private void notifyDocumentChanged(final String documentId_) {
        final ContentResolver resolver = getContext().getContentResolver();
        final Uri uri = DocumentsContract.buildDocumentUri(getAuthority(), documentId_);
        resolver.notifyChange(uri, null);
    }

    /**
     * Notifies observers of a directory's listing URI, which is what queryChildDocuments registers
     * its cursor on.
     */
    private void notifyChildrenChanged(final String documentId_) {
        final ContentResolver resolver = getContext().getContentResolver();
        final Uri uri = DocumentsContract.buildChildDocumentsUri(getAuthority(), documentId_);
        resolver.notifyChange(uri, null);
    }

    @Override
    public String createDocument(final String parentId_, final String mimeType_, final String name_) {
        final boolean isFolder = Document.MIME_TYPE_DIR.equals(mimeType_);
        final File newFile = new File(parentId_, name_);
        try {
            final boolean created;
            if (isFolder) {
                created = newFile.mkdir();
            } else {
                created = newFile.createNewFile();
            }
            if (!created) {
                log.error("Error creating new " + (isFolder ? "directory" : "file") + " " + newFile);
                return null;
            }
            final String filePath = newFile.getAbsolutePath();
            notifyDocumentChanged(filePath);
            notifyChildrenChanged(parentId_);
            return filePath;
        } catch (final IOException e) {
            log.error("Error creating new " + (isFolder ? "directory" : "file") + " " + newFile);
            return null;
        }
    }

    @Override
    public void deleteDocument(final String documentId_) {
        final File file = new File(documentId_);
        AppUtils.deleteRecursively(file);
        notifyDocumentChanged(documentId_);
        notifyChildrenChanged(file.getParent());

    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getDocumentType(String documentId_) {
        final File file = new File(documentId_);
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        } else {
            final int lastDot = file.getName().lastIndexOf('.');
            if (lastDot >= 0) {
                final String extension = file.getName().substring(lastDot + 1);
                final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime != null) {
                    return mime;
                }
            }
        }

        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openDocument(final String documentId_, final String mode_,
                                             final CancellationSignal signal) throws FileNotFoundException {
        // The mode string ("r", "w", "rw" and so on) is converted by parseMode; a file that cannot
        // be opened raises FileNotFoundException.
        return ParcelFileDescriptor.open(new File(documentId_), ParcelFileDescriptor.parseMode(mode_));
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(final String documentId_, final Point sizeHint_,
                                                     final CancellationSignal signal)
            throws FileNotFoundException {

        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image dimensions into options without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(documentId_, options);
        final int targetHeight = sizeHint_.y * 2;
        final int targetWidth = sizeHint_.x * 2;
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;

        // Double the sample size until half of each dimension fits within the target size.
        int inSampleSize = 1;

        // Worked example: a 4000x3000 image with a 256x256 hint gives a 512x512 target and halves
        // of 2000x1500. The sample size doubles 1→2→4 until 500 and 375 are both at most 512, so
        // the image decodes at about 1000x750.
        if (actualHeight > targetHeight || actualWidth > targetWidth) {
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;
            while ((halfHeight / inSampleSize) > targetHeight
                    || (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        // The second pass decodes real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(documentId_, options);

        // Write out the thumbnail to a temporary file
        if (bitmap == null) {
            // Files that BitmapFactory cannot decode produce no thumbnail.
            return null;
        }

        File tempFile = null;
        FileOutputStream out = null;
        try {
            // The temporary file goes in the cache directory, and the finally block closes the
            // stream even when compress or the write fails.
            tempFile = File.createTempFile("thumbnail", null, getContext().getCacheDir());
            out = new FileOutputStream(tempFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (final IOException e) {
            log.error("Error writing thumbnail", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    log.error("Error closing thumbnail", e);
                }
            }
        }

        // Describes the whole temporary file, from offset 0 with unknown length, opened read-only.
        return new AssetFileDescriptor(
                ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY),
                0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public Cursor queryChildDocuments(final String parentDocumentId_, final String[] projection_,
                                      final String sortOrder_) {
        final MatrixCursor result = createCursor(projection_);

        final ContentResolver resolver = getContext().getContentResolver();
        final Uri uri = DocumentsContract.buildChildDocumentsUri(getAuthority(), parentDocumentId_);
        result.setNotificationUri(resolver, uri);

        final File parent = new File(parentDocumentId_);
        if (parent.exists()) {
            final File[] files = parent.listFiles();
            if (files != null) {
                for (final File file : files) {
                    includeFile(result, file);
                }
            }
        }
        return result;
    }

    @Override
    public Cursor queryDocument(final String documentId_, final String[] projection_) {
        final MatrixCursor result = createCursor(projection_);

        final ContentResolver resolver = getContext().getContentResolver();
        final Uri uri = DocumentsContract.buildDocumentUri(getAuthority(), documentId_);
        result.setNotificationUri(resolver, uri);

        final File file = new File(documentId_);
        if (file.exists()) {
            includeFile(result, new File(documentId_));
        }
        return result;
    }

    @Override
    public String renameDocument(final String documentId_, final String displayName_) {
        final File oldDocument = new File(documentId_);
        final String parent = oldDocument.getParent();
        final File newDocument = new File(parent, displayName_);
        final String newDocumentId = newDocument.getAbsolutePath();

        boolean ok = false;
        // renameTo would replace a document that already has the new name
        if (parent != null && !newDocument.exists()) {
            try {
                ok = oldDocument.renameTo(newDocument);
            } catch (Throwable e) {
            }
        }

        if (ok) {
            notifyDocumentChanged(documentId_);
            notifyDocumentChanged(newDocumentId);
            // Both the old and the new ids are notified, because observers may hold either one;
            // the parent listing changes as well.
            notifyChildrenChanged(oldDocument.getParent());
            return newDocumentId;
        }

        return null;
    }

    private MatrixCursor createCursor(final String[] projection_) {
        return new MatrixCursor(projection_ == null ? documentProjection : projection_);
    }

    /**
     * Authority placed into every document and child URI this class builds for notifications.
     */
    abstract protected String getAuthority();
}
