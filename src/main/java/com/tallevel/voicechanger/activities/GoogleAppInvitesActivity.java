package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.tallevel.voicechanger.AppSettings;
import com.bianyin.voice.R;

/**
 * Opens the invitation screen of Google Play services and counts the invitations sent. The result
 * is RESULT_OK when some were sent, else RESULT_CANCELED.
 */
public class GoogleAppInvitesActivity extends Activity {
    private static final int REQUEST_INVITE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE) {
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            if (ids.length > 0) {
                AppSettings.setAppInviteCount(this, AppSettings.getAppInviteCount(this) + ids.length);
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
