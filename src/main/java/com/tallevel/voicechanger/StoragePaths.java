/*
 * Resolves the app's storage locations into shared static fields and shares files through a
 * content provider. initPaths reads the saved audio and video folders from the filepaths XML
 * resource and derives the temp working files under the app's external files dir. The path fields
 * stay null until it runs, and AppSettings and TempFileCleaner read them. TempFileCleaner moves
 * the recording out of an older temp folder into the new one on a background task and reports
 * progress through three abstract callbacks.
 */
package com.tallevel.voicechanger;

import android.Manifest;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.tallevel.permission.PermissionHelper;
import com.tallevel.voicechanger.utils.FileUtils;
import com.bianyin.voice.R;
import com.commonsware.cwac.provider.StreamProvider;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Utility to handle the app storage initialization
 */
public class StoragePaths {

    /**
     * Older storage locations, checked only by TempFileCleaner to find a folder to migrate.
     */
    public static String appDataDir = new File(Environment.getExternalStorageDirectory(), "com.example.voicechanger").getAbsolutePath();
    public static String legacyTempDir = new File(new File(Environment.getExternalStorageDirectory(), "VoiceChangerWE") , ".tmp").getAbsolutePath();

    public static String videoDir = null;
    public static String audioDir = null;
    public static String tempDir = null;
    public static String recordWavPath = null;
    public static String importPath = null;
    public static String tmpWavPath = null;
    public static String record2WavPath = null;
    public static String voiceWavPath = null;
    public static String voiceMp3Path = null;

    public static String framePath = null;
    public static String frameTmpPath = null;
    /**
     * Regular expression; files in the old folder whose names match it survive cleanup.
     */
    public static String filePattern = "voice-changer-.*\\.mp3";
    public static String recordedMp3Name = "voice_changer_r.mp3";
    public static String processedMp3Name = "voice_changer_n.mp3";

    public static void initPaths(Context context) {
        XmlResourceParser xpp = context.getResources().getXml(R.xml.filepaths);
        try {
            // Pull-parser loop: inspect the current event, then advance with next until
            // END_DOCUMENT.
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    if ("external-path".equals(xpp.getName())) {
                        // The path attribute is resolved against the external storage root;
                        // entries other than saved_audio and saved_video are ignored.
                        String path = new File(Environment.getExternalStorageDirectory(), xpp.getAttributeValue(null, "path")).getAbsolutePath();
                        String name = xpp.getAttributeValue(null, "name");

                        // A missing name attribute makes this switch throw on null, which lands in
                        // the catch below.
                        switch (name) {
                            case "saved_audio":
                                audioDir = path;
                                break;
                            case "saved_video":
                                videoDir = path;
                                break;
                        }
                    }
                }

                xpp.next();
            }
        } catch (Exception e) {
            // Any parse failure replaces both folders with fixed defaults, even one already read
            // from the XML.
            e.printStackTrace();
            /** Predetermined paths **/
            audioDir = new File(Environment.getExternalStorageDirectory(), "VoiceChangerWithEffects/audio").getAbsolutePath();
            videoDir = new File(Environment.getExternalStorageDirectory(), "VoiceChangerWithEffects/video").getAbsolutePath();
        } finally {
            xpp.close();
        }

        // Temp files live under the app-specific external files dir, independent of the folders
        // configured in the XML.
        tempDir = new File(context.getExternalFilesDir(null), ".tmp").getAbsolutePath();
        recordWavPath = new File(tempDir, "record.wav").getAbsolutePath();
        importPath = new File(tempDir, "import.tmp").getAbsolutePath();
        tmpWavPath = new File(tempDir, "tmp.wav").getAbsolutePath();
        record2WavPath = new File(tempDir, "record2.wav").getAbsolutePath();
        voiceWavPath = new File(tempDir, "voice.wav").getAbsolutePath();
        voiceMp3Path = new File(tempDir, "voice.mp3").getAbsolutePath();
        framePath = new File(tempDir, "frame.jpg").getAbsolutePath();
        frameTmpPath = new File(tempDir, "frame.tmp").getAbsolutePath();
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return StreamProvider.getUriForFile(getFileProviderAuthority(), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static String getFileProviderAuthority() {
        // Passed to StreamProvider.getUriForFile as the provider authority.
        return "com.example.voicechanger.fileprovider";
    }

    public static abstract class TempFileCleaner {
        public void startCleanup(Context context) {
            File legacyTempDirToDelete = null;
            File tempDirToCreate = null;

            /** Find the folder to be converted/removed **/
            if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Migration needs write permission and runs only when the new temp dir is absent;
                // the first existing old folder is chosen, legacyTempDir before appDataDir.
                tempDirToCreate = new File(tempDir);
                if (!tempDirToCreate.exists()) {
                    File[] oldDirs = new File[]{
                            new File(legacyTempDir),
                            new File(appDataDir)
                    };

                    for (File oldDir : oldDirs) {
                        if (oldDir.exists() && oldDir.isDirectory()) {
                            legacyTempDirToDelete = oldDir;
                            break;
                        }
                    }
                }
            }

            // With no folder to migrate, only onCleanupCancelled fires, synchronously on the
            // calling thread.
            if (legacyTempDirToDelete == null) {
                onCleanupCancelled();
            } else {
                new AsyncTask<File, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        onCleanupStart();
                    }

                    @Override
                    protected Void doInBackground(File... params) {
                        // The indices follow the argument order of execute below; both are
                        // non-null because they are set together in the permission branch.
                        File tempDirToCreate = params[0];
                        File legacyTempDirToDelete = params[1];

                        // The new folder is created before the old record.wav is copied into
                        // recordWavPath.
                        tempDirToCreate.mkdirs();
                        FileUtils.setNoMedia(tempDirToCreate, true);

                        File oldRecord = new File(legacyTempDirToDelete, "record.wav");
                        File newRecord = new File(recordWavPath);

                        if (oldRecord.exists() && oldRecord.isFile()) {
                            FileUtils.copyFile(context, oldRecord, newRecord);
                        }

                        File[] files = legacyTempDirToDelete.listFiles();

                        if (files != null) {
                            for (File file : files) {
                                // Deletes everything except plain files matching filePattern.
                                // Example: with record.wav, voice-changer-1.mp3 and a subfolder,
                                // record.wav and the subfolder go and the mp3 stays, so the next
                                // check keeps the old folder.
                                if (!file.isFile() || !file.getName().matches(filePattern)) {
                                    FileUtils.deleteFile(file);
                                }
                            }
                        }

                        if (FileUtils.isEmptyDir(legacyTempDirToDelete)) {
                            FileUtils.deleteFile(legacyTempDirToDelete);
                        }

                        // Debug builds hold the task three more seconds before it completes.
                        if (AppConfig.DEBUG) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        super.onPostExecute(v);

                        // onCleanupCancelled follows onCleanupDone here, so it is called at the
                        // end of every path through startCleanup.
                        onCleanupDone();
                        onCleanupCancelled();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();

                        onCleanupCancelled();
                    }
                }.execute(tempDirToCreate, legacyTempDirToDelete);
            }
        }

        protected abstract void onCleanupStart();
        protected abstract void onCleanupDone();
        protected abstract void onCleanupCancelled();
    }
}
