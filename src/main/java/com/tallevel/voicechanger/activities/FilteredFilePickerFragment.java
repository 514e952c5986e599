/*
 * Lists directories and, in modes 0 and 2, only those files whose extension is in a
 * caller-supplied list. After the base view is built, it recolours the picker's button bar.
 * setExtensions has to run before listing in those modes, because isItemVisible walks the list for
 * every file it checks.
 */
package com.tallevel.voicechanger.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tallevel.voicechanger.utils.FileUtils;
import com.bianyin.voice.R;

import java.io.File;
import java.util.List;

public class FilteredFilePickerFragment extends com.nononsenseapps.filepicker.FilePickerFragment {
    /**
     * Stays null until setExtensions is called. In modes 0 and 2, the first non-directory file
     * reaches the loop below, so the list must be set first.
     */
    protected List<String> extensions = null;

    public void setExtensions(List<String> extensions) {
        this.extensions = extensions;
    }

    // Accepts directories, and in modes 0 and 2 files whose extension is in the list
    @Override
    protected boolean isItemVisible(File file) {
        // In any other mode, files skip the loop and the final isDir check hides them. An empty
        // list hides every file. Matching ignores case, so a file "a.WAV" passes when "wav" is
        // listed.
        if (!isDir(file) && (mode == 0 || mode == 2)) {
            String ext = FileUtils.getExtension(file);
            for (String allowedExt : extensions) {
                if (allowedExt.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return isDir(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A failure to find or cast the library's button views is caught and ignored. The view is
        // still returned, with the default colours.
        try {
            LinearLayout buttons = (LinearLayout) v.findViewById(R.id.nnf_button_container);
            buttons.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));

            Button okButton = (Button) v.findViewById(R.id.nnf_button_ok);
            okButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.white));

            Button cancelButton = (Button) v.findViewById(R.id.nnf_button_cancel);
            cancelButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.white));
        } catch (Exception ex) {}

        return v;
    }
}
