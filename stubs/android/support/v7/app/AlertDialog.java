// Stand-in for the support library's AlertDialog and its Builder: an android.app.AlertDialog filled in by the builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public AlertDialog create() {
            // The dialog is a framework AlertDialog with the framework layout, not the AppCompat
            // layout the support library uses.
            AlertDialog dialog = new AlertDialog(context);
            if (title != null)
                dialog.setTitle(title);
            if (message != null)
                dialog.setMessage(message);
            if (view != null)
                dialog.setView(view);
            if (positiveText != null)
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null)
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.setOnCancelListener(cancelListener);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
