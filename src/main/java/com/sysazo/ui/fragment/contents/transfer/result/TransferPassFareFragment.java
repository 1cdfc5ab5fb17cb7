/*
 * Shows one route's commuter-pass fares as tabbed pages, one per pass category, with a button to
 * register a pass and menu entries that open explanatory web pages. newInstance stores the search
 * data, fare data and route index in the arguments, and onCreate copies them into fields.
 * createPages then uses those fields to pick each category's entry at the route index. The
 * register button sends members to a pass-fare URL built from the search data and sends everyone
 * else to the member inducement page.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.base.page.ContentsTabHostPagerFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.PassFareValue;
import com.sysazo.ui.fragment.contents.webview.CommuterWebViewFragment;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

import java.util.ArrayList;

/**
 * 定期券運賃表のフラグメント.
 */
public class TransferPassFareFragment extends ContentsTabHostPagerFragment {

    /**
     * 定期券データ.
     */
    private static final String BUNDLE_KEY_PASS_DATA = "TransferPassFareFragment.BUNDLE_KEY_PASS_DATA";

    /**
     * 経路探索データ.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "TransferPassFareFragment.BUNDLE_KEY_SEARCH_DATA";

    /**
     * ルートのインデックス.
     */
    private static final String BUNDLE_KEY_ROUTE_INDEX = "TransferPassFareFragment.BUNDLE_KEY_ROUTE_INDEX";

    /**
     * Filled from the arguments in onCreate. searchData builds the registration URL, and
     * passFareValue supplies the per-category fare lists.
     */
    private TransferSearchData searchData;
    private PassFareValue passFareValue;

    private Button passFareButton;

    /**
     * Selects the entry in each category's fare list that belongs to this route.
     */
    private int mRouteIndex;

    /**
     * コンストラクタ.
     */
    @Deprecated
    public TransferPassFareFragment() {
    }

    /**
     * インスタンスを生成します.
     *
     * @param searchData   経路探索データ
     * @param passFareData 定期券データ
     * @param routeIndex   ルートのインデックス
     * @return インスタンス
     */
    public static TransferPassFareFragment newInstance(
            TransferSearchData searchData,
            PassFareValue passFareData,
            int routeIndex
    ) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putSerializable(BUNDLE_KEY_PASS_DATA, passFareData);
        args.putInt(BUNDLE_KEY_ROUTE_INDEX, routeIndex);

        final TransferPassFareFragment fragment = new TransferPassFareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null-safe, so it does nothing if the content view has not been created yet.
     */
    public void hidePassFareButton() {
        if (passFareButton != null) {
            passFareButton.setVisibility(View.GONE);
        }
    }

    /* ========== Override methods. ========== */

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_pass_fare_layout, container, false);
        passFareButton = (Button) rootView.findViewById(R.id.pass_fare_register);
        // In web mode the button is hidden before its listener is attached; the listener is still
        // set, but a GONE button cannot be clicked.
        if (AppProperty.isWebMode(getActivity())) {
            // Web版の場合ボタンを消す
            hidePassFareButton();
        }
        passFareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onPassFareRegisterClick();
            }
        });
        setupActionBar(R.string.transfer_result_detail_pass);
        return rootView;
    }

    @Override
    protected void onPageSelected(final ContentsPage currentPage) {
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        this.passFareValue = (PassFareValue) getArguments().getSerializable(BUNDLE_KEY_PASS_DATA);
        // Restores the route index that createPages uses to pick each category's fares.
        this.mRouteIndex = (int) getArguments().getInt(BUNDLE_KEY_ROUTE_INDEX);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_pass_ticket_fare, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both items open an in-app WebViewFragment built from a different UrlKey. The superclass
        // is always called afterwards, and its result is returned, even for items handled here.
        switch (item.getItemId()) {
            case R.id.menu_pass_fare: {
                WebViewFragment fragment = WebViewFragment.newInstance(UrlBuilder.buildUrl(UrlBuilder.UrlKey.ABOUT_PASS_FARE_DISP, getActivity()), null);
                startPage(fragment, false);
                break;
            }
            case R.id.menu_commuter_pass_fare: {
                WebViewFragment fragment = WebViewFragment.newInstance(UrlBuilder.buildUrl(UrlBuilder.UrlKey.ABOUT_PASS_FARE, getActivity()), null);
                startPage(fragment, false);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected ArrayList<ContentsPage> createPages() {
        // Page order sets tab order: business, university, high school, junior high. Every
        // category list must have an element at mRouteIndex; for example, a route index of 2 needs
        // at least three entries in each list.
        ArrayList<ContentsPage> list = new ArrayList<ContentsPage>();
        list.add(new PassFareCategoryPage(this, R.string.transfer_result_detail_pass_fare_category_business, this.passFareValue.getBusinessFares().get(mRouteIndex)));
        list.add(new PassFareCategoryPage(this, R.string.transfer_result_detail_pass_fare_category_university, this.passFareValue.getUniversityFares().get(mRouteIndex)));
        list.add(new PassFareCategoryPage(this, R.string.transfer_result_detail_pass_fare_category_highschool, this.passFareValue.getHighSchoolFares().get(mRouteIndex)));
        list.add(new PassFareCategoryPage(this, R.string.transfer_result_detail_pass_fare_category_juniorhigh, this.passFareValue.getJuniorHighFares().get(mRouteIndex)));
        return list;
    }

    @Override
    protected void onPagesReady() {
    }

    /**
     * 定期券ボタン押下.
     */
    private void onPassFareRegisterClick() {
        if (AppProperty.isMember(getActivity())) {
            final String passFareUrl = UrlBuilder.getPassFareUrl(getActivity(), this.searchData);
            // An empty URL makes the tap do nothing.
            if (TextUtils.isEmpty(passFareUrl)) {
                return;
            }
            // Web版の場合ブラウザを起動
            if (AppProperty.isWebMode(getActivity())) {
                // In web mode the URL opens outside the app through a chooser with no title
                // instead of the in-app commuter web view.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(passFareUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(Intent.createChooser(intent, null));
                return;
            }
            startPage(CommuterWebViewFragment.newInstance(passFareUrl, null), false);
        } else {
            // Non-members are sent to the member inducement page for the PASS client type instead
            // of registration.
            startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.PASS), false);
        }
    }

}
