/*
 * Shows the app's settings screen: preferences come from XML, with an optional text-to-speech
 * language list and a data-usage consent entry. On start, if the language list is shown but not
 * loaded, a TextToWavFile engine is initialized. Its init callback runs an AsyncTask on the UI
 * thread that gathers the engine's locales in the background and fills the list on completion,
 * then shuts the engine down. onStop cancels both the task and the engine, so an unfinished load
 * is retried on the next start.
 */
package com.tallevel.voicechanger.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.consent.DialogType;
import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.TextToWavFile;
import com.tallevel.voicechanger.activities.base.BasePreferenceActivity;
import com.tallevel.voicechanger.utils.DialogHelper;
import com.tallevel.voicechanger.widgets.preferences.AsyncLoadListPreference;
import com.bianyin.voice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainPreferenceActivity extends BasePreferenceActivity {
  protected AsyncTask<Void, Void, Void> loadTtsTask;
  protected TextToWavFile ttsLoader;
  protected AsyncLoadListPreference ttsLangPreference;
  protected boolean showTtsLanguage;

  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The extra defaults to true, so the language list is shown unless a caller explicitly passes
    // false.
    showTtsLanguage = getIntent().getBooleanExtra("MainPreferenceActivity.extra.showTtsLanguage", true);

    setContentView(R.layout.activity_preferences);

    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    if(getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    addPreferencesFromResource(R.xml.preferences);

    ttsLangPreference = (AsyncLoadListPreference)findPreference("tts_lang");

    // The field still holds the removed preference, but onStart tests showTtsLanguage first, so a
    // hidden list is never loaded.
    if(!showTtsLanguage)
      getPreferenceScreen().removePreference(ttsLangPreference);

    // The consent entry stays, with its click handler, only when the consent dialog has been shown
    // and was of the yes/no type; otherwise it is removed from the screen.
    if (ConsentSDK.getInstance().isDialogShown() && (ConsentSDK.getInstance().getDialogType() == DialogType.YES_AND_NO)) {
      findPreference("data_usage_consent").setOnPreferenceClickListener(gdprClickListener);
    } else {
      getPreferenceScreen().removePreference(findPreference("data_usage_consent"));
    }
  }

  @Override
  protected void onStart() {
    if(AppConfig.DEBUG) Log.v("VOICE_CHANGER", "MainPreferenceActivity -> onStart");

    super.onStart();

    // The isLoaded check stops a finished list from being reloaded on every restart.
    if(showTtsLanguage && !ttsLangPreference.isLoaded())
      loadTtsLanguagePreference();
  }

  @Override
  protected void onStop() {
    if(AppConfig.DEBUG) Log.v("VOICE_CHANGER", "MainPreferenceActivity -> onStop");

    // cancel(false) does not interrupt the worker; the locale loop polls isCancelled to stop
    // early, and AsyncTask skips onPostExecute for a cancelled task, so the list is not filled.
    if(loadTtsTask != null && !loadTtsTask.isCancelled()) {
      loadTtsTask.cancel(false);
      loadTtsTask = null;
    }

    // ttsLoader is not cleared here, but loadTtsLanguagePreference replaces it with a new engine
    // on the next load.
    if(ttsLoader != null) {
      ttsLoader.cancel();
      ttsLoader.shutdown();
    }

    super.onStop();
  }

  protected void loadTtsLanguagePreference() {
    if(AppConfig.DEBUG) Log.v("VOICE_CHANGER", "MainPreferenceActivity -> loadTtsLanguagePreference");

    ttsLoader = new TextToWavFile();

    TextToWavFile.TextToWavListener listener = new TextToWavFile.TextToWavListener() {
      @Override
      public void onInitialized(final TextToWavFile textToWav, int status) {
        // AsyncTask must be created and executed on the UI thread, while the init callback gives
        // no such guarantee.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadTtsTask = new AsyncTask<Void, Void, Void>() {
              protected List<String> languageNames;
              protected List<String> languageCodes;
              @Override
              protected void onPreExecute() {
                super.onPreExecute();
                languageNames = new ArrayList<String>();
                languageCodes = new ArrayList<String>();
              }

              @Override
              protected Void doInBackground(Void... params) {
                List<Locale> locList = textToWav.getAvailableLocales();

                // First entry follows the system language
                languageNames.add(getString(R.string.use_system_language));
                // The separator value stands for the system language. With two engine locales, the
                // list gets three entries: this one, then each locale's display name paired with
                // its formatLocale code.
                languageCodes.add(AppSettings.getLocaleSeparator());

                for(int i=0; i < locList.size() && !isCancelled(); i++) {
                  languageNames.add(locList.get(i).getDisplayName());
                  languageCodes.add(AppSettings.formatLocale(locList.get(i)));
                }

                return null;
              }

              @Override
              protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Both lists are filled in step, so names[i] always pairs with codes[i].
                ttsLangPreference.setLoadedEntries(languageNames.toArray(new String[languageNames.size()]), languageCodes.toArray(new String[languageCodes.size()]));
                // The engine is only needed to read its locales, so it is released once the list
                // is filled.
                textToWav.shutdown();
              }
            }.execute((Void[])null);
          }
        });
      }

      @Override
      public void onStarted(TextToWavFile textToWav) {

      }

      @Override
      public void onFinished(TextToWavFile textToWav, int status) {

      }
    };

    ttsLoader.init(this, null, listener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // The toolbar's up arrow closes this screen rather than navigating elsewhere.
      if (item.getItemId() == android.R.id.home) {
        finish();
        return true;
      } else {
        return super.onOptionsItemSelected(item);
      }
  }

  private Preference.OnPreferenceClickListener gdprClickListener = new Preference.OnPreferenceClickListener() {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      ConsentSDK.getInstance().showConsentDialog(MainPreferenceActivity.this, new ConsentSDK.StatusCallback() {
        @Override
        public void onStatus(ConsentStatus status) {
          // Any status other than UNKNOWN shows a notice that the change applies after a restart.
          if (status != ConsentStatus.UNKNOWN) {
            DialogHelper.createDialog(MainPreferenceActivity.this, null, R.string.gdpr_changes_after_restart).show();
          }
        }
      });
      // Returning true marks the click as handled.
      return true;
    }
  };
}
