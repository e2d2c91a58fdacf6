/*
 * Static factory that inflates shake_dialog and returns a plain untitled Dialog holding its
 * shake_id view, animated with dialog_style, cancelable by an outside touch and dismissed by a tap
 * on the inflated root.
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

public class ShakeDialog extends Dialog {

    public ShakeDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Each call inflates a fresh layout and builds a new Dialog; the result is not a ShakeDialog.
     */
    public static Dialog CreateShakeDialog(Context context) {

        //定义LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        //实例化自定义Dialog界面
        final Dialog loadingDialog = new Dialog(context);
        //解析自定义Dialog布局文件
        View layout = inflater.inflate(R.layout.shake_dialog, null);

        // The listener captures loadingDialog, so that variable must stay final or effectively
        // final.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadingDialog.dismiss();
            }
        });

        //获取自定义Dialog布局中的控件
        LinearLayout shakeDialog = layout.findViewById(R.id.shake_id);
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        loadingDialog.setContentView(shakeDialog);
        //true,触摸外部可取消
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }
}
