package com.tallevel.voicechanger.widgets.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.bianyin.voice.R;

/**
 * A list preference whose entries arrive later. It stays disabled, saying it is loading, until
 * setLoadedEntries hands them over; it then shows the chosen entry.
 */
public class AsyncLoadListPreference extends ListPreference {
    private boolean loaded = false;

    public AsyncLoadListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        setSummary(context.getString(R.string.loading) + "...");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoadedEntries(String[] names, String[] values) {
        setEntries(names);
        setEntryValues(values);
        loaded = true;
        setSummary("%s");
        setEnabled(true);
    }
}
