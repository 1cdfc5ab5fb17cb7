/*
 * Starts the daily tutorial. For a member, the next button runs two lookups side by side, one for
 * the registered route and one for the commuter data, behind a progress dialog; for anyone else it
 * goes straight to start station input. Each lookup's callback sets its done flag and calls
 * navigateWhenSearchesDone, which acts only once both flags are set: it dismisses the dialog and
 * opens the registered route screen when either lookup returned entries, and otherwise opens start
 * station input. The done flags, the two searchers and the two result fields are shared between
 * the callbacks and the dialog's cancel listener.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysazo.util.NavigationItems;
import com.sysazo.local.nttransfer.R;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.DailyTutorialActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.model.CommuterValue;
import com.sysazo.ui.fragment.contents.myroute.MyRouteContentsParser;
import com.sysazo.ui.fragment.contents.myroute.MyRouteData;

import java.net.MalformedURLException;

public class DailyTutorialTopFragment extends BasePageFragment {

    /**
     * commuterValue and routeValue are set only from a non-empty result of the right type, and
     * they keep their values across rounds.
     */
    private CommuterValue commuterValue;

    private MyRouteData routeValue;

    private ContentsSearcher routeSearch;

    private ContentsSearcher commuterSearch;

    private ProgressDialog progressDialog;

    /**
     * The done flags are set by their callbacks on finish, failure or contents error, never on
     * cancel. They are cleared when a round starts and when the progress dialog is cancelled.
     */
    private boolean routeSearchDone = false;

    private boolean commuterSearchDone = false;

    public static DailyTutorialTopFragment newInstance() {
        return new DailyTutorialTopFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);

        View rootView = inflater.inflate(R.layout.fragment_daily_tutorial_top, container, false);

        Button nextButton = (Button) rootView.findViewById(R.id.daily_tutorial_top_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppProperty.isMember(getActivity())) {
                    startRouteSearch();
                } else {
                    startActivity(DailyTutorialActivity.createInputStartStationIntent(getActivity()));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Highlights the DAILY navigation item only when the host is TopActivity; other hosts are
        // left alone.
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            topActivity.setNavigationButton(NavigationItems.NavigationItem.DAILY);
        }
    }

    private void startRouteSearch() {
        // Both flags start false so the join waits for this round's two callbacks. New searchers
        // are made each round, and the cancel listener reads the fields, so it cancels the current
        // pair.
        routeSearchDone = false;
        commuterSearchDone = false;
        routeSearch = new ContentsSearcher();
        routeSearch.setCallback(createRouteSearchCallback());
        commuterSearch = new ContentsSearcher();
        commuterSearch.setCallback(createCommuterSearchCallback());

        // The dialog is built once and reused across rounds. Touches outside do not dismiss it,
        // while a cancel clears both flags and cancels both searchers, so neither cancelled search
        // counts as done.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    commuterSearchDone = false;
                    routeSearchDone = false;
                    commuterSearch.cancel();
                    routeSearch.cancel();
                }
            });
            progressDialog.setMessage(getString(R.string.daily_tutorial_registered_route_confirming));
        }

        progressDialog.show();

        try {
            routeSearch.search(getActivity(), UrlBuilder.createMyRouteUrl());
            commuterSearch.search(getActivity(), UrlBuilder.createCommuterUrl());
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception that holds only its message text, so
            // the cause is not chained.
            throw new RuntimeException(e.toString());
        }

    }

    private SearchCallback createRouteSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // onSearchFinish later reads searchResult's value and keeps it only if it is a
                // MyRouteData.
                MyRouteContentsParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                routeSearchDone = true;

                if (!searchResult.isEmpty()) {
                    final Object resultData = searchResult.getValue();
                    if (resultData != null && resultData instanceof MyRouteData) {
                        routeValue = (MyRouteData) resultData;
                    }
                }

                navigateWhenSearchesDone();

                // getActivity is null once the fragment is detached, so the menu refresh is
                // skipped then.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure still counts as done and leaves routeValue unchanged, so a failed
                // lookup cannot block the join; navigation then depends on the other lookup.
                routeSearchDone = true;
                navigateWhenSearchesDone();
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                routeSearchDone = true;
                navigateWhenSearchesDone();
            }
        };
    }

    private SearchCallback createCommuterSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // onSearchFinish accepts the parsed value only if it is a CommuterValue.
                CommuterParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                commuterSearchDone = true;

                if (!searchResult.isEmpty()) {
                    final Object resultData = searchResult.getValue();
                    if (resultData != null && resultData instanceof CommuterValue) {
                        commuterValue = (CommuterValue) resultData;
                    }
                }

                navigateWhenSearchesDone();
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                commuterSearchDone = true;
                navigateWhenSearchesDone();
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                commuterSearchDone = true;
                navigateWhenSearchesDone();
            }
        };
    }

    /**
     * Worked example: the route lookup finishes first with a two-entry list and sets
     * routeSearchDone, but commuterSearchDone is still false, so nothing happens. When the
     * commuter lookup then fails, both flags are true, the dialog closes, existRoute is true, and
     * the registered route screen opens even though commuterValue may be null.
     */
    private void navigateWhenSearchesDone() {
        if (routeSearchDone && commuterSearchDone) {
            progressDialog.dismiss();

            boolean existRoute = false;
            if (routeValue != null && routeValue.getValueList() != null && !routeValue.getValueList().isEmpty()) {
                existRoute = true;
            }

            boolean existCommuter = false;
            // Commuter data counts only when the nested result list and its value list are both
            // present and non-empty.
            if (commuterValue != null && commuterValue.getResultList() != null
                    && commuterValue.getResultList().getValueList() != null && !commuterValue.getResultList().getValueList()
                    .isEmpty()) {
                existCommuter = true;
            }

            if (existRoute || existCommuter) {
                // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity when it is already on top
                // instead of stacking another copy.
                startActivity(DailyTutorialActivity.createRegisteredRouteIntent(getActivity(), commuterValue, routeValue)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                startActivity(DailyTutorialActivity.createInputStartStationIntent(getActivity()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
    }
}
