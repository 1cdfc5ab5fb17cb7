/*
 * Lets the user enter a timetable search keyword by typing or by voice, and lists saved history
 * entries. onCreateView sets up the input field and the history list, then starts a
 * NodeDataProvider loader that reports back through onDataLoaded, which fills the list. Submitting
 * a non-empty keyword opens FreewordSearchResultFragment with a first-page DEFAULT condition.
 * Tapping a history entry opens TimeTableRailSelectFragment for that node and saves it to history
 * again. The voice button starts speech recognition with request code 0, and onActivityResult puts
 * the first recognized phrase into the field.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.commons.database.DatabaseEvents.DatabaseListener;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.provider.NodeDataProvider.NodeDataLoader;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.fragment.contents.timetable.TimeTableRailSelectFragment;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

import java.util.ArrayList;

/**
 * Page class of "Free Word Search".
 */
public class FreewordSearchTopFragment extends BasePageFragment implements DatabaseListener {

    private EditText inputText;
    private InputMethodManager inputMethodManager;
    /**
     * True until the first onResume. Because onViewCreated runs before it, the input gets focus
     * only the first time the view is created, not when the view is recreated later.
     */
    private boolean shouldRequestFocus = true;

    private ListView historyList;
    private ArrayList<com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem> suggestHistory;
    private FreewordHistoryAdapter historyAdapter;
    private NodeDataLoader suggestLoader;

    /**
     * Does nothing until setupInputView has fetched the input method manager.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    public static FreewordSearchTopFragment newInstance() {
        return new FreewordSearchTopFragment();
    }

    private void submitKeyword() {
        String keyword = inputText.getText().toString();
        // An empty keyword shows an error dialog instead of searching.
        if (TextUtils.isEmpty(keyword)) {
            showDialogFragment(ErrorDialogFragment.create(
                    R.string.input_error_dialog_title,
                    R.string.error_no_keyword_input,
                    R.string.common_ok,
                    -1), 100);
        } else {
            hideKeyboard();
            // A keyword such as "abc" becomes the condition ("abc", offset 0, limit 25, DEFAULT),
            // so the result page starts from a fresh first page.
            startPage(FreewordSearchResultFragment.newInstance(
                    new FreewordSearchCondition(keyword, 0, 25, FreewordSearchCondition.SearchMode.DEFAULT)), false);
        }
    }

    private void setupHistoryList(LayoutInflater inflater, View parent) {
        View sectionView = inflater.inflate(R.layout.cmn_list_section_layout, null);
        ((TextView) sectionView.findViewById(android.R.id.text1)).setText(R.string.suggest_history_station_bus_spot_title);

        historyList = (ListView) parent.findViewById(R.id.tmt_node_hisotry_list);
        // The header is added as not selectable, so it shows above the entries but taps on it are
        // not taken as item selections.
        historyList.addHeaderView(sectionView, null, false);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position already counts the header views
                HistoryItem item = (HistoryItem) historyList.getItemAtPosition(position);
                if (item != null) {
                    String nodeId = item.getNodeId();
                    String nodeName = item.getNodeName();
                    startPage(TimeTableRailSelectFragment.newInstance(nodeId, nodeName), false);

                    NodeDataProvider.saveHistory(getActivity(), item);
                }
            }
        });
    }

    private void setupInputView(View parent) {
        // Asks for the soft keyboard to be shown when the window receives focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputText = (EditText) parent.findViewById(R.id.input_text);
        inputText.setHint(R.string.tmt_top_inputfield_hint);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (inputMethodManager != null) {
                    if (hasFocus) {
                        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        hideKeyboard();
                    }
                }
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitKeyword();
                }
                // Every editor action is reported as handled, but only the search action submits
                // the keyword.
                return true;
            }
        });

        ImageView freewordVoiceBtn = (ImageView) parent.findViewById(R.id.cmn_freeword_search_voice_btn);
        freewordVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Request code 0 is matched in onActivityResult. If no activity can handle
                    // speech recognition, the thrown exception is caught and the tap does nothing.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    // Do nothing.
                }
            }
        });
    }

    @Override
    public void onDataLoaded(Object result) {
        // The result is ignored when it is null or when isInvalidityFragment() returns true;
        // otherwise a new adapter replaces any earlier one.
        if (result != null && !isInvalidityFragment()) {
            suggestHistory = (ArrayList<com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem>) result;
            historyAdapter = new FreewordHistoryAdapter(getActivity(), suggestHistory);
            historyList.setAdapter(historyAdapter);
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> items = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (items != null && !items.isEmpty()) {
                // Only the first candidate is used, and it is not submitted, so the user still
                // triggers the search.
                inputText.setText(items.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_timetable);

        View view = inflater.inflate(R.layout.fragment_timetable_freeword_top, container, false);
        setupInputView(view);
        setupHistoryList(inflater, view);

        // Started after setupHistoryList, because onDataLoaded sets the adapter on historyList.
        suggestLoader = NodeDataProvider.createLoader(getActivity(), this);
        suggestLoader.startLoading();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the page pauses.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        shouldRequestFocus = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (shouldRequestFocus) {
            inputText.requestFocus();
        }
    }
}
