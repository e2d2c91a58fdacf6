/*
 * Builds daily popups from the daily_dialog layout. Two static factories return plain Dialog
 * objects rather than DailyDialog instances. The first has no title bar, a window animation and a
 * close icon that cancels it. The second uses the loading_dialog style with wrap-content sizing.
 * The constructor instead creates a themed DailyDialog and keeps its context.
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

/**
 * 自定义Dialog
 */
public class DailyDialog extends Dialog {

    private Context mContext;
    /** 显示的文字 **/
    private static TextView tipTextView;


    /**
     * Applies the theme_customer_progress_dialog style, which neither factory uses.
     */
    public  DailyDialog(Context context){
        super( context,R.style.theme_customer_progress_dialog);
        this.mContext=context;
    }

    public static Dialog createDailyDialog(final Context context){
        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.daily_dialog, null);
        LinearLayout layout = v.findViewById(R.id.daily_id);// 加载布局
        ImageView closeView = v.findViewById(R.id.close_id);

        // 创建自定义样式dialog
        // 设置动画

        final Dialog loadingDialog = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
        Window dialogWindow = loadingDialog.getWindow();
        // Animation style used when the window is shown and hidden.
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout);

       loadingDialog.setCanceledOnTouchOutside(true);

        // things to do when click close btn
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭Dialog
                loadingDialog.cancel();
            }
        });
        return loadingDialog;

    }

    /**
     * 得到自定义的Dialog
     */
    public static Dialog createDailyDialog(Context context, String msg) {
        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.daily_dialog, null);
        // The content is the dialog_view view from the layout, sized as wrap content below.
        LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局

        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
       loadingDialog.setCanceledOnTouchOutside(true);

        return loadingDialog;

    }
}
