/*
 * Lets the user pick a station node for a route field, either by typing into a text box that
 * filters a suggestion list or by choosing from tabbed pages (nearby, history, map) held in a view
 * pager. onCreate reads the arguments set by the factory methods. onCreateView then builds the
 * views in a fixed order: text box and list, clear button, voice button, then tabs. A tap in the
 * list, the keyboard Done or Next action and a pick on a child page all end in finishWithNode,
 * which sets the result and goes back a page. The last tab chosen is saved per field kind in
 * preferences on detach and restored when the tabs are next built.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.location.LocationProvider;
import com.sysazo.location.LocationUtil;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.util.UnicodeSymbols;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract.FieldKind;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 駅名入力フラグメント.
 */
public class StationInputFragment extends BasePageFragment implements AbstractSuggestFragment.NodeSelectListener {

    /**
     * Preference file and keys that hold the last selected suggestion tab. The start field has its
     * own key, and all other non-default fields share the goal key.
     */
    private static final String TRANSFER_PREF_NAME = "pref_sysazo";
    private static final String KEY_SUGGEST_START_TAB_INDEX = "key_suggest_start_tab_index";
    private static final String KEY_SUGGEST_GOAL_TAB_INDEX = "key_suggest_goal_tab_index";

    /**
     * Argument keys written by the factory methods and read back in onCreate.
     */
    private static final String BUNDLE_KEY_FIELD_KIND = "com.sysazo.local.nttransfer.BUNDLE_KEY_FIELD_KIND";
    private static final String BUNDLE_KEY_FILTER_NODE_IDS = "com.sysazo.local.nttransfer.BUNDLE_KEY_FILTER_NODE_IDS";
    private static final String BUNDLE_KEY_SHOW_NEARBY_LIST = "com.sysazo.local.nttransfer.BUNDLE_KEY_SHOW_NEARBY_LIST";
    /**
     * Request code that onActivityResult matches to pick out speech recognition results.
     */
    private static final int REQUEST_CODE_VOICE_RECOGNITION = 0;

    /**
     * Set from the arguments in onCreate; it selects the hint text, the tab preference key and the
     * analytics label.
     */
    private FieldKind fieldKind = null;
    private EditText inputText;
    private ListView suggestListView;
    private View clearButton;
    private View autocompleteListFrame;
    private SuggestPagerAdapter pagerAdapter;
    private View suggestionView;
    private ViewPager suggestionViewPager;
    protected InputMethodManager inputMethodManager;
    protected StationSuggestAdapter suggestAdapter;
    /**
     * Node ids handed to the suggestion adapter and the history page; null when the fragment was
     * made by newInstance.
     */
    private HashSet<String> filterNodeIds;
    /**
     * Stays true unless the arguments say otherwise, because onCreate reads it with a default of
     * true. When false, the pager shows only the filtered history page and no tab is restored or
     * saved.
     */
    private boolean showNearbyList = true;

    /**
     * 少し遅らせてソフトキーボードを表示するメソッド.
     */
    private void showInputMethodDelayed() {
        // Does nothing before initViews has found the text box.
        if (inputText != null) {
            // The 300 ms delay lets the view settle before focus is requested, and the visibility
            // check skips the work if the fragment is no longer shown by then.
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isVisible()) {
                        return;
                    }
                    inputText.requestFocus();
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 300);
        }
    }

    /**
     * Maps the field kind to the preference key for its saved tab. START uses the start key and
     * DEFAULT returns null, so no tab is stored. Every other value, VIA kinds and null included,
     * uses the goal key. Callers check the result with TextUtils.isEmpty before use.
     */
    private String getTabIndexKey() {
        if (fieldKind == FieldKind.START){
            return KEY_SUGGEST_START_TAB_INDEX;
        }

        if (fieldKind == FieldKind.DEFAULT){
            return null;
        }

        return KEY_SUGGEST_GOAL_TAB_INDEX;
    }

    /**
     * インスタンス生成
     *
     * @param fieldKind 種別
     * @return インスタンス
     */
    public static StationInputFragment newInstanceWithFilter(FieldKind fieldKind, HashSet<String> filterNodeIds, boolean showNearbyList) {
        // Stores the kind, the filter set and the nearby flag for onCreate; the set goes in as a
        // Serializable, so onCreate casts it back to a HashSet.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_FIELD_KIND, fieldKind);
        bundle.putSerializable(BUNDLE_KEY_FILTER_NODE_IDS, filterNodeIds);
        bundle.putBoolean(BUNDLE_KEY_SHOW_NEARBY_LIST, showNearbyList);
        StationInputFragment fragment = new StationInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * View設定
     */
    private void setupViews(LayoutInflater inflater, View rootView){
        // Order matters: the text watcher set up in initViews touches clearButton and
        // suggestionView, which only setupClearButton and setupSuggestionTabs assign. No text
        // change may happen until all four steps have run.
        initViews(inflater, rootView);
        setupClearButton(rootView);
        setupVoiceButton(rootView);
        setupSuggestionTabs(rootView);
    }

    /**
     * インスタンス生成
     *
     * @param fieldKind 種別
     * @return インスタンス
     */
    public static StationInputFragment newInstance(FieldKind fieldKind) {
        // Leaves the filter and nearby flag out of the arguments, so onCreate gets a null filter
        // and the nearby list is shown.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_FIELD_KIND, fieldKind);
        StationInputFragment fragment = new StationInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * フィールド種別からヒント用のリソースIDを取得するメソッド.<br>
     * {@link #newInstance(FieldKind)} で用いたフィールド種別に応じた値を返す.
     *
     * @return ヒント用のリソースID
     */
    protected int getHintResId() {
        // The default label sits above DEFAULT, so any kind not listed falls through to the
        // default hint.
        int resId;
        switch (fieldKind) {
            default:
            case DEFAULT:
                resId = R.string.trn_top_default_hint;
                break;
            case START:
                resId = R.string.trn_top_start_hint;
                break;
            case VIA1:
            case VIA2:
            case VIA3:
                resId = R.string.trn_top_via_hint;
                break;
            case GOAL:
                resId = R.string.trn_top_goal_hint;
                break;
        }

        return resId;
    }

    /**
     * Lite and Free editions count as having the cooperation app; the result also decides whether
     * the pager may add a map tab.
     */
    protected boolean isCooperationAppAvailable() {
        return (AppProperty.isLiteEdition(getActivity()) || AppProperty.isFreeEdition(getActivity()));
    }

    /**
     * Uses the text box's window token, so it relies on initViews having run.
     */
    protected void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * {@link #onResume()} でアクションバーを隠し、{@link #onPause()} で再表示するかを返す.
     *
     * @return 切り替える場合はtrue
     */
    protected boolean shouldShowActionBar() {
        // Subclasses can return false to leave the action bar alone in onResume and onPause.
        return true;
    }

    /**
     * サジェストアダプタの準備メソッド.<br>
     * {@link #initViews(LayoutInflater, View)}で呼び出される.
     */
    protected void setupSuggestAdapter() {
        // Reads the last known location once, so the adapter works from where the device was when
        // the view was built.
        LocationProvider provider = new LocationProvider(getActivity());
        Location location = provider.getLastLocation();
        // Both coordinates stay -1 when no location is known; otherwise they take the millisecond
        // values that LocationUtil returns.
        int lon = -1;
        int lat = -1;
        if (location != null) {
            lon = LocationUtil.getLongitudeMillisec(location);
            lat = LocationUtil.getLatitudeMillisec(location);
        }
        suggestAdapter = new StationSuggestAdapter(getActivity(), lon, lat, filterNodeIds);
        // Hides the keyboard on the first touch down on a suggestion row. Returning false lets the
        // list still handle the touch as a click.
        suggestAdapter.setOnSuggestTouchListener(new StationSuggestAdapter.StationSuggestTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });

        // Only Lite and Free editions get the facility section, the cooperation footer and the
        // empty row; other editions use the plain list.
        if (AppProperty.isLiteEdition(getActivity()) || AppProperty.isFreeEdition(getActivity())) {
            // リスト末尾のリスト項目を作成
            final TextView facilitySectionView = (TextView) View.inflate(getActivity(), R.layout.list_section_text_auto_complete_facility, null);

            final View cooperationFooterView = View.inflate(getActivity(), R.layout.totalnavi_cooparation_autocomplete_footer, null);
            cooperationFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 入力文字列で施設のフリーワード検索を起動する
                    String url;
                    // Lite builds the search URL with false and Free with true; both launch
                    // through AppLauncher with the text typed at the moment of the tap.
                    AppLauncher launcher = new AppLauncher();
                    if (AppProperty.isLiteEdition(getActivity())) {
                        url = UrlBuilder.buildFreewordSearchUrl(inputText.getText().toString(), false);
                        launcher.launch(getActivity(), AppLauncher.LaunchSource.SysazoFreewordSearch, Uri.parse(url));
                    } else {
                        url = UrlBuilder.buildFreewordSearchUrl(inputText.getText().toString(), true);
                        launcher.launch(getActivity(), AppLauncher.LaunchSource.SysazoFreewordSearch, Uri.parse(url));
                    }

                    // The event label carries the typed text.
                    AnalyticsTracker.sendEvent(getActivity(), "駅名入力操作", "施設をサンプルナビで検索する選択", String.valueOf(inputText.getText()), 0L);
                }
            });
            TextView mainTextView = (TextView) cooperationFooterView.findViewById(R.id.totalnavi_cooperation_text_main);
            String faclitySerach = getString(R.string.sysazo_autocomplete_cooperation_faclity_search);
            // Each label is its resource string followed by a symbol from UnicodeSymbols.
            mainTextView.setText(faclitySerach + UnicodeSymbols.get(UnicodeSymbols.Symbol.UNICODE_TAP_RIGHT));
            TextView subTextView = (TextView) cooperationFooterView.findViewById(R.id.totalnavi_cooperation_text_sub);
            String newCooperationApp = getString(R.string.sysazo_autocomplete_cooperation_use_newest_application);
            subTextView.setText(newCooperationApp + UnicodeSymbols.get(UnicodeSymbols.Symbol.UNICODE_MUSHIMEGANE));

            final View emptyItemView = View.inflate(getActivity(), R.layout.auto_complete_empty_item, null);
            final TextView emptyTextView = (TextView) emptyItemView.findViewById(R.id.trn_auto_comp_text);
            String emptyMessage = getString(R.string.cmomon_not_found);
            emptyTextView.setText(emptyMessage);

            // Keeps the footers and the empty row in step with the filter results. Footers are
            // added once, on the first change, whatever the count. The empty row is a second
            // header: initViews adds the station section header for these same editions, so a
            // header count of 1 means the empty row is absent. For example, 0 rows with 1 header
            // adds the empty row (2 headers); a later filter with 3 rows sees 2 headers and
            // removes it.
            suggestAdapter.registerDataSetObserver(new DataSetObserver() {
                // dataSetObserver クラスは、Adapter からデータ変更された際のイベントを受け取る処理のため、
                // 下記メソッドはサジェスト表示時にも呼び出される、よって、データがあるか判定する場合は、getCount()で値を参照する。
                @Override
                public void onChanged() {
                    int count = suggestAdapter.getCount();
                    if (count == 0) {
                        if (suggestListView.getFooterViewsCount() == 0) {
                            suggestListView.addFooterView(facilitySectionView);
                            suggestListView.addFooterView(cooperationFooterView);
                        }

                        if (suggestListView.getHeaderViewsCount() == 1) {
                            suggestListView.addHeaderView(emptyItemView);
                        }
                    } else if (count > 0) {
                        if (suggestListView.getFooterViewsCount() == 0) {
                            suggestListView.addFooterView(facilitySectionView);
                            suggestListView.addFooterView(cooperationFooterView);
                        }
                        if (suggestListView.getHeaderViewsCount() > 1) {
                            suggestListView.removeHeaderView(emptyItemView);
                        }
                    }
                }
            });
        }

        // The list wraps the adapter with its header and footer rows, so positions reported by the
        // list count those rows too.
        suggestListView.setAdapter(suggestAdapter);
    }

    /**
     * カーソルからノードデータを取得
     *
     * @param cursor カーソル
     * @return ノードデータ
     */
    protected NodeData cursorToNodeData(Cursor cursor) {
        // A null cursor gives null, which every caller treats as no selection.
        if (cursor == null) {
            return null;
        }

        // Reads the cursor's current row. lon and lat are stored as integers and turned into
        // strings for NodeData; for example, a lon of 503412345 becomes "503412345".
        String nodeId = cursor.getString(cursor.getColumnIndex("_id"));
        String nodeName = cursor.getString(cursor.getColumnIndex("name"));
        String nodeLon = String.valueOf(cursor.getInt(cursor.getColumnIndex("lon")));
        String nodeLat = String.valueOf(cursor.getInt(cursor.getColumnIndex("lat")));
        String nodeKana = cursor.getString(cursor.getColumnIndex("kana"));

        return new NodeData(nodeName, nodeId, nodeLon, nodeLat, nodeKana);
    }

    /**
     * フィールド種別を取得
     *
     * @return フィールド種別
     */
    protected FieldKind getFieldKind() {
        return fieldKind;
    }

    /**
     * サジェストViewの指定位置からノードデータを取得するメソッド.<br>
     * {@link #cursorToNodeData(Cursor) }の結果を返す.
     *
     * @param parent サジェストView
     * @param position カーソル索引インデックス
     * @return 取得したノードデータ
     */
    protected NodeData getNodeDataAt(AdapterView<?> parent, int position) {
        // The position comes from the list, so it includes header rows; the item found there is
        // cast to a Cursor and converted.
        return cursorToNodeData( (Cursor) parent.getItemAtPosition(position) );
    }

    /**
     * サジェストまたは履歴画面で選択されたノードデータの設定と、
     * 自画面の終了処理を行う.
     *
     * @param nodeData ノードデータ
     */
    protected void finishWithNode(NodeData nodeData) {
        // The result is set before backPage, so it is already in place when this page is left.
        setResult(nodeData, BasePageFragment.RESULT_CODE_SUCCESS);
        backPage();
    }

    /**
     * 画面初期化
     *
     * @param rootView ルートビュー
     */
    protected void initViews(LayoutInflater inflater, final View rootView) {
        // Looked up once and kept for hideKeyboard and showInputMethodDelayed.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        inputText = (EditText) rootView.findViewById(R.id.input_text);
        autocompleteListFrame = rootView.findViewById(R.id.autocomplete_list_frame);
        suggestListView = (ListView) rootView.findViewById(R.id.autocomplete_listview);

        // The station section header added here is the single header that the empty-row observer
        // in setupSuggestAdapter counts on.
        if (AppProperty.isLiteEdition(getActivity()) || AppProperty.isFreeEdition(getActivity())) {
            TextView stationTextView = (TextView) inflater.inflate(R.layout.list_section_text_auto_complete, null);
            // The station string resource is formatted with an empty argument.
            stationTextView.setText(getString(R.string.common_station, ""));
            suggestListView.addHeaderView(stationTextView);
            suggestListView.setFooterDividersEnabled(true);
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Empty text shows the tabbed suggestions and the voice button; any text shows the
                // filtered list and the clear button instead. The filter runs in both cases, so
                // clearing the text also refilters the list.
                if (charSequence == null || charSequence.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    suggestionView.setVisibility(View.VISIBLE);
                    autocompleteListFrame.setVisibility(View.GONE);
                    rootView.findViewById(R.id.cmn_freeword_search_voice_btn).setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    suggestionView.setVisibility(View.GONE);
                    autocompleteListFrame.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.cmn_freeword_search_voice_btn).setVisibility(View.GONE);
                }
                suggestAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Header rows added with addHeaderView carry no data, so getNodeDataAt returns null for
        // them and the tap is ignored.
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NodeData nodeData = getNodeDataAt(adapterView, i);
                if (nodeData != null) {
                    finishWithNode(nodeData);
                }
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On Done or Next, a single suggestion is taken as is. With several, only the row
                // that findCursorByText returns for the typed text is taken. For example, text
                // that leaves 3 rows with no match picks nothing, and the keyboard is just hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    NodeData nodeData = null;

                    if (suggestAdapter.getCount() == 1) {
                        Cursor cursor = (Cursor) suggestAdapter.getItem(0);
                        nodeData = cursorToNodeData(cursor);
                    } else if (suggestAdapter.getCount() > 1) {
                        Cursor cursor = suggestAdapter.findCursorByText(inputText.getText().toString());
                        if (cursor != null) {
                            nodeData = cursorToNodeData(cursor);
                        }
                    }
                    if (nodeData != null) {
                        finishWithNode(nodeData);
                        return true;
                    }
                }

                hideKeyboard();
                // Returns true in every case, so the keyboard action never falls back to default
                // handling.
                return true;
            }
        });

        // Runs after suggestListView is found, since the adapter is attached to it here.
        setupSuggestAdapter();

        inputText.setHint(getHintResId());
        // Puts the cursor at the end of any existing text.
        inputText.setSelection(inputText.length());
    }

    /**
     * クリアボタン設定
     * @param rootView ルートビュー
     */
    protected void setupClearButton(final View rootView) {
        clearButton = rootView.findViewById(R.id.cmn_suggest_input_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher, which hides this button and shows
                // the tabs; the visibility calls here set the same state directly.
                inputText.setText("");
                v.setVisibility(View.GONE);
                rootView.findViewById(R.id.cmn_freeword_search_voice_btn).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 音声入力ボタン設定.
     */
    protected void setupVoiceButton(View rootView) {
        ImageView voiceBtn = (ImageView) rootView.findViewById(R.id.cmn_freeword_search_voice_btn);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for free-form speech; the answer comes back to onActivityResult under
                // REQUEST_CODE_VOICE_RECOGNITION.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    startActivityForResult(intent, REQUEST_CODE_VOICE_RECOGNITION);
                } catch (Exception e) {
                    // 音声認識を起動できない場合は何もしない
                }
            }
        });
    }

    protected void setupSuggestionTabs(final View rootView) {
        suggestionView = rootView.findViewById(R.id.station_suggestion_view);
        suggestionViewPager = ((ViewPager) rootView.findViewById(R.id.station_suggestion_viewpager));
        // Switching pages hides the keyboard.
        suggestionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position){
                InputMethodUtil.hideKeyboard(rootView.getContext(), rootView);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // The map tab is allowed only when isCooperationAppAvailable is true. This fragment is
        // passed as the listener, so child pages report picks through onNodeSelected.
        pagerAdapter = new SuggestPagerAdapter(getActivity(), getChildFragmentManager(), showNearbyList, isCooperationAppAvailable(), filterNodeIds, this);
        suggestionViewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = ((TabLayout) rootView.findViewById(R.id.station_suggestion_tablayout));
        tabLayout.setupWithViewPager(suggestionViewPager);

        // The saved tab is restored only when the nearby list is shown and the field kind has a
        // key; the preference default of 0 opens the first tab.
        String tabIndexKey = getTabIndexKey();
        if (showNearbyList && !TextUtils.isEmpty(tabIndexKey)) {
            int lastTabIndex = PreferenceHelper.getInt(getContext(), TRANSFER_PREF_NAME, tabIndexKey, 0);
            suggestionViewPager.setCurrentItem(lastTabIndex);
        }
    }

    @Override
    public void onNodeSelected(NodeData nodeData) {
        // Called by the child suggestion pages; it ends the page the same way as a list tap.
        finishWithNode(nodeData);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful speech result is used.
        if (requestCode == REQUEST_CODE_VOICE_RECOGNITION && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty()) {
                // The first match is taken. Putting it in the text box fires the text watcher,
                // which filters the suggestion list with it.
                inputText.setText(matches.get(0));
                AnalyticsTracker.sendEvent(getActivity(), "駅名入力操作", "音声検索", matches.get(0), 0L);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from one of the factory methods, since getArguments is read without
        // a null check.
        fieldKind = (FieldKind) getArguments().getSerializable(BUNDLE_KEY_FIELD_KIND);
        filterNodeIds = (HashSet<String>) getArguments().getSerializable(BUNDLE_KEY_FILTER_NODE_IDS);
        // A missing flag means true, which is the case for newInstance.
        showNearbyList = getArguments().getBoolean(BUNDLE_KEY_SHOW_NEARBY_LIST, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station_input, container, false);
        setupViews(inflater, rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Nothing is saved if the view was never created.
        if (suggestionViewPager == null){
            return;
        }

        String tabIndexKey = getTabIndexKey();
        if (!showNearbyList || TextUtils.isEmpty(tabIndexKey)) {
            return;
        }

        int currentItemIndex;
        currentItemIndex = suggestionViewPager.getCurrentItem();

        if (currentItemIndex == 2){
            // 地図タブの位置は一つ前のタブとして保存する
            currentItemIndex = 1;
        }
        // For example, leaving on tab 2 saves 1, so the next visit for the same field kind opens
        // on tab 1.
        PreferenceHelper.putInt(getContext(), TRANSFER_PREF_NAME, tabIndexKey, currentItemIndex);

        // The tab change count from the pager adapter goes out as the event value, labelled with
        // the field kind name.
        AnalyticsTracker.sendEvent(getContext(), "駅名入力操作",
                "タブ変更回数", fieldKind.name(),
                pagerAdapter.getTabChangeCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        // When shouldShowActionBar allows, brings back the action bar that onResume hid.
        hideKeyboard();

        if (getActivity() instanceof AppCompatActivity &&
                ((AppCompatActivity) getActivity()).getSupportActionBar() != null &&
                shouldShowActionBar()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showInputMethodDelayed();

        // Hides the action bar while this page is shown; onPause shows it again.
        if (getActivity() instanceof AppCompatActivity &&
                ((AppCompatActivity) getActivity()).getSupportActionBar() != null &&
                shouldShowActionBar()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        // Keeps the cursor at the end of any text when returning.
        if (!TextUtils.isEmpty(inputText.getText())) {
            inputText.setSelection(inputText.length());
        }
    }

    /**
     * Builds the suggestion pages and their titles, and counts how often the shown page changes
     * for analytics.
     */
    private static class SuggestPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;
        private AbstractSuggestFragment.NodeSelectListener suggestListener;
        private boolean showNearbyList;
        private boolean showMapTab;
        private HashSet<String> filterNodeIds;

        /**
         * Counts only moves to a different page; the first primary page is not counted.
         */
        private int tabChangeCount = 0;

        private int lastPosition = -1;

        private SuggestPagerAdapter(Context context, FragmentManager fm, boolean showNearbyList, boolean showMapTab, HashSet<String> filterNodeIds, AbstractSuggestFragment.NodeSelectListener suggestListener) {
            super(fm);
            this.mContext = context;
            this.suggestListener = suggestListener;
            this.showNearbyList = showNearbyList;
            this.filterNodeIds = filterNodeIds;
            this.showMapTab = showMapTab;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Without the nearby list, every position gets the history page filtered by
            // filterNodeIds. With it, 0 is nearby, 1 is unfiltered history and 2 is the map, and
            // any other position falls back to nearby.
            if (!showNearbyList) {
                fragment = HistorySuggestFragment.newInstanceWithFilter(filterNodeIds);
            } else {
                switch (position) {
                    default:
                    case 0:
                        fragment = AroundSuggestFragment.newInstance();
                        break;

                    case 1:
                        fragment = HistorySuggestFragment.newInstance();
                        break;

                    case 2:
                        fragment = SysazoMapSuggestFragment.newInstance();
                        break;
                }
            }

            // The page is a child of the host fragment, which it reaches as its parent (a target
            // fragment must belong to the same FragmentManager).

            return fragment;
        }

        int getTabChangeCount() {
            return tabChangeCount;
        }

        @Override
        public int getCount() {
            // Two pages with the nearby list and one without, plus one for the map when showMapTab
            // is set and at least one of the two map restrictions is off. For example, nearby
            // shown, map allowed, tab restriction on and search restriction off gives 3.
            int pages = showNearbyList ? 2 : 1;
            if (showMapTab && (!AppProperty.isMapTabRestricted() || !AppProperty.isMapSearchRestricted())) {
                pages++;
            }
            return pages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // Titles follow getItem: without the nearby list every page is titled history.
            // Otherwise positions 0 to 2 are nearby, history and map, and any other position gets
            // an empty title.
            if (!showNearbyList) {
                title = mContext.getString(R.string.section_title_history_station);
            } else {
                switch (position) {
                    default:
                        title = "";
                        break;

                    case 0:
                        title = mContext.getString(R.string.suggest_tab_nearby);
                        break;

                    case 1:
                        title = mContext.getString(R.string.suggest_tab_history);
                        break;

                    case 2:
                        title = mContext.getString(R.string.suggest_tab_map);
                        break;
                }
            }
            return title;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);

            // setPrimaryItem can run many times for the same page, so only a change from a known
            // previous page counts. For example, calls for pages 0, 0, 1, 1, 2 give a count of 2.
            if (lastPosition != -1 && lastPosition != position) {
                tabChangeCount++;
            }
            lastPosition = position;
        }
    }
}
