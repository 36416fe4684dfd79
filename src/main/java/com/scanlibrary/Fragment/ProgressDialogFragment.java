package com.scanlibrary.Fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinner with a message that the user cannot dismiss; the screen that shows it dismisses it
 * when its work is done.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /** Used by the system to re-create the dialog; the message comes back from the arguments. */
    public ProgressDialogFragment() {
    }

    /**
     * The message goes into the arguments so that a dialog re-created through the empty
     * constructor still shows it.
     */
    public ProgressDialogFragment(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        dialog.setCanceledOnTouchOutside(false);
        // Blocks back as well. The fragment applies its own cancelable flag to the dialog it
        // shows.
        setCancelable(false);
        return dialog;
    }
}
