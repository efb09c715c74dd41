/*
 * Builds custom dialogs from one layout. A subclass sets the title, message and buttons on
 * mBuilder in build(). Builder.create() then inflates dialog_builder, fills the two text views and
 * adds one equally wide button per addButton call, in call order. Builder only collects values, so
 * nothing is inflated before create(), and each create() call makes a new Dialog.
 */
package com.brilelia.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with an optional title, a message and a row of buttons. Subclasses fill mBuilder in
 * build() and return mBuilder.create(); the button listeners dismiss the dialog themselves.
 */
public abstract class DialogBuilder {
    protected Builder mBuilder;

    public DialogBuilder(Context context) {
        mBuilder = new Builder(context);
    }

    public abstract Dialog build();

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * Button texts and listeners sit at the same index in two parallel lists. addButton is the
         * only method that writes them, so the lists always have the same size.
         */
        private final List<String> mButtonTexts = new ArrayList<String>();
        private final List<View.OnClickListener> mButtonListeners = new ArrayList<View.OnClickListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder addButton(String text, View.OnClickListener listener) {
            mButtonTexts.add(text);
            mButtonListeners.add(listener);
            return this;
        }

        public Dialog create() {
            Dialog dialog = new Dialog(mContext);
            // This must come before setContentView, because window features cannot be requested
            // once content is set. The window's own title bar is dropped, and the layout's title
            // view is used instead.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_builder, null);
            setText((TextView) view.findViewById(R.id.dialog_builder_title), mTitle);
            setText((TextView) view.findViewById(R.id.dialog_builder_message), mMessage);
            LinearLayout buttons = (LinearLayout) view.findViewById(R.id.dialog_builder_buttons);
            for (int i = 0; i < mButtonTexts.size(); i++) {
                Button button = new Button(mContext);
                button.setText(mButtonTexts.get(i));
                // The listener is attached as given, so a button closes the dialog only if its
                // listener calls dismiss.
                button.setOnClickListener(mButtonListeners.get(i));
                // Width 0 with weight 1 splits the row evenly, so three buttons each take a third.
                buttons.addView(button, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            dialog.setContentView(view);
            return dialog;
        }

        private static void setText(TextView textView, CharSequence text) {
            // A null or empty text leaves the view's text and visibility as the layout declares
            // them.
            if (text != null && text.length() > 0) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
