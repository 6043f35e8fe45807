/*
 * Turns a file path into a content address under the app's own authority and serves that address
 * back. openFile, getType and query all read the URI's path as the absolute file path, so uriFor
 * and they must keep the same layout. Reads return a read-only descriptor, a type guessed from the
 * extension and a one-row cursor of name and size; insert, delete and update change nothing.
 */
package com.belvirex.JewelMerge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Lends the mail and share apps read access to a file that the game attaches: Android lets no
 * file:// address leave the app, and the game's own files are private to it. Only apps that an
 * intent grants the content address to can read it.
 */
public class AttachmentProvider extends ContentProvider {
    static Uri uriFor(Context context, File file) {
        // The authority is the package name plus ".attachments", so it must match the provider's
        // declared authority or no app can resolve the address.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".attachments").path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not used: the file always opens read-only, and a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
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
}
