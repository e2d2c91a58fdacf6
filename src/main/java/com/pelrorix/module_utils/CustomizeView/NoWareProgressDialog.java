/*
 * Provides a loading dialog. createLoadingDialog inflates loading_dialog and puts its dialog_view
 * layout into a plain Dialog styled with loading_dialog and sized to fill the window. It returns
 * the dialog unshown. The constructor only applies a theme.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrorix.module_utils.R;

/**
 * Custemer Progress Dialog
 */
public class NoWareProgressDialog extends Dialog{

    private Context mContext;
    public NoWareProgressDialog(Context context){
        super(context,R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }

    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);//得到加载View
        LinearLayout layout = v
                .findViewById(R.id.dialog_view);//加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);//创建自定义样式dialog
        loadingDialog.setCancelable(false);//不能点击退出
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));//设置布局
        // This call also sets cancelable back to true, overriding the line above, so back presses
        // cancel as well.
        loadingDialog.setCanceledOnTouchOutside(true);//屏幕点击取消可取消
        return loadingDialog;
    }
}
