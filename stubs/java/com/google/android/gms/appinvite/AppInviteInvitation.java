package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services app invitations (not served): the intent of the invitation
 * screen, and the ids of the invitations sent, read from that screen's result.
 */
public class AppInviteInvitation {
    private static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    private static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    private static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = resultCode == Activity.RESULT_OK && result != null ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        return ids != null ? ids : new String[0];
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION).setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
