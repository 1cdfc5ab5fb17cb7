/*
 * Drives the flight timetable search form: the user picks a departure airport, then an arrival
 * airport that depends on it, and a date, and then opens the result list. Airport choices come
 * back through onSelectAirport from the selection pages, which are started with this fragment as
 * their target. The date comes back through onSetDate from the date dialog. The three selections
 * live in fields that onSaveInstanceState bundles as one AirplaneTimeTableSearchData and onCreate
 * restores, and updateDisplay copies them into the text views. The arrival field will not open
 * without a departure, and changing or clearing the departure clears the arrival.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.datetime.DateSettingDialogFragment;
import com.sysazo.ui.fragment.contents.datetime.DateTimeValue;

import java.util.Calendar;

/**
 * 飛行機の時刻表TOP画面のフラグメント.
 */
public class AirplaneTimeTableSearchTopFragment extends BasePageFragment implements DateSettingDialogFragment.DateSettingListener, OnSelectAirportListener {
    /**
     * Bundle key under which the combined start, goal and date selection is saved, and from which
     * onCreate reads it back.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "key_search_data";

    /**
     * Request codes passed to setTargetFragment; the goal code is also used when the result list
     * is opened.
     */
    private static final int REQUEST_CODE_SELECT_START = 2;
    private static final int REQUEST_CODE_SELECT_GOAL = 3;

    /**
     * Current selections, where null means not chosen yet. A goal only gets picked after a start
     * exists, because the goal field refuses to open without one.
     */
    private AirportData mStartAirportData;
    private AirportData mGoalAirportData;
    protected DateTimeValue mDateData;

    /**
     * Built on first need by createStartAirportData and reused each later time the start picker
     * opens.
     */
    private JapanAirportData mJapanAirportAreaData;

    private TextView mStartAirportText;
    private TextView mGoalAirportText;

    private View mGoalField;
    private TextView mDateText;

    /**
     * Written into both airport texts to blank them, which also hides their clear buttons through
     * the text watchers.
     */
    private final String EMPTY_STRING = "";

    public static AirplaneTimeTableSearchTopFragment newInstance() {
        return new AirplaneTimeTableSearchTopFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, all three selections come from the object written by onSaveInstanceState.
        // On a fresh start both airports stay null and only the date is set.
        if (savedInstanceState != null) {
            AirplaneTimeTableSearchData searchData = (AirplaneTimeTableSearchData) savedInstanceState.getSerializable(BUNDLE_KEY_SEARCH_DATA);
            mStartAirportData = searchData.startAirportData;
            mGoalAirportData = searchData.goalAirportData;
            mDateData = searchData.date;
        } else {
            mDateData = new DateTimeValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.tmt_airplane_title);
        View view = inflater.inflate(R.layout.fragment_airplane_timetable_top, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Wrapping all three fields in one serializable object keeps them together under a single
        // key for onCreate to unpack.
        savedInstanceState.putSerializable(BUNDLE_KEY_SEARCH_DATA, new AirplaneTimeTableSearchData(mStartAirportData, mGoalAirportData, mDateData));
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSetDate(DateTimeValue date) {
        // Called by the date dialog. The label updates at once, and the value is kept so that a
        // later search and onSaveInstanceState use it.
        mDateText.setText(date.getDisplayText(getActivity()));
        mDateData = date;
    }

    @Override
    public void onSelectAirport(AirportData data, boolean isStart) {
        // isStart tells which field the result belongs to. A null goal result is passed through as
        // well, and the handler reacts by dropping the start.
        updateDisplayWithSelectAirportData(data, isStart);
    }

    /**
     * ビュー初期化.
     *
     * @param view ビュー
     */
    private void initView(View view) {
        initInputAirportField(view);
        initDateSettingView(view);
        initSearchButton(view);
        initTransitLinkArea(view);
        // Runs after the fields and their watchers are set up. Restored selections therefore
        // overwrite the default date label, and the setText calls made here update the clear
        // buttons' visibility.
        updateDisplay();
    }

    private void initSearchButton(View view) {
        Button searchButton = (Button) view.findViewById(R.id.tmt_airplane_top_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order start, goal, date, so only the first missing input
                // is reported. With all three set, the result page gets a new search object built
                // from them.
                if (mStartAirportData == null) {
                    Toast.makeText(getActivity(), getString(R.string.tmt_airplane_top_header_title), Toast.LENGTH_SHORT).show();
                    AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "検索ボタン", "発着空港未指定", 0);
                } else if (mGoalAirportData == null) {
                    Toast.makeText(getActivity(), getString(R.string.tmt_airplane_top_search_alert_no_goal), Toast.LENGTH_SHORT).show();
                    AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "検索ボタン", "到着空港未指定", 0);
                } else if (mDateData != null) {
                    AirplaneTimeTableSearchResultListFragment fragment = AirplaneTimeTableSearchResultListFragment.newInstance(
                            new AirplaneTimeTableSearchData(mStartAirportData, mGoalAirportData, mDateData)
                    );
                    fragment.setTargetFragment(AirplaneTimeTableSearchTopFragment.this, REQUEST_CODE_SELECT_GOAL);
                    startPage(fragment, false);
                    // The event label joins the two airport names with an arrow; a start named A
                    // and a goal named B give "A→B".
                    AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "検索ボタン", mStartAirportData.name + "→" + mGoalAirportData.name, 0);
                }
            }
        });
    }

    private void createStartAirportData() {
        // Lazy creation keeps the airport list from being rebuilt each time the view is recreated
        // while this fragment instance lives.
        if (mJapanAirportAreaData == null) {
            mJapanAirportAreaData = JapanAirportDataCreator.createJapanAirportDataList();
        }
    }

    private void initStartField(View view) {
        createStartAirportData();
        view.findViewById(R.id.tmt_airport_input_start_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAirportSelectionFragment fragment = StartAirportSelectionFragment.newInstance(mJapanAirportAreaData);
                fragment.setTargetFragment(AirplaneTimeTableSearchTopFragment.this, REQUEST_CODE_SELECT_START);
                startPage(fragment, false);
            }
        });

        mStartAirportText = (TextView) view.findViewById(R.id.tmt_airport_input_start_text);

        final ImageButton clearButton = (ImageButton) view.findViewById(R.id.tmt_airport_input_start_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the start also clears the goal and restores the goal's hint colour,
                // because a goal is chosen relative to a start.
                mStartAirportText.setText(EMPTY_STRING);
                mStartAirportData = null;

                // 到着空港も削除
                mGoalAirportText.setText(EMPTY_STRING);
                mGoalAirportText.setHintTextColor(getResources().getColor(R.color.airplane_hint_text));
                mGoalAirportData = null;
                AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "出発空港削除", null, 0);
            }
        });

        mStartAirportText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while the field holds text, so every setText,
                // including those in updateDisplay, keeps the button in step.
                if (charSequence == null || charSequence.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initGoalField(View view) {
        mGoalField = view.findViewById(R.id.tmt_airport_input_goal_field);
        mGoalField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The goal picker is built from the chosen start. Without a start, a toast is
                // shown and nothing opens.
                if (mStartAirportData != null) {
                    GoalAirportSelectionFragment fragment = GoalAirportSelectionFragment.newInstance(mStartAirportData);
                    fragment.setTargetFragment(AirplaneTimeTableSearchTopFragment.this, REQUEST_CODE_SELECT_GOAL);
                    startPage(fragment, false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tmt_airplane_top_inputfield_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGoalAirportText = (TextView) view.findViewById(R.id.tmt_airport_input_goal_text);
        // The hint colour starts in the unselected style and switches to the gray style once a
        // start exists.
        mGoalAirportText.setHintTextColor(getResources().getColor(R.color.airplane_hint_text));

        final ImageButton clearButton = (ImageButton) view.findViewById(R.id.tmt_airport_input_goal_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoalAirportText.setText(EMPTY_STRING);
                mGoalAirportData = null;
                AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "到着空港削除", null, 0);
            }
        });

        mGoalAirportText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initInputAirportField(View view) {
        initStartField(view);
        initGoalField(view);
    }

    private void initTransitLinkArea(View view) {
        // The two external links are filled in, made visible and wired only when the app property
        // allows it.
        if (AppProperty.isInternationalEnabled(getActivity())) {

            // 国際線時刻表
            View internationalLink = view.findViewById(R.id.tmt_airplane_top_flight_international);
            createLinkView(internationalLink, R.string.tmt_airplane_top_flight_international, R.drawable.vector_timetable_24dp);
            internationalLink.setVisibility(View.VISIBLE);
            internationalLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL in whichever browsable app the user picks from a chooser; the
                    // flight status link below uses the same pattern.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.getInternationalTimetableUrl()));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(Intent.createChooser(intent, null));
                    AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "国際線時刻表", null, 0);
                }
            });

            // 国際線運航状況
            View flightStatusLink = view.findViewById(R.id.tmt_airplane_top_flight_status);
            createLinkView(flightStatusLink, R.string.tmt_airplane_top_flight_status, R.drawable.vector_railinfo_24dp);
            flightStatusLink.setVisibility(View.VISIBLE);
            flightStatusLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.getFlightStatusUrl()));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(Intent.createChooser(intent, null));
                    AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "国際線運航状況", null, 0);
                }
            });
        }
    }

    /**
     * Fills a shared list-item layout with a label and a left icon, adds a fixed exit icon on the
     * right, and makes both icons visible.
     */
    private void createLinkView(View linkView, int stringId, int drawableResId) {
        TextView textView = (TextView) linkView.findViewById(R.id.cmn_list_item_text);
        textView.setText(stringId);

        ImageView icon = (ImageView) linkView.findViewById(R.id.cmn_list_item_icon);
        icon.setImageResource(drawableResId);
        icon.setVisibility(View.VISIBLE);

        ImageView rightIcon = (ImageView) linkView.findViewById(R.id.cmn_list_item_icon_right);
        rightIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
        rightIcon.setVisibility(View.VISIBLE);
    }

    private void initDateSettingView(View view) {
        View dateField = view.findViewById(R.id.tmt_airplane_top_date_field);
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no date is held, the dialog starts from the current time. The dialog's result
                // comes back through onSetDate.
                if (mDateData == null) {
                    mDateData = new DateTimeValue(Calendar.getInstance());
                }
                showDialogFragment(DateSettingDialogFragment.newInstance(mDateData), DialogType.TRANSFER_SETTING_RESEARCH.getRequestCode());
                AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "日付設定ボタン", null, 0);
            }
        });
        mDateText = (TextView) dateField.findViewById(R.id.tmt_airplane_top_date_text);
        // The label first shows the current date; updateDisplay then replaces it with mDateData
        // when that is set.
        DateTimeValue defaultDate = new DateTimeValue(Calendar.getInstance());
        mDateText.setText(defaultDate.getDisplayText(getActivity()));
    }

    private void updateDisplayWithSelectAirportData(AirportData airportData, boolean isStart) {
        if (isStart) {
            // Choosing the same start again (equal nodeId) keeps the goal. A different start drops
            // the goal, since the goal picker was built from the old start.
            if (mStartAirportData != null) {
                if (!TextUtils.equals(mStartAirportData.nodeId, airportData.nodeId)) {
                    mGoalAirportData = null;
                } else {
                    mGoalAirportText.setHintTextColor(getResources().getColor(R.color.common_loading_text_gray));
                }
            } else {
                mGoalAirportText.setHintTextColor(getResources().getColor(R.color.common_loading_text_gray));
            }
            mStartAirportData = airportData;
        } else {
            // When the goal result is null and a start is selected, a toast names that start, then
            // the start is dropped and the goal hint is reset. The user must then choose a new
            // start.
            if (airportData == null) {
                if (mStartAirportData != null) {
                    Toast.makeText(getActivity(), getString(R.string.tmt_airplane_top_no_flight, mStartAirportData.name), Toast.LENGTH_LONG).show();
                    mStartAirportData = null;
                    mGoalAirportText.setHintTextColor(getResources().getColor(R.color.airplane_hint_text));
                }
            } else if (mStartAirportData != null) {
                mGoalAirportText.setHintTextColor(getResources().getColor(R.color.common_loading_text_gray));
            }
            mGoalAirportData = airportData;
        }
        updateDisplay();
    }

    private void updateDisplay() {
        if (mStartAirportData != null) {
            mStartAirportText.setText(mStartAirportData.name);
            // With a start present, the goal hint switches to the gray style.
            mGoalAirportText.setHintTextColor(getResources().getColor(R.color.common_loading_text_gray));
        } else {
            mStartAirportText.setText(EMPTY_STRING);
        }
        if (mGoalAirportData != null) {
            mGoalAirportText.setText(mGoalAirportData.name);
        } else {
            mGoalAirportText.setText(EMPTY_STRING);
        }

        // mDateText stays null until initDateSettingView has run, hence the inner check.
        if (mDateData != null) {
            if (mDateText != null) {
                mDateText.setText(mDateData.getDisplayText(getActivity()));
            }
        }
    }
}
