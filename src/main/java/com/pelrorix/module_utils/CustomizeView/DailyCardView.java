/*
 * Compound card that inflates daily_cardview_item into itself, finds the type image, two text
 * views and the warning tag, then applies XML attributes for the texts, both images and the
 * show-warning flag. Callers fill or restyle the children through the getters, and setShowTag
 * toggles the tag afterwards.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class DailyCardView extends LinearLayout {

    private ImageView dailyImg;
    private TextView dailyContext,dailyData;
    private ImageView dailyTag;
    private CardView cardView;
    /**
     * Boxed, so setShowTag(null) throws on unboxing.
     */
    private Boolean showTag;

    public ImageView getDailyImg() {
        return dailyImg;
    }

    public ImageView getDailyTag(){
        return dailyTag;
    }

    public TextView getDailyContext() {
        return dailyContext;
    }

    public TextView getDailyData() {
        return dailyData;
    }

    public Boolean getShowTag() {
        return showTag;
    }

    /**
     * INVISIBLE hides the tag but keeps its layout space.
     */
    public void setShowTag(Boolean showTag) {
        this.showTag = showTag;
        if(showTag)
            dailyTag.setVisibility(VISIBLE);
        else
            dailyTag.setVisibility(INVISIBLE);
    }

    public DailyCardView(Context context) {
        this(context, null);
    }

    public DailyCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //填充布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.daily_cardview_item,this,true);
        dailyTag = rootView.findViewById(R.id.warning_tag);
        cardView = rootView.findViewById(R.id.cardView);
        dailyImg = findViewById(R.id.type_img);
        dailyContext = findViewById(R.id.dime_context);
        dailyData = findViewById(R.id.dime_data);
        //解析子布局属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DailyCardViewItem);
        //获取属性值
        CharSequence dimeContext = ta.getText(R.styleable.DailyCardViewItem_dime_context);
        CharSequence data = ta.getText(R.styleable.DailyCardViewItem_dime_data);
        showTag = ta.getBoolean(R.styleable.DailyCardViewItem_show_warning,false);
        int margin=ta.getInt(R.styleable.DailyCardViewItem_card_margin,5);
        // Falls back to the tooclose image when the attribute is absent.
        int dailyTagImg = ta.getResourceId(R.styleable.DailyCardViewItem_warning_tag,R.mipmap.tooclose);
        int dailyImg =ta.getResourceId(R.styleable.DailyCardViewItem_type_img,0);
        //设置属性
        if(dimeContext != null)
            dailyContext.setText(dimeContext);
        if(data != null)
            dailyData.setText(data);
        if(dailyTagImg!=0)
            dailyTag.setImageResource(dailyTagImg);
        // With no type_img attribute the id is 0, and the image is left empty.
        this.dailyImg.setImageResource(dailyImg);
        // Only hides; with show_warning true the layout's own visibility is kept.
        if(!showTag)
            dailyTag.setVisibility(INVISIBLE);
        //回收 TypedArray
        ta.recycle();

    }

    /**
     * The three-argument constructor does not inflate the layout, so its getters return null and
     * setShowTag throws.
     */
    public DailyCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
