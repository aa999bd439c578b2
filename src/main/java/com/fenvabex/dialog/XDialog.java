/*
 * Wraps AlertDialog.Builder in a small fluent builder. Each setter passes its value on and returns
 * the same Builder, so calls chain until show() builds and displays the dialog on the given
 * activity.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The glue's alert dialog, on Android's AlertDialog.
 */
public class XDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /**
         * textId is a string resource id, not literal text, unlike the title and message.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
