// Stand-in for the support library's AlertDialog (c) and its Builder (c.a): an android.app.AlertDialog filled in by the builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends AlertDialog {

    c(Context context) {
        super(context);
    }

    /** The builder's shared fields: a = context, k = negative button text, l = its listener. */
    public static class AlertParams {
        public final Context a;
        public CharSequence k;
        public DialogInterface.OnClickListener l;

        AlertParams(Context context) {
            this.a = context;
        }
    }

    public static class a {
        public final AlertParams a;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnCancelListener cancelListener;

        public a(Context context) {
            this.a = new AlertParams(context);
        }

        public a a(int titleRes) {
            title = a.a.getText(titleRes);
            return this;
        }

        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        public a a(View view) {
            this.view = view;
            return this;
        }

        /** The positive button, labelled with the framework's OK. */
        public a a(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public a a(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public c a() {
            c dialog = new c(a.a);
            if (title != null)
                dialog.setTitle(title);
            if (message != null)
                dialog.setMessage(message);
            if (view != null)
                dialog.setView(view);
            if (positiveListener != null)
                dialog.setButton(BUTTON_POSITIVE, a.a.getText(android.R.string.ok), positiveListener);
            if (a.k != null)
                dialog.setButton(BUTTON_NEGATIVE, a.k, a.l);
            dialog.setOnCancelListener(cancelListener);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
