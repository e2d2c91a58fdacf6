/*
 * Keeps references to the title, the content frame and both buttons, all found in builder(). Every
 * setter and show() dereferences them, so using one before builder() throws a
 * NullPointerException. Each button setter makes its button visible and replaces its click
 * handler, so a second call for the same button overrides the first.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * A dialog with a title, a caller's view and two buttons. Call builder() first; either button
 * runs its listener and then closes the dialog.
 */
public class CustomAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private FrameLayout content;
    private TextView btnNeg;
    private TextView btnPos;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        txtTitle = view.findViewById(R.id.custom_alert_title);
        content = view.findViewById(R.id.custom_alert_content);
        btnNeg = view.findViewById(R.id.custom_alert_negative);
        btnPos = view.findViewById(R.id.custom_alert_positive);
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(view);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    /**
     * The view must not have a parent yet.
     */
    public CustomAlertDialog setView(View view) {
        // Clearing first lets repeated calls replace the content instead of stacking views in the
        // frame.
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        bindButton(btnNeg, text, listener);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        bindButton(btnPos, text, listener);
        return this;
    }

    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // A button whose setter is never called keeps the visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs after the listener returns, so the listener still sees the dialog
                // showing; a null listener only closes it.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
