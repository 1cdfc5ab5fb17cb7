/*
 * Shows a dialog for creating a shortcut from a bookmark and, when the user confirms, builds a
 * ShortcutData that callers can read through getShortcut(). newInstance stores the category,
 * bookmark and URL in the arguments, and onCreate reads the category and bookmark back before
 * onCreateDialog builds the view. The category picks the layout, intro image, default icon and
 * whether a search-way choice is shown. The title text, the icon radios and the way radios each
 * update a field as the user interacts, and the OK button combines those fields into the result.
 * Showing the dialog, cancelling it and confirming it each send an analytics event.
 */
package com.sysazo.ui.fragment.contents.shortcut;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.SearchWay;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.ShortcutSource;

/**
 * ショートカット作成ダイアログ.
 */
public class ShortcutCreateDialogFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other entries in
     * the same Bundle.
     */
    private static final String BUNDLE_KEY_SHORTCUT_CATEGORY = "ShortcutCreateDialogFragment.BUNDLE_KEY_SHORTCUT_CATEGORY";
    private static final String BUNDLE_KEY_BOOKMARK_DATA = "ShortcutCreateDialogFragment.BUNDLE_KEY_BOOKMARK_DATA";
    private static final String BUNDLE_KEY_SHORTCUT_URL = "ShortcutCreateDialogFragment.BUNDLE_KEY_SHORTCUT_URL";

    //ショートカットデータ
    private Bookmark bookmarkData;
    /**
     * Read once in onCreate and used by every setup method and by updateIconSelection to choose
     * layouts, images, icon defaults and the search-way UI.
     */
    private ShortcutSource category;
    /**
     * Set only through setupWayRadio, either by the radio group listener or directly to RESEARCH
     * for categories that have no way radios.
     */
    private SearchWay searchWay;
    /**
     * Bookmark title as first shown in the editor, used as the fallback when the user leaves the
     * title empty.
     */
    private String originalTitle;
    /**
     * Tracks the editor text on every change, so it always holds what the user last typed,
     * including an empty string.
     */
    private String mTitle;
    /**
     * Drawable resource id of the chosen icon; setupIconRadios sets it to the category default and
     * updateIconSelection replaces it.
     */
    private int mIcon;

    /**
     * Stays null until the positive button is handled, so getShortcut() returns null after a
     * cancel.
     */
    private ShortcutData shortcut;

    //アイコン選択ラジオボタン
    private RadioButton defaultIconRadio;
    /**
     * Filled in only for TRANSFER, TRANSFER_SPECIFIED_TRAIN and TIMETABLE; other categories leave
     * these three null and only look up defaultIconRadio.
     */
    private RadioButton homeIconRadio;
    private RadioButton officeIconRadio;
    private RadioButton schoolIconRadio;


    /**
     * Puts the constructor data into the arguments so the fragment can be recreated by the
     * framework and still read it in onCreate and at confirm time.
     */
    public static ShortcutCreateDialogFragment newInstance(final ShortcutSource category, final Bookmark bookmarkData, String url) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SHORTCUT_CATEGORY, category);
        bundle.putSerializable(BUNDLE_KEY_BOOKMARK_DATA, bookmarkData);
        bundle.putString(BUNDLE_KEY_SHORTCUT_URL, url);

        final ShortcutCreateDialogFragment fragment = new ShortcutCreateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The class name serves as the tag, so every instance of this dialog shares one tag.
     */
    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

    public ShortcutData getShortcut() {
        return shortcut;
    }

    public Bookmark getBookmarkData() {
        return bookmarkData;
    }

    @Override
    protected void notifyClickListeners(int which) {
        // Only the positive button builds a shortcut and notifies listeners; any other value is
        // dropped here without calling super.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // An empty edited title falls back to the prefilled one: if the bookmark title was
            // "Home" and the user cleared the field, mTitle is "" and the shortcut is saved as
            // "Home".
            String title = TextUtils.isEmpty(mTitle) ? originalTitle : mTitle;
            // The URL is read from the arguments at confirm time instead of being cached in a
            // field, and the bookmark key ties the shortcut back to its source bookmark.
            shortcut =
                    new ShortcutData(
                            title,
                            mIcon,
                            category,
                            searchWay,
                            getArguments().getString(BUNDLE_KEY_SHORTCUT_URL),
                            bookmarkData.getKey());
            // Listeners are notified only after the shortcut field is set, so they can call
            // getShortcut() and get the new data.
            super.notifyClickListeners(which);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The callback also fires when a radio is unchecked, including by the setChecked(false)
        // calls in updateIconSelection, so only the newly checked button is handled.
        if (isChecked) {
            updateIconSelection(buttonView.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Both fields must be set before onCreateDialog runs, because createContentView branches
        // on category and setupTitleEditor reads bookmarkData.
        category = (ShortcutSource) args.getSerializable(BUNDLE_KEY_SHORTCUT_CATEGORY);
        bookmarkData = (Bookmark) args.getSerializable(BUNDLE_KEY_BOOKMARK_DATA);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ReviewDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = createContentView(inflater);

        // Transfer layouts get no dialog title, and every other category shows the shortcut
        // introduction title.
        if (category != ShortcutSource.TRANSFER && category != ShortcutSource.TRANSFER_SPECIFIED_TRAIN) {
            builder.setTitle(R.string.shortcut_introduction_dialog_title);
        }

        builder.setView(v);

        final AlertDialog dialog = builder.create();
        // The display event is sent when the dialog actually appears, not when it is built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u30c0\u30a4\u30a2\u30ed\u30b0(\u6642\u523b\u8868)",
                        "\u8868\u793a",
                        null,
                        0L);
            }
        });
        return dialog;
    }

    /**
     * コンテント画面作成.
     *
     * @param inflater インフレーター
     * @return ビュー
     */
    private View createContentView(final LayoutInflater inflater) {
        // Final so that each branch below must assign it exactly once.
        final View v;
        // ルート、指定一覧によりダイアログを変える
        if (category == ShortcutSource.TIMETABLE) {
            // Timetable, transfer and all other categories each use their own layout, and later
            // lookups by id expect the views that layout contains.
            v = inflater.inflate(R.layout.dialog_shortcut_tmt, null);
        } else if (category == ShortcutSource.TRANSFER || category == ShortcutSource.TRANSFER_SPECIFIED_TRAIN) {
            v = inflater.inflate(R.layout.dialog_shortcut_transfer, null);
        } else {
            v = inflater.inflate(R.layout.dialog_shortcut_common, null);
        }

        // setupTitleEditor needs bookmarkData, and setupIconRadios sets the default mIcon, so a
        // dialog confirmed without touching anything still carries the category default icon.
        setIntroductionImage(v);
        setupTitleEditor(v);
        setupButtons(v);
        setupWayRadio(v);
        setupIconRadios(v);

        return v;
    }

    /**
     * アイコン種類選択UIをセットアップ.
     *
     * @param view ビュー
     */
    private void setupIconRadios(final View view) {
        // The switch has no default branch, so a category not listed keeps mIcon at 0 and
        // defaultIconRadio null.
        switch (category) {
            case TRANSFER:
            case TRANSFER_SPECIFIED_TRAIN:
                mIcon = R.drawable.sc_route;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_trn);
                homeIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_home);
                officeIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_office);
                schoolIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_school);
                // The fragment itself listens to all four radios, and onCheckedChanged sends
                // checks on to updateIconSelection.
                defaultIconRadio.setOnCheckedChangeListener(this);
                homeIconRadio.setOnCheckedChangeListener(this);
                officeIconRadio.setOnCheckedChangeListener(this);
                schoolIconRadio.setOnCheckedChangeListener(this);
                break;
            case TIMETABLE:
                mIcon = R.drawable.sc_tmt;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_tmt);
                homeIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_home);
                officeIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_office);
                schoolIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_school);
                defaultIconRadio.setOnCheckedChangeListener(this);
                homeIconRadio.setOnCheckedChangeListener(this);
                officeIconRadio.setOnCheckedChangeListener(this);
                schoolIconRadio.setOnCheckedChangeListener(this);
                break;
            case RAILINFO_TOP:
                mIcon = R.drawable.sc_railinfo_top;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_railinfo_top);
                // For single-icon categories only the default radio is looked up and made visible,
                // and there is nothing else to switch to.
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
            case RAILINFO_STATION:
            case RAILINFO_AREA:
                mIcon = R.drawable.sc_railinfo;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_railinfo);
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
            case TIMETABLE_TOP:
                mIcon = R.drawable.sc_timetable_top;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_timetable_top);
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
            case RAILMAP_TOP:
                mIcon = R.drawable.sc_railmap_top;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_railmap_top);
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
            case MYROUTE_TOP:
                mIcon = R.drawable.sc_myroute_top;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_my_route_top);
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
            case DAILY_TOP:
                mIcon = R.drawable.sc_daily_top;
                defaultIconRadio = (RadioButton) view.findViewById(R.id.cmn_shortcut_icon_radio_default_daily_top);
                defaultIconRadio.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * アイコン選択更新.
     *
     * @param checkedId チェックID
     */
    private void updateIconSelection(final int checkedId) {
        // Keeps the four icon radios mutually exclusive by hand: checking one unchecks the other
        // three and sets mIcon to match, for example checking office gives sc_office and clears
        // default, home and school.
        switch (category) {
            case TRANSFER:
            case TRANSFER_SPECIFIED_TRAIN:
                // Both transfer and timetable share the home, office and school ids but each has
                // its own default radio id and default drawable.
                if (checkedId == R.id.cmn_shortcut_icon_radio_default_trn) {
                    mIcon = R.drawable.sc_route;
                    homeIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_home) {
                    mIcon = R.drawable.sc_home;
                    defaultIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_office) {
                    mIcon = R.drawable.sc_office;
                    defaultIconRadio.setChecked(false);
                    homeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_school) {
                    mIcon = R.drawable.sc_school;
                    defaultIconRadio.setChecked(false);
                    homeIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                }
                break;
            case TIMETABLE:
                if (checkedId == R.id.cmn_shortcut_icon_radio_default_tmt) {
                    mIcon = R.drawable.sc_tmt;
                    homeIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_home) {
                    mIcon = R.drawable.sc_home;
                    defaultIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_office) {
                    mIcon = R.drawable.sc_office;
                    defaultIconRadio.setChecked(false);
                    homeIconRadio.setChecked(false);
                    schoolIconRadio.setChecked(false);
                } else if (checkedId == R.id.cmn_shortcut_icon_radio_school) {
                    mIcon = R.drawable.sc_school;
                    defaultIconRadio.setChecked(false);
                    homeIconRadio.setChecked(false);
                    officeIconRadio.setChecked(false);
                }
                break;
        }
    }

    /**
     * 紹介画像セットアップ.
     *
     * @param v ビュー
     */
    private void setIntroductionImage(final View v) {
        // The image is chosen per category, and RAILINFO_STATION and RAILINFO_AREA get different
        // images even though they share an icon.
        final ImageView introductionImage = (ImageView) v.findViewById(R.id.cmn_shortcut_introduction_image);
        switch (category) {
            case TRANSFER:
            case TRANSFER_SPECIFIED_TRAIN:
                introductionImage.setImageResource(R.drawable.img_shortcut_route);
                break;
            case TIMETABLE:
                introductionImage.setImageResource(R.drawable.img_shortcut_timetable);
                break;
            case RAILINFO_TOP:
                introductionImage.setImageResource(R.drawable.img_shortcut_railinfo_top);
                break;
            case RAILINFO_STATION:
                introductionImage.setImageResource(R.drawable.img_shortcut_railinfo_station);
                break;
            case RAILINFO_AREA:
                introductionImage.setImageResource(R.drawable.img_shortcut_railinfo_area);
                break;
            case TIMETABLE_TOP:
                introductionImage.setImageResource(R.drawable.img_shortcut_timetable_top);
                break;
            case RAILMAP_TOP:
                introductionImage.setImageResource(R.drawable.img_shortcut_railmap_top);
                break;
            case MYROUTE_TOP:
                introductionImage.setImageResource(R.drawable.img_shortcut_my_route);
                break;
            case DAILY_TOP:
                introductionImage.setImageResource(R.drawable.img_shortcut_daily);
                break;
            // Any category not listed above falls back to the route image.
            default:
                introductionImage.setImageResource(R.drawable.img_shortcut_route);
                break;
        }
    }

    /**
     * タイトル入力セットアップ.
     *
     * @param v ビュー
     */
    private void setupTitleEditor(final View v) {
        final ImageButton deleteBtn = (ImageButton) v.findViewById(R.id.cmn_shortcut_name_deleteBtn);
        final EditText titleEditor = (EditText) v.findViewById(R.id.cmn_shortcut_name_text);
        // The clear button starts visible because the editor is prefilled with the bookmark title
        // just below.
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also triggers onTextChanged, which already hides the button
                // and updates mTitle; the two lines after it repeat that result.
                titleEditor.setText("");
                mTitle = titleEditor.getText().toString();
                deleteBtn.setVisibility(View.GONE);
            }
        });
        // Prefilling happens before the watcher is added, so this setText does not hit the watcher
        // and mTitle has to be set by hand on the next lines.
        titleEditor.setText(bookmarkData.getTitle());
        originalTitle = titleEditor.getText().toString();
        mTitle = originalTitle;
        titleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the clear button, and any text shows it again.
                if (TextUtils.isEmpty(s)) {
                    deleteBtn.setVisibility(View.GONE);
                } else {
                    // Once the user types, the hint is cleared and is not put back when the field
                    // is emptied again.
                    titleEditor.setHint("");
                    deleteBtn.setVisibility(View.VISIBLE);
                }
                // Reads the editor itself rather than s, which gives the same full text as a
                // String.
                mTitle = titleEditor.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * ボタンセットアップ.
     *
     * @param v ビュー
     */
    private void setupButtons(final View v) {
        final Button cancelBtn = (Button) v.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without notifying listeners, so shortcut stays null and no
                // ShortcutData is produced.
                getDialog().dismiss();
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u30c0\u30a4\u30a2\u30ed\u30b0(\u6642\u523b\u8868)",
                        "\u4f5c\u6210\u3057\u306a\u3044",
                        null,
                        0L);
            }
        });
        Button entryBtn = (Button) v.findViewById(R.id.dialog_button_ok);
        entryBtn.setVisibility(View.VISIBLE);
        entryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifying before dismiss builds the shortcut and reaches listeners while the
                // dialog is still attached, and only then is it closed.
                notifyClickListeners(AlertDialog.BUTTON_POSITIVE);
                getDialog().dismiss();
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u30c0\u30a4\u30a2\u30ed\u30b0(\u6642\u523b\u8868)",
                        "\u4f5c\u6210\u3059\u308b",
                        null,
                        0L);
            }
        });
    }

    /**
     * 新規ルート検索か保存済みルート検索選択をセットアップ.
     *
     * @param v ビュー
     */
    private void setupWayRadio(final View v) {
        // Only transfer categories have the search-way radios; all others fix searchWay to
        // RESEARCH in the else branch.
        if (category == ShortcutSource.TRANSFER || category == ShortcutSource.TRANSFER_SPECIFIED_TRAIN) {
            final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.cmn_shortcut_way_radio);
            // The listener is registered before the initial setChecked calls below, so the default
            // selection is passed through it and searchWay is never left null for transfer
            // categories.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    if (checkedId == R.id.cmn_shortcut_way_bookmark) {
                        searchWay = SearchWay.BOOKMARK;
                    } else if (checkedId == R.id.cmn_shortcut_way_research) {
                        searchWay = SearchWay.RESEARCH;
                    }
                }
            });
            RadioButton researchBtn = (RadioButton) v.findViewById(R.id.cmn_shortcut_way_research);
            RadioButton bookmarkBtn = (RadioButton) v.findViewById(R.id.cmn_shortcut_way_bookmark);
            // A specified-train shortcut can only reopen the saved route, so research is disabled
            // and bookmark is checked, which sets searchWay to BOOKMARK.
            if (category.equals(ShortcutSource.TRANSFER_SPECIFIED_TRAIN)) {
                // 検索から行えない指定一覧のからの場合、ブックマークを選択固定し、変更できないようにする
                researchBtn.setEnabled(false);
                bookmarkBtn.setChecked(true);
            } else {
                researchBtn.setChecked(true);
            }
        } else {
            // Without way radios the shortcut always runs a new search.
            searchWay = SearchWay.RESEARCH;
        }
    }
}
