/*
 * Works as one shared instance plus static colour helpers, all reading the same preference keys.
 * The stored product ID acts as the switch: hasDressUpSetting and getThemeType check it first, and
 * clearSelectedItem removes it together with every stored colour, header theme and expiry. select
 * and installItem both end in the private apply, which writes those keys, and then recreate the
 * activity. The colour helpers fall back to default colour resources when nothing usable is
 * stored, using Integer.MIN_VALUE internally as the marker for no colour.
 */
package com.sysazo.ui.fragment.contents.dressup.manager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sysazo.commons.io.FileUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.fragment.contents.dressup.management.DressResourceDownloadFragment;
import com.sysazo.ui.fragment.contents.dressup.model.DressItemModel;
import com.sysazo.ui.fragment.contents.dressup.model.DressResourceModel;
import com.sysazo.util.DressItemUtils;
import com.sysazo.util.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 着せかえ(テーマ)の選択・インストール・削除と, 選択中のテーマの色.<br>
 * An item's zip is unzipped into DressItemUtils.getResourceDirectoryPath(productId); its
 * resource.json is read as a DressResourceModel. Selecting an installed item stores its colours,
 * header theme and expiry in the "pref_dressup" preferences, which every screen reads.
 */
public class DressUpManager {

    /** 展開したアイテムのテーマデータ. */
    public static final String RESOURCE_FILE_NAME = "resource.json";

    private static final String PREF_FILE = "pref_dressup";
    private static final String KEY_PRODUCT_ID = "selected_product_id";
    private static final String KEY_COLOR_PRIMARY = "color_primary";
    private static final String KEY_COLOR_PRIMARY_DARK = "color_primary_dark";
    private static final String KEY_COLOR_SECONDARY = "color_secondary";
    private static final String KEY_HEADER_THEME = "header_theme";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_EXPIRED = "expired";

    private static final String DOWNLOAD_FRAGMENT_TAG = "DressResourceDownloadFragment";

    /**
     * Created eagerly; the class has no instance fields, so all state lives in the preferences.
     */
    private static final DressUpManager INSTANCE = new DressUpManager();

    /**
     * テーマの色の種類.
     */
    public enum DressUpColorType {
        PRIMARY,
        PRIMARY_DARK
    }

    /**
     * ヘッダーの明暗. NORMAL は着せかえ未設定.
     */
    public enum ThemeType {
        NORMAL,
        DARK,
        LIGHT
    }

    private DressUpManager() {
    }

    public static DressUpManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return 着せかえ機能を使う版か
     */
    public boolean isDressUpEnabled(Context context) {
        // Fixed per build by a boolean resource, not by any stored setting.
        return context.getResources().getBoolean(R.bool.property_is_dressup_enabled);
    }

    /**
     * @return 着せかえを選択中か
     */
    public boolean hasDressUpSetting(Context context) {
        // An empty stored ID counts as no selection, the same as a missing one.
        return !TextUtils.isEmpty(getSelectedProductId(context));
    }

    /**
     * @return 選択中のアイテムID, 未選択ならnull
     */
    public String getSelectedProductId(Context context) {
        return PreferenceHelper.getString(context, PREF_FILE, KEY_PRODUCT_ID, null);
    }

    /**
     * @return 選択中の着せかえの有効期限(yyyyMMdd / yyyyMMddHHmmss), 無ければnull
     */
    public String getDressUpExpiration(Context context) {
        return PreferenceHelper.getString(context, PREF_FILE, KEY_EXPIRATION, null);
    }

    /**
     * 期限が切れたテーマを標準に戻したかを記録する.
     */
    public void setDressUpExpired(Context context, boolean expired) {
        // This flag is kept apart from the selection: clearSelectedItem does not remove it, and
        // apply sets it back to false.
        PreferenceHelper.putBoolean(context, PREF_FILE, KEY_EXPIRED, expired);
    }

    /**
     * 期限切れの着せかえを解除する. Only when the selection still has that expiry, so a theme
     * chosen meanwhile is kept.
     */
    public void resetDressUp(Context context, String expiration) {
        // TextUtils.equals treats two nulls as equal, so a null expiration clears a selection that
        // has no stored expiry.
        if (TextUtils.equals(getDressUpExpiration(context), expiration)) {
            clearSelectedItem(context);
        }
    }

    /**
     * 選択を解除し, 標準のテーマに戻す.
     */
    public void clearSelectedItem(Context context) {
        // Afterwards getDressUpColor returns Integer.MIN_VALUE and getThemeType returns NORMAL.
        PreferenceHelper.remove(context, PREF_FILE, KEY_PRODUCT_ID);
        PreferenceHelper.remove(context, PREF_FILE, KEY_COLOR_PRIMARY);
        PreferenceHelper.remove(context, PREF_FILE, KEY_COLOR_PRIMARY_DARK);
        PreferenceHelper.remove(context, PREF_FILE, KEY_COLOR_SECONDARY);
        PreferenceHelper.remove(context, PREF_FILE, KEY_HEADER_THEME);
        PreferenceHelper.remove(context, PREF_FILE, KEY_EXPIRATION);
    }

    /**
     * アイテムを選択する. An installed item of the same version is applied and the screen is
     * rebuilt with it; otherwise its resources are downloaded first, and installItem applies it.
     */
    public void select(BaseActivity activity, DressItemModel item) {
        // A missing or unreadable resource.json counts as not installed, so it goes to download
        // like an outdated version. The download fragment is added with no container under a fixed
        // tag, and commitAllowingStateLoss lets the transaction run even after the activity has
        // saved its state.
        DressResourceModel resource = readResource(new File(DressItemUtils.getResourceDirectoryPath(activity, item.productId)));
        if (resource == null || !TextUtils.equals(resource.version, item.version)) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(DressResourceDownloadFragment.newInstance(item), DOWNLOAD_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
            return;
        }
        apply(activity, item, resource);
        // recreate rebuilds the activity so its views pick up the newly stored colours.
        activity.recreate();
    }

    /**
     * 展開済みのアイテムを選択中にする. A directory without a readable resource.json installs
     * nothing.
     *
     * @param directory アイテムを展開したディレクトリ
     */
    public void installItem(Context context, File directory, DressItemModel item) {
        DressResourceModel resource = readResource(directory);
        if (resource == null) {
            return;
        }
        apply(context, item, resource);
        // With a non-activity context the settings are stored but nothing is recreated.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).recreate();
        }
    }

    /**
     * 展開済みのアイテムを削除する(選択は変えない).
     */
    public void deleteItem(Context context, String productId) {
        // Deleting the selected item's files keeps its stored colours in use, and a later select
        // of it downloads it again because readResource then returns null.
        FileUtils.delete(new File(DressItemUtils.getResourceDirectoryPath(context, productId)));
    }

    /**
     * @return 選択中のテーマの色, 未選択か読めなければ Integer.MIN_VALUE
     */
    public int getDressUpColor(Context context, DressUpColorType type) {
        // Not gated by hasDressUpSetting; it reads whatever colour is stored, which
        // clearSelectedItem removes.
        String key = type == DressUpColorType.PRIMARY_DARK ? KEY_COLOR_PRIMARY_DARK : KEY_COLOR_PRIMARY;
        return parseColor(PreferenceHelper.getString(context, PREF_FILE, key, null));
    }

    /**
     * @return ヘッダーの明暗
     */
    public ThemeType getThemeType(Context context) {
        if (!hasDressUpSetting(context)) {
            return ThemeType.NORMAL;
        }
        String headerTheme = PreferenceHelper.getString(context, PREF_FILE, KEY_HEADER_THEME, null);
        // Case is ignored, so "Dark" or "DARK" also give DARK; any other or missing value gives
        // NORMAL.
        if ("dark".equalsIgnoreCase(headerTheme)) {
            return ThemeType.DARK;
        } else if ("light".equalsIgnoreCase(headerTheme)) {
            return ThemeType.LIGHT;
        }
        return ThemeType.NORMAL;
    }

    /**
     * @return ツールバー・タブなどヘッダーの背景色
     */
    public static int getBackgroundColor(Context context) {
        int color = INSTANCE.getDressUpColor(context, DressUpColorType.PRIMARY);
        // Integer.MIN_VALUE means no usable stored colour, so the default background resource is
        // used.
        return color != Integer.MIN_VALUE ? color : context.getResources().getColor(R.color.dressup_default_background);
    }

    /**
     * @return ヘッダー上の文字色. A light header gets dark text.
     */
    public static int getTextColor(Context context) {
        // Only LIGHT changes the text colour; NORMAL and DARK both use the default text colour.
        if (INSTANCE.getThemeType(context) == ThemeType.LIGHT) {
            return context.getResources().getColor(R.color.dressup_dark_text);
        }
        return context.getResources().getColor(R.color.dressup_default_text);
    }

    /**
     * @return ナビゲーションボタンなどの強調色
     */
    public static int getAccentColor(Context context) {
        // Unlike getBackgroundColor, the secondary colour is read only while an item is selected.
        int color = INSTANCE.hasDressUpSetting(context)
                ? parseColor(PreferenceHelper.getString(context, PREF_FILE, KEY_COLOR_SECONDARY, null))
                : Integer.MIN_VALUE;
        return color != Integer.MIN_VALUE ? color : context.getResources().getColor(R.color.dressup_default_accent);
    }

    private void apply(Context context, DressItemModel item, DressResourceModel resource) {
        PreferenceHelper.putString(context, PREF_FILE, KEY_PRODUCT_ID, item.productId);
        PreferenceHelper.putString(context, PREF_FILE, KEY_COLOR_PRIMARY, resource.colorPrimary);
        PreferenceHelper.putString(context, PREF_FILE, KEY_COLOR_PRIMARY_DARK, resource.colorPrimaryDark);
        PreferenceHelper.putString(context, PREF_FILE, KEY_COLOR_SECONDARY, resource.colorSecondary);
        PreferenceHelper.putString(context, PREF_FILE, KEY_HEADER_THEME, resource.headerTheme);
        // The resource's own expireDate wins; the item's expirationDate is used only when that is
        // empty.
        String expiration = !TextUtils.isEmpty(resource.expireDate) ? resource.expireDate : item.expirationDate;
        PreferenceHelper.putString(context, PREF_FILE, KEY_EXPIRATION, expiration);
        // A newly applied theme never starts out marked as expired.
        setDressUpExpired(context, false);
    }

    private static DressResourceModel readResource(File directory) {
        File file = new File(directory, RESOURCE_FILE_NAME);
        // A missing file, a directory in its place, an IO error or bad JSON all yield null, which
        // callers treat as not installed.
        if (!file.isFile()) {
            return null;
        }
        try {
            String json = FileUtils.readString(new FileInputStream(file));
            return json == null ? null : new Gson().fromJson(json, DressResourceModel.class);
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * "#RRGGBB" / "#AARRGGBB" (the "#" may be left out).
     */
    private static int parseColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return Integer.MIN_VALUE;
        }
        try {
            // A missing "#" is added, e.g. "FF0000" becomes "#FF0000"; a value that
            // Color.parseColor rejects throws IllegalArgumentException, mapped here to
            // Integer.MIN_VALUE.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }
}
