/*
 * Builds a titleless tips dialog from health_eye_use_dialog whose close icon cancels it.
 * createDailyDialog returns a plain Dialog, not an instance of this class. The constructors only
 * pass a theme or cancel settings on to Dialog.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class HealthEyeUseTipsDialog extends Dialog {
    private static TextView tipTextView;
    private Context mContext;

    public HealthEyeUseTipsDialog(@NonNull Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }

    public static Dialog createDailyDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.health_eye_use_dialog, null);
        final LinearLayout dailyLayout = view.findViewById(R.id.daily_id);
        ImageView closeView = view.findViewById(R.id.close_id);
        final Dialog loadingDialog = new Dialog(context);
        // Must come before setContentView, which fixes the window features.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        // setCanceledOnTouchOutside(true) below turns cancelable back on, so back presses and
        // outside taps both cancel; swapping the two calls would disable both.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(dailyLayout);
        loadingDialog.setCanceledOnTouchOutside(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs any cancel listener and then dismisses.
                loadingDialog.cancel();
            }
        });

        return loadingDialog;
    }

    public HealthEyeUseTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected HealthEyeUseTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
