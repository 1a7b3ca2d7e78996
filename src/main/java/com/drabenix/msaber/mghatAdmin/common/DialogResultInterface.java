/*
 * Three callback types through which the owner of a dialog learns that it closed, along with
 * either the settings intent to start or the button that was pressed.
 */
package com.drabenix.msaber.mghatAdmin.common;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listeners through which the permission dialogs report back to their screens.
 */
public class DialogResultInterface {
    public interface OnClickListenerWithIntent {
        void onClick(DialogInterface dialog, Intent intent);
    }

    public interface OnClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }
}
