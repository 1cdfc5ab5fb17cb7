/*
 * Base class for one settings tab that shows items as a multiple-choice list. Subclasses decide
 * through isTarget which rows start checked, and through toSettingItem how a checked row becomes a
 * setting. filterByTypeTarget loads the items and clears the changed flag. bindItems rebuilds the
 * adapter and applies the checks, but only once createPageView has created the list. Data loaded
 * before or after the view exists therefore ends up displayed. Row clicks set settingChanged, and
 * buildSettingData reads the checks back.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;
import com.sysazo.ui.fragment.contents.myrail.setting.data.SettingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 配信設定のタブ1枚: My路線の一覧に、配信するかどうかのチェックを付ける。
 */
abstract class MyRailSettingPage extends ContentsPage {

    private final Context context;
    /**
     * This list's contents are replaced by filterByTypeTarget. Index i here matches row i of the
     * list.
     */
    private final List<MyRailSettingItem> items = new ArrayList<MyRailSettingItem>();
    private ListView listView;
    /**
     * Package-private so subclasses can attach listeners to it. It stays hidden until showDetail
     * is called.
     */
    TextView detailText;
    /**
     * Set by any row click, even one that toggles a row back. Cleared by filterByTypeTarget and
     * clearSettingChanged.
     */
    private boolean settingChanged = false;

    MyRailSettingPage(BasePageFragment pageFragment, Context context, String title) {
        super(pageFragment, title);
        this.context = context;
    }

    /**
     * この設定で配信される路線ならtrue。
     */
    abstract boolean isTarget(MyRailSettingItem item);

    /**
     * チェックの状態を反映した設定を作る。
     */
    abstract MyRailSettingItem toSettingItem(MyRailSettingItem item, boolean checked);

    @Override
    protected View createPageView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        detailText = new TextView(context);
        detailText.setVisibility(View.GONE);
        layout.addView(detailText);
        listView = new ListView(context);
        // Multiple-choice mode makes isItemChecked track the user's taps.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settingChanged = true;
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Shows items that were loaded before the view existed.
        bindItems();
        return layout;
    }

    /**
     * 取得した設定のうちMy路線の一覧を表示し、配信対象の路線にチェックを付ける。
     */
    public void filterByTypeTarget(SettingResult result) {
        items.clear();
        if (result != null) {
            items.addAll(result.getItems());
        }
        // setItemChecked does not fire onItemClick, so the checks that bindItems applies are never
        // counted as a user change.
        settingChanged = false;
        bindItems();
    }

    private void bindItems() {
        if (listView == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (MyRailSettingItem item : items) {
            names.add(item.getRailName());
        }
        // A new adapter is created each time. Names follow the order of items, so row i maps to
        // items.get(i).
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < items.size(); i++) {
            listView.setItemChecked(i, isTarget(items.get(i)));
        }
    }

    /**
     * チェックした路線の一覧。
     */
    public List<MyRailSettingItem> buildSettingData() {
        List<MyRailSettingItem> result = new ArrayList<MyRailSettingItem>();
        for (int i = 0; i < items.size(); i++) {
            // With no view yet, the loaded target state stands in for the row's check.
            boolean checked = listView != null ? listView.isItemChecked(i) : isTarget(items.get(i));
            if (checked) {
                // Unchecked rows are left out entirely instead of being sent with checked false.
                // For example, three items with rows 0 and 2 checked give two settings.
                result.add(toSettingItem(items.get(i), true));
            }
        }
        return result;
    }

    public boolean isSettingChanged() {
        return settingChanged;
    }

    public void clearSettingChanged() {
        settingChanged = false;
    }

    void showDetail(String text) {
        // Does nothing before createPageView has created the text view.
        if (detailText != null) {
            detailText.setText(text);
            detailText.setVisibility(View.VISIBLE);
        }
    }

    Context getContext() {
        return context;
    }

    @Override
    public void onShowDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onCancelDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onDismissDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onClickDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich) {
    }
}
