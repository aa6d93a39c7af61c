/*
 * Resolves a uri to a file path. File uris return their path directly. Media-document uris are
 * turned into a query by id on a MediaStore collection, and any other uri is queried as it is for
 * its DATA column.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * File-system path of a file:// or content:// uri (media documents included), or null when
     * the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document ids have the form type:id, so "image:42" queries the images collection for
            // _ID 42. Any type other than video or audio also goes to images.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + "=?";
            args = new String[]{split[1]};
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed in finally, so it is released on both return paths.
            cursor.close();
        }
    }
}
