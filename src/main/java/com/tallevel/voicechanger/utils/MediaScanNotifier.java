package com.tallevel.voicechanger.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

/**
 * Tells the media store about a file: ACTION_CHANGED scans it in, ACTION_DELETED drops its entry.
 */
public class MediaScanNotifier {
    public static final int ACTION_CHANGED = 0;
    public static final int ACTION_DELETED = 1;

    public MediaScanNotifier(Context context, File file, int action) {
        if (action == ACTION_DELETED) {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } else {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}
