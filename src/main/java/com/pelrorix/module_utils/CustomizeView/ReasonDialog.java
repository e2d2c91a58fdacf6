/*
 * Builds the reason dialog: createDailyDialog inflates reason_dialog and places its daily_id
 * layout in a plain titleless Dialog with the dialog_style animation. It wires the close icon to
 * cancel the dialog and returns it unshown for the caller to show.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class ReasonDialog extends Dialog {
    private static TextView tipTextView;
    private Context mContext;

    public ReasonDialog(Context context){
        super(context,R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }

    public static Dialog createDailyDialog(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.reason_dialog, null);//得到加载View

        final LinearLayout layout = v.findViewById(R.id.daily_id);//加载布局

        ImageView closeView = v.findViewById(R.id.close_id);

        final Dialog loadingDialog = new Dialog(context);//创建自定义样式dialog
        // Has to come before setContentView, which locks the window features.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setWindowAnimations(R.style.dialog_style); //设置窗口弹出动画
        loadingDialog.setCancelable(false);//不能点击退出
        loadingDialog.setContentView(layout);//设置布局
        // Sets cancelable back to true, so back presses cancel despite the setCancelable(false)
        // call above.
        loadingDialog.setCanceledOnTouchOutside(true);//屏幕点击取消可取消

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadingDialog is final so this listener can capture it.
                loadingDialog.cancel();
            }
        });

        return loadingDialog;
    }

}
