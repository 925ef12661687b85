// Stand-in for appcompat-v7's android.support.v7.app.AlertDialog. It holds a framework
// android.app.AlertDialog made by the framework Builder, so buttons, items and single-choice items
// behave as the platform's and Robolectric sees the shown dialog as the latest one.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/**
 * Dialog built by {@link Builder}; listeners receive the framework dialog.
 */
public class AlertDialog {
    /**
     * Not a Dialog itself, unlike appcompat's AlertDialog, so show is all it offers; dismiss and
     * the other dialog calls cannot be reached.
     */
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Collects title, message, buttons and items for the framework builder.
     */
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /**
         * A null listener just dismisses the dialog on click.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * A list of items; a click calls the listener with the item index and dismisses the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /**
         * A single-choice list over the adapter, checkedItem -1 for none; a click calls the
         * listener with the item index and leaves the dialog open.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(adapter, checkedItem, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }

        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }
}
