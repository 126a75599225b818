/*
 * Builds and shows platform alert dialogs with an OK or yes/no choice, and short toasts.
 * positive() turns a ConfirmListener into the click handler of each accepting button.
 */
package com.ixverio.maker.creators.tube.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Message, error and confirmation dialogs with an OK button, and toasts.
 */
public class DialogUtils {

    public static void showAlertDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** icon is a drawable id, or -1 for none; OK tells the listener. */
    public static void showAlertDialog(Activity activity, String title, String message, int icon,
                                       ConfirmListener listener) {
        // Not cancelable, so back or an outside tap cannot close it; OK is the only way out, and
        // OK calls the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, positive(listener));
        if (icon != -1) {
            builder.setIcon(icon);
        }
        builder.show();
    }

    public static void showErrorDialog(Activity activity, String message, ConfirmListener listener) {
        // Also not cancelable, so the dialog closes only through OK, which reaches the listener.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, positive(listener)).show();
    }

    public static void showError(Activity activity, int message) {
        // message is a string resource id; with no listener, OK only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirmDialog(Context context, int message, int yes, int no,
                                         ConfirmListener listener) {
        // The no button has no handler: it only closes the dialog, and back may too, without
        // telling the listener.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(yes, positive(listener)).setNegativeButton(no, null).show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static DialogInterface.OnClickListener positive(final ConfirmListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the main thread from the button click, and the dialog closes after it.
                listener.onPositiveClicked();
            }
        };
    }
}
