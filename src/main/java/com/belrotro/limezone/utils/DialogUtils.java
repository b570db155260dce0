package com.belrotro.limezone.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.belrotro.limezone.R;

public class DialogUtils {

    /**
     * Shows a progress dialog and returns it, so the caller can dismiss it when its call ends.
     */
    public static ProgressDialog myprogressDialog(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message);
    }

    public static void infoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
