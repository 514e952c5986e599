package com.tallevel.voicechanger.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store about a file, added or changed (0) or deleted (1). Either way the file is
 * scanned: the scanner adds or updates the entry of a file that exists and drops the entry of one
 * that is gone.
 */
public class MediaScanNotifier {

    public MediaScanNotifier(Context context, File file, int action) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
