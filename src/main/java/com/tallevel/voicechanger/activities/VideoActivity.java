/*
 * Plays the single video file named by an intent extra and offers share and delete actions.
 * onCreate sets up the views only when storage-write permission is held, and onStart finishes the
 * activity when it is not. Touches on the video itself are swallowed, so playback starts only from
 * the play button's onClick. That handler shows the MediaController with no timeout. The
 * controller's show and hide overrides switch the play button's visibility and the keep-screen-on
 * flag. Delete pauses playback, removes the file on a background task, notifies the media scanner
 * and closes the activity on success.
 */
package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.tallevel.permission.PermissionHelper;
import com.tallevel.voicechanger.StoragePaths;
import com.tallevel.voicechanger.activities.base.BaseActivity;
import com.tallevel.voicechanger.utils.DialogHelper;
import com.tallevel.voicechanger.utils.MediaScanNotifier;
import com.bianyin.voice.R;

import java.io.File;

public class VideoActivity extends BaseActivity {
    protected VideoView videoView;
    protected MediaController mediaController;
    protected String videoPath;
    protected ImageButton playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Without the permission, videoView, playButton and mediaController stay null, and onStart
        // then finishes the activity.
        if (PermissionHelper.hasPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Null if the extra is absent. The same path is used for playback, sharing and
            // deletion.
            videoPath = getIntent().getStringExtra("extra.VideoActivity.VideoPath");

            videoView = (VideoView) findViewById(R.id.videoView);
            playButton = (ImageButton) findViewById(R.id.playVideoButton);

            videoView.setVideoPath(videoPath);

            // Subclassed so the play button and screen state follow the controller. When hidden,
            // the button shows and the screen may sleep; when shown, the button is gone and the
            // screen stays on.
            mediaController = new MediaController(this) {

                @Override
                public void hide() {
                    super.hide();
                    playButton.setVisibility(View.VISIBLE);
                    VideoActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void show(int timeout) {
                    super.show(timeout);
                    playButton.setVisibility(View.GONE);
                    VideoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Rests at 100 ms rather than 0. The controller is attached and anchored only
                    // once the media is prepared.
                    videoView.seekTo(100);
                    videoView.setMediaController(mediaController);
                    mediaController.setAnchorView(videoView);
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; //Avoids user touch
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Returns to the same 100 ms rest point on completion. Hiding the controller
                    // runs the hide override, which brings back the play button and clears
                    // keep-screen-on.
                    videoView.seekTo(100);
                    mediaController.hide();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();

        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    /**
     * The play button's click handler. It rewinds to 0, not the 100 ms rest point, and show(0)
     * keeps the controller up until hide is called, for example on completion.
     */
    public void onClick(View view) {
        videoView.seekTo(0);
        videoView.start();
        mediaController.show(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.shareMenu:
                // StoragePaths builds the shareable URI from videoPath. The read-grant flag lets
                // the receiving app open it, and a null title gives the platform's default chooser
                // title.
                Uri uri = StoragePaths.getFileUri(this, new File(videoPath));

                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, uri);
                i.setType("video/mp4");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i, null));
                return true;

            case R.id.deleteMenu:
                DialogHelper.createDialog(this, null, R.string.delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread in the confirm callback, before the background
                        // delete starts.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                File videoFile = new File(videoPath);
                                // File.delete returns false instead of throwing when the file
                                // cannot be removed, which leads to the error toast.
                                return videoFile.delete();
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                onDeleted(result);
                            }

                            protected void onDeleted(Boolean success) {
                                if (success) {
                                    // Uses the application context because the activity finishes
                                    // right after the scanner is told about the removed file.
                                    new MediaScanNotifier(getApplicationContext(), new File(videoPath), 1);

                                    finish();
                                }
                                else {
                                    Toast.makeText(VideoActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute();
                    }
                }).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
