package com.tallevel.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.voicechanger.activities.MainActivity;
import com.tallevel.voicechanger.activities.RealtimeActivity;
import com.bianyin.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.tallevel.voicechanger.TestSupport.app;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The microphone permission asked for by the live voice changer entry of the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openRealtime() {
        ((ListView) main.findViewById(R.id.menuListView)).performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
    }

    private ShadowActivity.PermissionsRequest answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(MICROPHONE, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, MICROPHONE, new int[]{result});
        shadowOf(getMainLooper()).idle();
        return request;
    }

    private Intent startedSettings() {
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private String snackbarText() {
        TextView text = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aGrantedPermissionOpensTheScreen() {
        openRealtime();
        shadowOf(app()).grantPermissions(MICROPHONE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(RealtimeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDueRationaleShowsBeforeTheRequest() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        openRealtime();
        assertEquals(main.getString(R.string.rationale_record_audio), snackbarText());
        assertNull(shadowOf(main).getLastRequestedPermission());

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        answer(PackageManager.PERMISSION_DENIED);
        // A rationale can still be shown, so the denial is not permanent: no settings offer.
        assertNull(startedSettings());
    }

    @Test
    public void aPermanentDenialOffersTheAppSettings() {
        openRealtime();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.rationale_record_audio), snackbarText());

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Uri.parse("package:com.bianyin.voice"), startedSettings().getData());
    }
}
