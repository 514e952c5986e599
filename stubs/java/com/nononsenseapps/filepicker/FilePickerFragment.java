package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NoNonsense file picker fragment (not served). It lists the entries of its start
 * folder (argument KEY_START_PATH, else external storage) that isItemVisible keeps; OK returns the checked entry as the activity result, Cancel cancels.
 */
public class FilePickerFragment extends Fragment {
    public static final String KEY_START_PATH = "KEY_START_PATH";
    public static final String KEY_MODE = "KEY_MODE";

    /** Mode: 0 files, 1 folders, 2 both. */
    protected int mode;

    /** Keeps an entry: in folder mode only folders. */
    protected boolean isItemVisible(File file) {
        return mode != 1 || isDir(file);
    }

    protected boolean isDir(File file) {
        return file.isDirectory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mode = args.getInt(KEY_MODE, 0);
        String startPath = args.getString(KEY_START_PATH);
        // Only this one folder is listed, while the library's picker also lets the user open
        // subfolders and go back up.
        File[] files = (startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory()).listFiles();

        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (isItemVisible(file)) {
                    entries.add(file);
                }
            }
        }
        Collections.sort(entries);
        for (File entry : entries) {
            names.add(entry.getName());
        }

        View view = inflater.inflate(R.layout.nnf_fragment_filepicker, container, false);
        final ListView list = (ListView) view.findViewById(R.id.nnf_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));

        view.findViewById(R.id.nnf_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = list.getCheckedItemPosition();
                if (checked != ListView.INVALID_POSITION) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(entries.get(checked))));
                    getActivity().finish();
                }
            }
        });
        view.findViewById(R.id.nnf_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        return view;
    }
}
