/*
 * Shows settings for saved recordings and lets the user toggle a no-media marker on the download
 * folder. onCreate inflates the preference XML and keeps either the "downloads" entry or the
 * "hrmp" checkbox, depending on whether the download directory equals StoragePaths.audioDir.
 * onStart either closes the screen, when storage-write permission is missing, or syncs the
 * checkbox with whether a ".nomedia" file exists in that folder. Clicking the checkbox runs
 * FileUtils.setNoMedia off the main thread behind a progress dialog. It then shows a reboot notice
 * on success or an error toast on failure.
 */
package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.tallevel.permission.PermissionHelper;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.StoragePaths;
import com.tallevel.voicechanger.activities.base.BasePreferenceActivity;
import com.tallevel.voicechanger.utils.DialogHelper;
import com.tallevel.voicechanger.utils.FileUtils;
import com.bianyin.voice.R;

import java.io.File;

public class SavedRecordingsPreferenceActivity extends BasePreferenceActivity {
    /**
     * Created once in onCreate and reused for every toggle. It is shown in onPreExecute and
     * dismissed in showResult.
     */
    protected ProgressDialog progressDialog;
    protected Preference.OnPreferenceClickListener noMediaClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The click listener runs after the checkbox has toggled itself, so this reads
                    // the new state.
                    boolean nomedia =  ((CheckBoxPreference)preference).isChecked();

                    // The download folder is looked up at click time and the checkbox state is
                    // passed as the wanted setting. The returned Boolean chooses between the
                    // dialog and the toast.
                    return FileUtils.setNoMedia(new File(AppSettings.getDownloadDir(SavedRecordingsPreferenceActivity.this)), nomedia);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    showResult(result);
                }

                protected void showResult(Boolean result) {
                    progressDialog.dismiss();
                    if (result) {
                        DialogHelper.createDialog(SavedRecordingsPreferenceActivity.this, null, R.string.reboot_for_changes).show();
                    }
                    else {
                        Toast.makeText(SavedRecordingsPreferenceActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();

            // Returning true marks the click as handled.
            return true;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        progressDialog = DialogHelper.createDialog(this, null, getString(R.string.loading) + "...", true);

        addPreferencesFromResource(R.xml.saved_recordings_preferences);

        // Exactly one of the two entries remains: the default audio folder keeps "hrmp", and any
        // other folder keeps "downloads".
        if (StoragePaths.audioDir.equals(AppSettings.getDownloadDir(this))) {
            getPreferenceScreen().removePreference(findPreference("downloads"));
        }
        else {
            getPreferenceScreen().removePreference(findPreference("hrmp"));
        }

        // The null check is needed because "hrmp" may have just been removed above.
        if (findPreference("hrmp") != null) {
            findPreference("hrmp").setOnPreferenceClickListener(noMediaClickListener);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so if the permission was revoked while the user was away, the
        // screen closes on return.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
        else if (findPreference("hrmp") != null) {
            // The checkbox mirrors the marker file on disk, refreshed at each start, rather than
            // any saved preference value.
            boolean nomedia =  (new File(AppSettings.getDownloadDir(this), ".nomedia")).exists();
            ((CheckBoxPreference)findPreference("hrmp")).setChecked(nomedia);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
