/*
 * Builder stores the title, the message and each button's text and listener; the int overloads
 * turn resource ids into Strings through the Builder's context at call time. create() inflates
 * custom_dialog_builder into a new CustomDialog with CustomDialogTheme, fills in the texts and
 * wires both buttons, but does not show the dialog. Each create() call builds a fresh dialog from
 * the stored values.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * A titled message dialog built with {@link Builder}. A button is shown only when its text is
 * set; its listener decides whether the dialog closes.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource id passed to Dialog; create() always passes CustomDialogTheme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resolved immediately, so an id with no string resource throws
            // Resources.NotFoundException here rather than in create().
            this.message = context.getString(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // Resolves the id and delegates, so both overloads store the same way.
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogTheme);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_builder, null);
            // Title and message are set even when never given. TextView shows a null text as
            // empty, so those views stay visible but blank.
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
            bindButton((TextView) layout.findViewById(R.id.custom_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton((TextView) layout.findViewById(R.id.custom_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener,
                                final CustomDialog dialog, final int which) {
            // GONE removes the button from the layout, and any listener given with a null text is
            // never attached.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                    // buttons; with no listener, a tap just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
