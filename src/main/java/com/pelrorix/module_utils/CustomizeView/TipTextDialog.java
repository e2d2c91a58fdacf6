/*
 * Builds small tip dialogs from the tip_text_dialog layout with the loading_dialog style; one
 * factory keeps the layout's own tip text, the other writes a caller's string into tip_text first.
 * Both return a plain Dialog rather than a TipTextDialog, whose constructor only applies a
 * different theme and keeps the context.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class TipTextDialog extends Dialog{

    private Context mContext;
    public TipTextDialog(Context context) {
        super(context, R.style.theme_customer_progress_dialog);
        this.mContext = context;
    }

    public static Dialog createTipDialog(Context context) {
        //定义LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        //解析自定义Dialog布局文件
        View layout = inflater.inflate(R.layout.tip_text_dialog, null);
        //获取自定义Dialog布局中的控件
        LinearLayout progressDialog = layout.findViewById(R.id.dialog_view);
        TextView tipTextView = layout.findViewById(R.id.tip_text);
        //自定义Dialog的主题
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        //设置false,不可按物理返回键取消
        loadingDialog.setCancelable(false);
        // Uses the single-argument setContentView, so the window lays the view out with
        // MATCH_PARENT in both directions.
        loadingDialog.setContentView(progressDialog);
        //true,触摸外部可取消
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }

    /**
     * @param context
     * @param text 文字提示字面量
     * @return
     */
    public static Dialog createTipDialog(Context context,String text) {
        //定义LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        //解析自定义Dialog布局文件
        View layout = inflater.inflate(R.layout.tip_text_dialog, null);
        //获取自定义Dialog布局中的控件
        LinearLayout progressDialog = layout.findViewById(R.id.dialog_view);
        TextView tipTextView = layout.findViewById(R.id.tip_text);
        // A null text leaves the TextView empty, as setText treats null as an empty string.
        tipTextView.setText(text);
        //自定义Dialog的主题
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        //设置false,不可按物理返回键取消
        loadingDialog.setCancelable(false);
        // WRAP_CONTENT params size the window content to the tip text, unlike the first factory's
        // full-size content.
        loadingDialog.setContentView(progressDialog,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //true,触摸外部可取消
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }

}
