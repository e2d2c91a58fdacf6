/*
 * Offers a static factory that fills a plain Dialog with the remind_id view from remind_dialog,
 * animated and cancelable by an outside touch; the subclass itself only sets the Dialog style and
 * swallows touches.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelrorix.module_utils.R;

public class RemindDialog extends Dialog{

    public RemindDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Returns a plain Dialog, not a RemindDialog, so the onTouchEvent override below has no effect
     * on it.
     */
    public static Dialog CreateRemindDialog(Context context) {

        //定义LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        //实例化自定义Dialog界面
        final Dialog loadingDialog = new Dialog(context);
        //解析自定义Dialog布局文件
        View layout = inflater.inflate(R.layout.remind_dialog, null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadingDialog.dismiss();
            }
        });

        //获取自定义Dialog布局中的控件
        LinearLayout remindDialog = layout.findViewById(R.id.remind_id);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        loadingDialog.setContentView(remindDialog);
        //true,触摸外部可取消
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }

    /**
     * Consumes every touch the views leave unhandled, so Dialog's own outside-touch cancel never
     * runs for a RemindDialog.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
       return true;
    }
}
