package com.tallevel.voicechanger.dialogs;

import android.support.v7.app.AppCompatDialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {
}
