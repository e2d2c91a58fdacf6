/*
 * Inflates multiplex_item: left and right texts, a round icon (a CircleImageView from the
 * hdodenhof library), and left and right images. XML attributes set both texts, the left image and
 * the icon. The right image has no attribute and is set only through SetImgRight. Getters hand out
 * the child views so callers can change them directly. Only the two-argument constructor inflates;
 * the one-argument one leaves every field null.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MultiplexItemView extends LinearLayout {

    private TextView tv_left,tv_right;
    private CircleImageView img_icon;
    private ImageView img_left,img_right;

    public MultiplexItemView(Context context) {
        super(context);
    }

    public MultiplexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot true adds the row's views under this LinearLayout.
        View view = mInflater.inflate(R.layout.multiplex_item,this,true);

        //get object
        tv_left = view.findViewById(R.id.tv_left);
        tv_right = view.findViewById(R.id.tv_right);
        img_icon = view.findViewById(R.id.img_icon);
        img_left = view.findViewById(R.id.img_left);
        img_right = view.findViewById(R.id.img_right);

        //get extra attributes
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiplexItemView);

        //get attributes
        CharSequence textLeft = array.getText(R.styleable.MultiplexItemView_item_text_left);
        CharSequence textRight = array.getText(R.styleable.MultiplexItemView_item_text_right);

        //configure object
        if(textLeft != null){
            tv_left.setText(textLeft);
        }

        if (textRight != null){
            tv_right.setText(textRight);
        }

        // A missing image attribute yields id 0, which clears that image.
        img_left.setImageResource(array.getResourceId(R.styleable.MultiplexItemView_item_img_left, 0));
        img_icon.setImageResource(array.getResourceId(R.styleable.MultiplexItemView_item_img_icon, 0));

        array.recycle();
    }

    /**
     * Declared as ImageView, so callers needing CircleImageView methods must cast.
     */
    public ImageView getImgIcon() {
        return img_icon;
    }

    public ImageView getImgLeft() {
        return img_left;
    }

    public ImageView getImgRight() {
        return img_right;
    }

    public TextView getTextViewLeft() {
        return tv_left;
    }

    public TextView getTextViewRight() {
        return tv_right;
    }

    public void SetTextViewLeft(String content){
        tv_left.setText(content);
    }

    public void SetTextViewRight(String content){
        tv_right.setText(content);
    }

    public void SetImgLeft(int rid) {
        img_left.setImageResource(rid);
    }

    public void SetImgRight(int rid){
        img_right.setImageResource(rid);
    }
}
