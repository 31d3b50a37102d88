/*
 * Shows a spinner with no text in the shared Dialog style. The static show builds and shows one in
 * a single call, and the caller keeps the result to dismiss it.
 */
package me.valvanix.framework;

import android.app.Dialog;
import android.content.Context;

/**
 * Small dialog with an indeterminate spinner (R.layout.progressbar). It is not closed by a touch
 * outside; Back still cancels it.
 */
public class TSProgressDialog extends Dialog {

    public TSProgressDialog(Context context) {
        super(context, R.style.Dialog);
        // The content is set in the constructor, so the dialog is ready as soon as it is built.
        setContentView(R.layout.progressbar);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Creates and shows the dialog. The layout has no text, so title and message are not shown.
     */
    public static TSProgressDialog show(Context context, CharSequence title, CharSequence message) {
        TSProgressDialog dialog = new TSProgressDialog(context);
        dialog.show();
        return dialog;
    }
}
