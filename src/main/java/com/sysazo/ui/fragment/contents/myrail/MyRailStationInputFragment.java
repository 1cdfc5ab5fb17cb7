/*
 * Lets the user pick a station by typing, by voice, from search history or from registered rails,
 * then opens either a station rail-info summary or the add-rail page, depending on the mode passed
 * to newInstance. onCreate reads the mode. onCreateView builds the views and starts a history
 * loader, whose result comes back through onDataLoaded. onResume reloads the registered rails, and
 * both lists feed one expandable adapter. Typed text switches the screen from that expandable list
 * to a cursor-backed autocomplete list. Every station choice, whether from autocomplete, the IME
 * action or a history row, goes through openNodePage, which saves history and then switches on
 * actionMode.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.location.LocationProvider;
import com.sysazo.location.LocationUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.StationRailInfoSummaryFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeConverter;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationSuggestAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * マイ路線 - 駅入力画面
 */
public class MyRailStationInputFragment extends BasePageFragment implements DatabaseEvents.DatabaseListener {

    /**
     * newInstance stores the mode under this key and onCreate reads it back, so both must use this
     * constant.
     */
    private static final String BUNDLE_KEY_ACTION_MODE = "MyRailStationInputFragment.BUNDLE_KEY_ACTION_MODE";

    /**
     * Holds two groups, history rows set in onDataLoaded and registered rails set in onResume;
     * child clicks tell them apart by type.
     */
    private MyRailExpandableAdapter myRailAdapter;
    /**
     * Created in onCreateView with this fragment as the DatabaseListener, so its result arrives in
     * onDataLoaded.
     */
    private NodeDataProvider.NodeDataLoader dataLoader;
    /**
     * 駅履歴リスト.
     */
    private List<HistoryItem> suggestList;

    /**
     * 登録路線リスト.
     */
    private List<MyRailItem> railValues;

    /**
     * 駅入力テキスト.
     */
    private EditText inputText = null;
    /**
     * 駅サジェストリスト.
     */
    private ListView autocompleteList = null;
    /**
     * 入力クリアボタン.
     */
    private View clearButton = null;
    /**
     * 音声入力ボタン.
     */
    private View voiceButton;
    /**
     * 駅サジェストリスト
     */
    private ExpandableListView stationSuggestList = null;
    /**
     * IMS.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 動作
     */
    private MyRailActions.Mode actionMode;

    /**
     * 駅サジェストアダプター
     */
    private StationSuggestAdapter suggestAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; the mode read here decides which page openNodePage
        // starts.
        actionMode = (MyRailActions.Mode) getArguments().getSerializable(BUNDLE_KEY_ACTION_MODE);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_train_info);
        View view = inflater.inflate(R.layout.fragment_my_rail_station_input, container, false);
        // Views, and with them myRailAdapter, are built before the loader starts, because
        // onDataLoaded writes into myRailAdapter.
        initViews(inflater, view);
        dataLoader = NodeDataProvider.createLoader(getActivity(), this);
        dataLoader.startLoading();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page leaves the foreground, matching showKeyboard in
        // onResume.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();

        // Puts the caret after any restored text, e.g. text of length 5 gets selection 5, so
        // further typing appends.
        if (!TextUtils.isEmpty(inputText.getText())) {
            inputText.setSelection(inputText.length());
        }

        // Registered rails are reloaded on each resume; only onRailDataLoaded acts, and the search
        // callbacks are left empty.
        MyRailActions.getInstance().load(getActivity(), new MyRailActions.RailDataListener() {
            @Override
            public void onRailDataLoaded(MyRailData data) {
                // A null result keeps the previous railValues, which stays null until a load
                // succeeds and is then what Add mode passes on.
                if (data != null) {
                    railValues = data.getValueList();
                    myRailAdapter.setRailList(railValues);
                }
            }

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFailure() {
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            }
        });
    }


    /**
     * @param inflater コンテンツビューインフレーター
     * @param view     ホルダービュー
     */
    private void initViews(LayoutInflater inflater, View view) {
        // initInputField's text watcher uses clearButton, voiceButton and stationSuggestList,
        // which the later calls set; the watcher only fires once text changes, after all four
        // calls have run.
        initInputField(view);
        initClearButton(view);
        initVoiceButton(view);
        initStationList(view);
    }

    /**
     * 駅入力フィールドの初期化.
     *
     * @param view ホルダービュー
     */
    @SuppressWarnings("deprecation")
    private void initInputField(View view) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Fetched once and kept, so hideKeyboard and showKeyboard can check it for null.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputText = (EditText) view.findViewById(R.id.input_text);
        autocompleteList = (ListView) view.findViewById(R.id.autocomplete_listview);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Non-empty text shows the clear button and the autocomplete list. Empty text, for
                // example after the clear button, brings back the voice button and the
                // history/rail list.
                if (charSequence != null && charSequence.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    stationSuggestList.setVisibility(View.GONE);
                    autocompleteList.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    stationSuggestList.setVisibility(View.VISIBLE);
                    autocompleteList.setVisibility(View.GONE);
                }
                // Each change, including clearing, refilters the suggest adapter so the
                // autocomplete cursor follows the text.
                suggestAdapter.getFilter().filter(charSequence);
            }

        });
        autocompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Each autocomplete row is a cursor row, turned into NodeData and handed to the
                // same path as the other selections.
                NodeData nodeData = getNodeDataAt(l, position);
                openNodePage(nodeData);
            }
        });
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Cursor cursor = suggestAdapter.getCursor();
                int count = 0;
                if (cursor != null) {
                    count = cursor.getCount();
                }

                // Only Done or Next with a loaded cursor picks a station; one candidate is used
                // directly, and with several the input text is matched against them.
                if (cursor != null && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // 決定時
                    NodeData nodeData = null;
                    if (count == 1) {
                        nodeData = cursorToNodeData(cursor);
                    } else if (count > 1) {
                        // 確定ボタン押下時、入力文字列から候補を取得する.
                        cursor = suggestAdapter.findCursorByText(inputText.getText().toString());
                        if (cursor != null) {
                            nodeData = cursorToNodeData(cursor);
                        }
                    }

                    // With no match, zero rows or another action, it falls through to hiding the
                    // keyboard; the action is consumed (true) either way.
                    if (nodeData != null) {
                        openNodePage(nodeData);
                        return true;
                    }
                }
                hideKeyboard();
                return true;
            }
        });
        setupSuggestAdapter();
        inputText.setHint(R.string.my_rail_inputfield_hint);
        inputText.setSelection(inputText.length());
    }

    private void setupSuggestAdapter() {
        // -1 stays for both when no last location is known; note the adapter takes longitude
        // before latitude.
        int lat = -1;
        int lon = -1;
        LocationProvider locationProvider = new LocationProvider(getActivity());
        Location location = locationProvider.getLastLocation();
        if (location != null) {
            lat = LocationUtil.getLatitudeMillisec(location);
            lon = LocationUtil.getLongitudeMillisec(location);
        }
        suggestAdapter = new StationSuggestAdapter(getActivity(), lon, lat, null);
        suggestAdapter.setOnSuggestTouchListener(new StationSuggestAdapter.StationSuggestTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on a suggestion hides the keyboard, and returning false lets the row
                // still get its click.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        autocompleteList.setAdapter(suggestAdapter);
    }

    /**
     * キーボードを隠す.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * キーボードを表示する.
     */
    private void showKeyboard() {
        if (inputText != null) {
            inputText.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * クリアボタンの初期化.
     *
     * @param view ホルダービュー
     */
    private void initClearButton(View view) {
        clearButton = view.findViewById(R.id.cmn_suggest_input_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which already hides this button,
                // restores voice and the history list and refilters.
                inputText.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 音声ボタンの初期化.
     *
     * @param view ホルダービュー
     */
    private void initVoiceButton(View view) {
        voiceButton = view.findViewById(R.id.cmn_freeword_search_voice_btn);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 0 is the case onActivityResult handles; any exception while
                    // launching recognition is swallowed, so the tap does nothing.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 駅リストの初期化.
     *
     * @param view ホルダービュー
     */
    private void initStationList(View view) {
        stationSuggestList = (ExpandableListView) view.findViewById(R.id.station_suggest_listview);
        stationSuggestList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView bview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView bview, int scrollState) {
                // Any scroll-state change, including start of a drag, hides the keyboard so it
                // doesn't cover the list.
                hideKeyboard();
            }
        });

        stationSuggestList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the list's default expand/collapse on group taps.
                return false;
            }
        });

        stationSuggestList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView l, View view, int groupPosition, int childPosition, long id) {
                boolean ret = true;
                // "履歴はありません or "路線はありません"
                if (view.getId() == android.R.id.empty) {
                    ret = false;
                } else {
                    MyRailExpandableAdapter adapter = (MyRailExpandableAdapter) l.getExpandableListAdapter();
                    Object node = adapter.getChild(groupPosition, childPosition);
                    // History rows go through openNodePage, with history save and mode switch.
                    // Rail rows open the rail detail page directly and save no history.
                    if (node instanceof HistoryItem) {
                        // 履歴項目
                        NodeData nodeData = NodeConverter.toNodeData((HistoryItem) node);
                        openNodePage(nodeData);
                    } else if (node instanceof MyRailItem) {
                        // 追加路線項目
                        RailInfoLinkValue value = new RailInfoLinkValue(((MyRailItem) node).getRailName(), ((MyRailItem) node).getRailId());
                        startPage(RailInfoDetailFragment.newInstance(value, ((MyRailItem) node).getNodeData()), false);
                    }

                }
                return ret;
            }
        });

        // Starts with no history and no rails; onDataLoaded and onResume fill it later.
        myRailAdapter = new MyRailExpandableAdapter(getActivity(), null, null);
        stationSuggestList.setAdapter(myRailAdapter);
        // Expands only the groups that exist when the adapter is set.
        for (int i = 0; i < myRailAdapter.getGroupCount(); i++) {
            stationSuggestList.expandGroup(i);
        }
    }

    /**
     * カーソルからのNodeData取得.
     *
     * @param cursor サジェストのカーソル
     * @return NodeData
     */
    private NodeData cursorToNodeData(Cursor cursor) {
        // Reads the suggest cursor's "_id", "name", "lon" and "lat" columns at its current
        // position; lon/lat are read as ints and turned into text, e.g. 123 becomes "123".
        String nodeId = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String lon = String.valueOf(cursor.getInt((cursor.getColumnIndex("lon"))));
        String lat = String.valueOf(cursor.getInt((cursor.getColumnIndex("lat"))));
        return new NodeData(name, nodeId, lon, lat);
    }

    /**
     * 次画面に進む.
     *
     * @param nodeData Node
     */
    public void openNodePage(NodeData nodeData) {
        final BasePageSearchFragment pageFragment;
        // History is saved before the mode is checked, so it is recorded even when no page opens.
        HistoryItem historyItem = NodeConverter.toHistoryItem(nodeData, HistoryItem.SuggestNodeType.STATION);
        NodeDataProvider.saveHistory(getActivity(), historyItem);

        switch (actionMode) {
            case Normal:
                pageFragment = StationRailInfoSummaryFragment.newInstance(toTransferNode(nodeData));
                break;
            case Add:
                // The cast expects railValues to be an ArrayList or still null when rails have not
                // loaded.
                pageFragment = MyRailAddFragment.newInstance(nodeData.getNodeId(), (ArrayList<MyRailItem>) railValues);
                break;
            default:
                pageFragment = null;
        }

        // With an unknown mode nothing opens and the keyboard stays.
        if (pageFragment != null) {
            startPage(pageFragment, false);
            hideKeyboard();
        }
    }

    private NodeData getNodeDataAt(AdapterView<?> l, int position) {
        return cursorToNodeData((Cursor) l.getItemAtPosition(position));
    }

    @Override
    public void onDataLoaded(Object result) {
        if (result != null) {
            // 履歴取得完了
            suggestList = (List<HistoryItem>) result;
            myRailAdapter.setSuggestList(suggestList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (texts != null && ! texts.isEmpty()) {
                        // Only the first recognition result is used; setting it fires the text
                        // watcher, which filters and shows the autocomplete list.
                        inputText.setText(texts.get(0));
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies name, id and coordinates into the type that
     * StationRailInfoSummaryFragment.newInstance takes.
     */
    private NearbyNodeData toTransferNode(NodeData nodeData) {
        NearbyNodeData nearbyNodeData = new NearbyNodeData();
        nearbyNodeData.setName(nodeData.getName());
        nearbyNodeData.setNodeId(nodeData.getNodeId());
        nearbyNodeData.setLatitudeMillisec(nodeData.getLatitudeMillisec());
        nearbyNodeData.setLongitudeMillisec(nodeData.getLongitudeMillisec());
        return nearbyNodeData;
    }

    /**
     * 駅リスト入力画面を生成する。
     *
     * @param mode Mode
     * @return MyRailStationInputFragment
     */
    public static MyRailStationInputFragment newInstance(MyRailActions.Mode mode) {
        Bundle args = new Bundle();
        // The mode is put in the arguments so onCreate can read it back.
        args.putSerializable(BUNDLE_KEY_ACTION_MODE, mode);
        MyRailStationInputFragment fragment = new MyRailStationInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@link MyRailStationInputFragment}インスタンスを取得する。
     *
     * @return MyRailStationInputFragment
     * @deprecated インスタンス生成時には {@link #newInstance(MyRailActions.Mode)} を使用せよ。
     */
    @Deprecated
    public MyRailStationInputFragment() {
    }
}
