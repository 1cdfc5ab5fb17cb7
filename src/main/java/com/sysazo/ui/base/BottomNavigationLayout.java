/*
 * Runs the bottom navigation bar, a RadioGroup inflated into this frame. When a button is checked,
 * all navigation buttons are dimmed to the accent color with reduced alpha and the checked one
 * gets the full accent color. The matching NavigationItem is then reported to analytics and passed
 * to the listener. setNavigationButton checks a button in code, which follows the same path.
 */
package com.sysazo.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.util.DrawableUtil;
import com.sysazo.util.NavigationItems;

/**
 * 画面下部に表示されるナビゲーション表示のレイアウト
 */
public class BottomNavigationLayout extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * 画面下部に表示されるナビゲーション選択リスナ
     */
    public interface NavigationListener {
        /**
         * 選択項目のナビゲーションが選択されたときに呼ばれる
         *
         * @param navigationItem 選択されたナビゲーション
         */
        boolean onNavigationItemSelected(NavigationItems.NavigationItem navigationItem);
    }

    private NavigationListener navigationListener;
    private Context mContext;

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this layout as root returns the layout itself, so the dress-up background
        // covers the whole bar.
        View parent = LayoutInflater.from(context).inflate(R.layout.bottom_navigation_layout, this);
        // ドレスアップのBGを適用
        parent.setBackgroundColor(DressUpManager.getBackgroundColor(context));
        RadioGroup navigationGroup = (RadioGroup) parent.findViewById(R.id.navigation_group);
        navigationGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 選択されたナビの種類を判断
     *
     * @param id 選択されたIDから該当ナビを特定する
     */
    private void dispatchNavigationSelected(int id) {
        // Matches the checked view id against each item's id; the first match is reported and the
        // loop stops, and an id with no item does nothing.
        NavigationItems.NavigationItem[] itemList = NavigationItems.NavigationItem.values();
        for (NavigationItems.NavigationItem item : itemList) {
            if (id == item.getId()) {

                // アナリティクスへレポート
                AnalyticsTracker.sendEvent(mContext,
                        "メニュー切り替え",
                        item.name(),
                        this.getClass().getSimpleName(),
                        0L);

                // With no listener set, the selection is still reported to analytics.
                if (navigationListener != null) {
                    navigationListener.onNavigationItemSelected(item);
                }
                break;
            }
        }
    }

    private void setColorNavigationButton(Button navigationButton) {
        // Dims every button first, then gives the selected one the full accent color, so only that
        // one stands out.
        updateNavigationColors();
        navigationButton.setTextColor(DressUpManager.getAccentColor(mContext));
        // Index 1 of getCompoundDrawables is the top drawable, which is tinted to match the text.
        Drawable drawable = navigationButton.getCompoundDrawables()[1];
        DrawableUtil.setTintColor(drawable, DressUpManager.getAccentColor(mContext));
    }

    /**
     * 全ナビゲーションボタンの色を更新する
     */
    private void updateNavigationColors() {
        NavigationItems.NavigationItem[] itemList = NavigationItems.NavigationItem.values();
        for (NavigationItems.NavigationItem item : itemList) {
            RadioButton navigationButton = (RadioButton) findViewById(item.getId());
            if (navigationButton != null) {
                Drawable drawable = navigationButton.getCompoundDrawables()[1];
                int color = DressUpManager.getAccentColor(mContext);
                // Alpha 80 out of 255 keeps the accent hue at about 31 percent opacity.
                DrawableUtil.setTintColor(drawable, android.support.v4.graphics.ColorUtils.setAlphaComponent(color, 80));
                navigationButton.setTextColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(color, 80));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 is passed when the group is cleared, and that case is ignored.
        if (checkedId != -1) {
            RadioButton navigationButton = (RadioButton) findViewById(checkedId);
            if (navigationButton != null) {
                setColorNavigationButton(navigationButton);
            }
            // 選択ナビ種別の判断
            dispatchNavigationSelected(checkedId);
        }
    }

    public void setOnNavigationItemSelectedListener(NavigationListener listener) {
        navigationListener = listener;
    }

    /**
     * 指定したナビボタンを選択状態にする
     *
     * @param item 選択状態にするボタンタイプ
     */
    public void setNavigationButton(NavigationItems.NavigationItem item) {
        // Checking a button that is not already checked triggers onCheckedChanged, so listeners
        // and analytics see a selection made in code; an item with no view here is ignored.
        RadioButton rButton = (RadioButton) findViewById(item.getId());
        if (rButton != null) {
            rButton.setChecked(true);
        }
    }

}
