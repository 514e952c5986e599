/*
 * Manages a one-time promotional dialog for another app, keeping its state in static fields for
 * the life of the process. init decides whether the promo is active (requested and API 16+), and
 * if the dialog image is not cached in the temp directory, downloads it in the device language,
 * retrying once in English on failure, and saves it as PNG on a background thread. shouldShowPromo
 * requires an active promo, no stored dismissal, a stored countdown at zero and the cached image;
 * callers lower the countdown with decrementPromoCount. Showing the dialog stores the dismissal,
 * so it appears at most once.
 */
package com.tallevel.voicechanger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bianyin.voice.R;
import com.tallevel.voicechanger.utils.InviteGate;
import com.tallevel.voicechanger.utils.Preferences;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class VoiceToonerPromo {

    /**
     * Stays false until init runs, so every check before that reports the promo as off.
     */
    private static boolean enabled = false;
    /**
     * In-memory copy of the stored dismissal; once true it stays true for the process.
     */
    private static boolean promoDismissed = false;
    private static String imagePath;
    /**
     * Kept in a static field so the Target stays strongly reachable while Picasso loads, since
     * Picasso holds targets weakly.
     */
    private static Target downloadCallback;
    /**
     * Posted to the main thread after the image is saved; it must be set before the download
     * finishes to take effect.
     */
    private static Runnable afterDownload;

    public static void init(final Context context, boolean promoEnabled) {
        enabled = promoEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        promoDismissed = isDismissed(context);

        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "VoiceToonerPromo active: " + enabled);

        if (enabled) {
            File imageFile = new File(getImagePath());

            // A file cached by an earlier run skips the download entirely.
            if (!imageFile.exists()) {
                String currentLanguage = Locale.getDefault().getLanguage();

                downloadImage(context, currentLanguage, imageFile);
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static String getImagePath() {
        // Computed on the first call only; later changes to the temp directory are not picked up.
        if (imagePath == null) {
            File currentPromoFile = new File(StoragePaths.tempDir, "voicetooner.png");
            imagePath = currentPromoFile.getAbsolutePath();
        }

        return imagePath;
    }

    private static void downloadImage(final Context context, final String lang, final File file) {
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "VoiceToonerPromo downloading \"" + lang + "\" image file...");

        downloadCallback = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "VoiceToonerPromo downloaded \"" + lang + "\" image file");
                // Compression and the file write run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        file.getParentFile().mkdirs();

                        FileOutputStream out = null;

                        try {
                            out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                            // Reached only when opening the file and compressing do not throw.
                            if (afterDownload != null) {
                                new Handler(context.getMainLooper()).post(afterDownload);
                            }                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (out != null) {
                                try {
                                    out.close();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "VoiceToonerPromo could not download \"" + lang + "\" image file");

                // Any other language retries once with English; an English failure ends there,
                // leaving no image, so shouldShowPromo stays false.
                if (! "en".equals(lang)) {
                    //Produce recursive effect to download default image (english version)
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadImage(context, "en", file);
                        }
                    });
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // A new Picasso instance per download; the bitmap is resized to the dialog image
        // dimensions before it is saved.
        Picasso picassoObj = new Picasso.Builder(context).downloader(new OkHttp3Downloader(context)).build();

        picassoObj.load("http://promo.example/images/voicetooner/promodialog/{lang}.png".replace("{lang}", lang)).resizeDimen(R.dimen.voicetooner_promo_dialog_img_width, R.dimen.voicetooner_promo_dialog_img_height).into(downloadCallback);
    }


    public static boolean isImageReady() {
        return isEnabled() && (new File(getImagePath())).exists();
    }

    public static boolean shouldShowPromo(Context context) {
        // The count defaults to 4 when none is stored, so four decrementPromoCount calls (4, 3, 2,
        // 1, 0) are needed before the promo can show.
        return isEnabled() && !isDismissed(context) && getPromoCount(context) <= 0 && isImageReady();
    }

    public static void showPromoDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // Stored before the dialog appears, so the promo will not show again even if the app
        // closes with it open.
        Preferences.putBoolean(activity, "vtnrprswn", true);

        final ImageView promoImage = new ImageView(activity);
        promoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Reads the cached file; callers are expected to have checked isImageReady first.
        Picasso.with(activity).load(  "file://" + getImagePath())
                .into(promoImage);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("")
                .setPositiveButton(R.string.new_voice_changer_promo_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openVoiceTooner(activity);
                    }
                })
                .setNegativeButton(R.string.new_voice_changer_promo_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setOnDismissListener(dismissListener)
                .setCancelable(false)
                .setView(promoImage);

        // Back and outside touches cannot close it; either button closes it and triggers the
        // dismiss listener.
        dialog.create().show();
    }

    private static void openVoiceTooner(final Context context) {
        Preferences.putBoolean(context, "vtnrprswn", true);

        InviteGate.open(context, "com.tallevel.voicetooner");
    }

    public static boolean isDismissed(Context context) {
        // Only a false cache re-reads preferences, so a dismissal stored elsewhere is picked up on
        // the next call.
        if (promoDismissed) {
            return true;
        }

        promoDismissed = Preferences.getBoolean(context, "vtnrprswn", false);

        return promoDismissed;
    }

    private static int getPromoCount(Context context) {
        return Preferences.getInt(context, "vtnprctns", 4);
    }

    public static void decrementPromoCount(Context context) {
        int promoCount = getPromoCount(context);

        // At zero nothing is written, so the count never goes negative.
        if (promoCount > 0) {
            Preferences.putInt(context, "vtnprctns", --promoCount);
        }
    }

    public static void setAfterDownload(Runnable afterDownload) {
        VoiceToonerPromo.afterDownload = afterDownload;
    }
}
