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
 * Stand-in for the NoNonsense file picker fragment (not served), under the names its subclass
 * uses. It lists the entries of its start folder (argument KEY_START_PATH, else external storage)
 * that a(File) keeps; OK returns the checked entry as the activity result, Cancel cancels.
 */
public class d_2 extends Fragment {
    public static final String KEY_START_PATH = "KEY_START_PATH";
    public static final String KEY_MODE = "KEY_MODE";

    /** Mode: 0 files, 1 folders, 2 both. */
    protected int d;

    /** Keeps an entry: in folder mode only folders. */
    protected boolean a(File file) {
        return d != 1 || d(file);
    }

    /** Is a folder. */
    protected boolean d(File file) {
        return file.isDirectory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        d = args.getInt(KEY_MODE, 0);
        String startPath = args.getString(KEY_START_PATH);
        File[] files = (startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory()).listFiles();

        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (a(file)) {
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
