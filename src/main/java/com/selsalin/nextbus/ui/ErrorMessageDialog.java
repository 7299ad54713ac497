/*
 * A dialog fragment whose caller sets the error before showing it. onCreateDialog maps that error
 * to a message: database SQLExceptions get their own text, and anything else, null included, gets
 * the generic text.
 */
package com.selsalin.nextbus.ui;

import android.app.Dialog;
import android.database.SQLException;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selsalin.nextbus.lib.R;

/**
 * Shows the message for an error.
 */
public class ErrorMessageDialog extends DialogFragment {
    private Throwable throwable;

    public void setThrowable(Throwable throwable) {
        // The error is not saved in the instance state, so a recreated dialog starts with null and
        // shows the generic message.
        this.throwable = throwable;
    }

    public static int getErrorMessageResourceId(Throwable error) {
        if (error instanceof SQLException) {
            return R.string.error_database;
        }
        return R.string.error_unknown;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.error_title)
                .setMessage(getErrorMessageResourceId(throwable))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
