/*
 * Same pattern as the remind and shake factories, using smart_dialog and its smart_id view: a
 * plain untitled Dialog that animates with dialog_style, cancels on an outside touch and dismisses
 * when the inflated root is tapped.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelrorix.module_utils.R;

public class SmartDialog extends Dialog {
    /**
     * Passes dialog_style as the theme, while the factory uses it only as the window animation
     * style.
     */
    public SmartDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
    }
    public static  Dialog CreateSmartDialog(Context context) {

        //定义LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        //实例化自定义Dialog界面
        final Dialog loadingDialog = new Dialog(context);
        //解析自定义Dialog布局文件
        View layout = inflater.inflate(R.layout.smart_dialog, null);

        // Clicks on the inflated root dismiss the dialog built around it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        //获取自定义Dialog布局中的控件
        LinearLayout smartDialog = layout.findViewById(R.id.smart_id);
        // Set before setContentView, as window features are fixed once content is added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        loadingDialog.setContentView(smartDialog);
        //true,触摸外部可取消
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }


}
