/*
 * Compound view showing two lines of text from shake_tips_item, whose initial text comes from the
 * shake_top and shake_bottom XML attributes and can later be replaced through the two setters.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class ShakTipItem extends LinearLayout {

   private TextView  tv_top;
   private TextView  tv_bottom;

    // 在代码中创建自定义视图的时候调用
    public ShakTipItem(Context context) {
        this(context, null);
    }

    // 当在xml 文件中使用自定义视图的时候会调用
    public ShakTipItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // attachToRoot is true, so the inflated children are added to this LinearLayout and the
        // returned view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.shake_tips_item,this,true);
        tv_top = view.findViewById(R.id.item_top);
        tv_bottom = view.findViewById(R.id.item_bottom);
        // With a null attributeSet, as passed by the one-argument constructor, no values are found
        // and both texts come back null.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.ShakTipItem);
        CharSequence textTop = typedArray.getText(R.styleable.ShakTipItem_shake_top);
        CharSequence textBottom = typedArray.getText(R.styleable.ShakTipItem_shake_bottom);

        // A missing attribute keeps whatever text the layout file already gives.
        if (textTop != null) tv_top.setText(textTop);
        if (textBottom != null) tv_bottom.setText(textBottom);
        typedArray.recycle();
    }
    public void  SetItemTopText(String strTop){
        tv_top.setText(strTop);
    }
    public void  SetItemBottomText(String strBottom){
        tv_bottom.setText(strBottom);
    }




}
