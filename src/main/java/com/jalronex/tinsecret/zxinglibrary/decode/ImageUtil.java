/*
 * Resolves a picked picture's Uri to a readable file path. Document Uris from the external
 * storage, downloads and media providers are mapped to real paths. File Uris give their own path,
 * and other content Uris are looked up in the _data column. Whenever none of these yields a path,
 * the bytes are copied into a cache file. getDataColumn performs every content resolver lookup,
 * and copyToCache is the shared fallback.
 */
package com.jalronex.tinsecret.zxinglibrary.decode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked picture's Uri into a file path.
 */
public class ImageUtil {

    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        // Null input returns null at once, without even trying the cache copy.
        if (context == null || imageUri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String authority = imageUri.getAuthority();
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                // Only the primary volume is mapped, e.g. primary:DCIM/a.jpg becomes the external
                // storage directory plus /DCIM/a.jpg. Any other volume id falls through to the
                // cache copy.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A numeric download id is turned into a public_downloads content Uri. A
                    // non-numeric id makes parseLong throw NumberFormatException, and the Uri is
                    // then copied instead.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    String path = getDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException e) {
                    // not a numeric id: copied below
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The type prefix picks the MediaStore table, e.g. image:42 queries Images with
                // _ID 42. A docId without a colon is queried with an empty id.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String path = getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{split.length > 1 ? split[1] : ""});
                if (path != null) {
                    return path;
                }
            }
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            String path = getDataColumn(context, imageUri, null, null);
            // The existence check sends a _data value that points at no existing file to the copy
            // instead.
            if (path != null && new File(path).exists()) {
                return path;
            }
        }
        return copyToCache(context, imageUri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            // Any query exception, an empty result or a missing _data column gives null, so
            // callers fall back rather than fail.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the picture the Uri points at into the cache, for providers that give no file path.
     */
    private static String copyToCache(Context context, Uri uri) {
        // The copy is named by the current time and placed in the app's cache directory.
        File file = new File(context.getCacheDir(), "scan_" + System.currentTimeMillis() + ".img");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1. Any exception during open or copy
            // returns null instead of a path.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
