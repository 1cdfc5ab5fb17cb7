/*
 * A compound navigation-drawer row that inflates its own layout into itself and lets callers reach
 * its main text, sub text and two "new" mark views. The constructor binds six child views, then
 * reads four optional styled attributes (main icon, main text, sub text and sub icon) and applies
 * each one only when it is present. After that, callers change the row through the getters and
 * setLeftIconView.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

public class DrawerItem extends LinearLayout {

    /**
     * All child views are final and bound once in the constructor.
     */
    private final ImageView mainIconView;
    private final TextView mainTextView;
    private final TextView newTextSmallView;
    private final TextView subTextView;
    private final TextView newTextView;
    private final ImageView subIconView;

    public DrawerItem(Context context) {
        // With null attrs the styled array holds no values, so every child keeps its layout
        // default.
        this(context, null);
    }

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated children direct children of this LinearLayout, so
        // findViewById below finds them.
        inflater.inflate(R.layout.widget_drawer_item, this, true);

        // Viewの参照を取得.
        mainIconView = (ImageView) findViewById(R.id.widget_drawer_item_main_icon);
        mainTextView = (TextView) findViewById(R.id.widget_drawer_item_main_text);
        newTextSmallView = (TextView) findViewById(R.id.widget_drawer_item_new_text_small);
        subTextView = (TextView) findViewById(R.id.widget_drawer_item_sub_text);
        newTextView = (TextView) findViewById(R.id.widget_drawer_item_new_text);
        subIconView = (ImageView) findViewById(R.id.widget_drawer_item_sub_icon);

        // プロパティ情報の取り出し.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.DrawerItem, 0, 0
        );

        // Indexes 0 to 3 are read by position in the DrawerItem styleable, so they depend on the
        // order of its declared attributes.
        try {
            // メインアイコン画像.
            Drawable mainIconDrawable = typedArray.getDrawable(0);
            if (mainIconDrawable != null) {
                mainIconView.setImageDrawable(mainIconDrawable);
            }

            // メインテキスト.
            String mainText = typedArray.getString(1);
            // TextUtils.isEmpty treats null and "" alike, and both leave the layout's text in
            // place.
            if (!TextUtils.isEmpty(mainText)) {
                mainTextView.setText(mainText);
            }

            // サブテキスト.
            String subText = typedArray.getString(2);
            if (!TextUtils.isEmpty(subText)) {
                subTextView.setText(subText);
                // The sub text is made visible only when text is supplied. Otherwise it keeps the
                // visibility set in the layout.
                subTextView.setVisibility(View.VISIBLE);
            }

            // サブアイコン画像.
            Drawable subIconDrawable = typedArray.getDrawable(3);
            if (subIconDrawable != null) {
                subIconView.setImageDrawable(subIconDrawable);
            }

        } finally {
            // The array is recycled in finally, so it is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * メインテキストのViewを取得する.
     *
     * @return メインテキストのViewのインスタンス
     */
    public TextView getMainTextView() {
        return mainTextView;
    }

    /**
     * NewマークのTextViewを取得する.
     *
     * @return NewマークのTextViewのインスタンス
     */
    public TextView getNewTextView() {
        // The constructor never sets the "new" marks. Callers change their text or visibility
        // through these getters.
        return newTextView;
    }

    /**
     * NewマークのTextView（小）を取得する.
     *
     * @return NewマークのTextViewのインスタンス
     */
    public TextView getNewTextViewSmall() {
        return newTextSmallView;
    }

    /**
     * サブテキストのTextViewを取得する.
     *
     * @return サブテキストのViewのインスタンス
     */
    public TextView getSubTextView() {
        return subTextView;
    }

    /**
     * メインアイコンのViewに画像を設定する.
     *
     * @param drawable 画像のドローアブル
     */
    public void setLeftIconView(Drawable drawable) {
        // This null check is the only one on a bound view. The other getters return whatever
        // findViewById found.
        if (mainIconView != null) {
            mainIconView.setImageDrawable(drawable);
        }
    }
}
