package com.scanlibrary.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message with a title and one button that closes it.
 */
public class SingleButtonDialogFragment extends DialogFragment {

    private static final String ARG_BUTTON = "positiveButtonTitle";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCELABLE = "isCancelable";

    /** Used by the system to re-create the dialog; its content comes back from the arguments. */
    public SingleButtonDialogFragment() {
    }

    /**
     * @param positiveButtonTitle string resource of the button
     * @param isCancelable        whether back or a touch outside may close it too
     */
    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable) {
        // Everything goes into the arguments so that the empty constructor can rebuild the same
        // dialog after re-creation.
        Bundle args = new Bundle();
        args.putInt(ARG_BUTTON, positiveButtonTitle);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_CANCELABLE, isCancelable);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing flag reads as false, which makes the dialog not cancelable.
        boolean cancelable = args.getBoolean(ARG_CANCELABLE);
        // Set on the fragment as well as the builder, because the fragment applies its own flag to
        // the dialog it shows.
        setCancelable(cancelable);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setCancelable(cancelable);
        // The button only closes the dialog. No result goes back to the caller.
        builder.setPositiveButton(args.getInt(ARG_BUTTON), (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
