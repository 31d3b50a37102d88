/*
 * Builds a themed dialog from one layout whose title, message, item list and two buttons each show
 * only when set. Builder setters only store values. create inflates the layout, fills each part,
 * and wires every click to dismiss the dialog before it calls the stored listener. Resource ids
 * use 0 to mean not set, so a message or button with text id 0 stays hidden. The listener gets
 * BUTTON_POSITIVE, BUTTON_NEGATIVE or the row position as which.
 */
package me.valvanix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Alert dialog drawn from R.layout.alert_dialog. Parts that are not set stay hidden.
 */
public class TSAlertDialog extends Dialog {

    public TSAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each create call makes a new dialog and view tree from the stored values, so one builder can
     * make several dialogs.
     */
    public static class Builder {

        private final Context mContext;

        private CharSequence mTitle;

        private int mMessageId;

        private int mPositiveTextId;

        private DialogInterface.OnClickListener mPositiveListener;

        private int mNegativeTextId;

        private DialogInterface.OnClickListener mNegativeListener;

        private CharSequence[] mItems;

        private DialogInterface.OnClickListener mItemsListener;

        /**
         * Defaults to true, so Back closes the dialog unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The text is read from resources right away, whereas the message id is resolved only in
         * create.
         */
        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Only a resource id is kept; passing 0 leaves the message hidden.
         */
        public Builder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeTextId = textId;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Null items hide the list; with a null listener a row click still dismisses the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public TSAlertDialog create() {
            // Final so the click handlers below can dismiss this same dialog.
            final TSAlertDialog dialog = new TSAlertDialog(mContext, R.style.Dialog);
            View root = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);

            TextView title = (TextView) root.findViewById(R.id.title);
            if (mTitle != null) {
                title.setText(mTitle);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView message = (TextView) root.findViewById(R.id.message);
            if (mMessageId != 0) {
                message.setText(mMessageId);
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.GONE);
            }

            ListView list = (ListView) root.findViewById(R.id.list);
            if (mItems != null) {
                list.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.alert_dialog_item,
                        R.id.item_content, mItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled through convertView, so the separator is set for every
                        // position and not only hidden on row 0. Otherwise a reused first-row view
                        // would keep its line hidden further down the list.
                        View v = super.getView(position, convertView, parent);
                        // No line above the first row.
                        v.findViewById(R.id.separator).setVisibility(
                                position == 0 ? View.GONE : View.VISIBLE);
                        return v;
                    }
                });
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dismiss runs before the listener, the same order the buttons use.
                        dialog.dismiss();
                        if (mItemsListener != null) {
                            mItemsListener.onClick(dialog, position);
                        }
                    }
                });
                list.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.GONE);
            }

            boolean hasPositive = setupButton(dialog, (TextView) root.findViewById(R.id.positiveButton),
                    mPositiveTextId, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            boolean hasNegative = setupButton(dialog, (TextView) root.findViewById(R.id.negativeButton),
                    mNegativeTextId, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The split line sits between the two buttons, so it shows only when both are set. The
            // button bar hides when neither is set, as in a list-only dialog.
            root.findViewById(R.id.v_split).setVisibility(
                    hasPositive && hasNegative ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.ll_buttons).setVisibility(
                    hasPositive || hasNegative ? View.VISIBLE : View.GONE);

            dialog.setContentView(root);
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * Shortcut for create followed by show; the caller keeps the result to dismiss it later.
         */
        public TSAlertDialog show() {
            TSAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * A click dismisses the dialog, then calls the listener (if any) with which.
         */
        private boolean setupButton(final TSAlertDialog dialog, TextView button, int textId,
                final DialogInterface.OnClickListener listener, final int which) {
            // The return value tells whether the button is shown, and create uses it to decide on
            // the split line and the bar.
            if (textId == 0) {
                button.setVisibility(View.GONE);
                return false;
            }
            button.setText(textId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return true;
        }
    }
}
