/*
 * Entry activity for route (transfer) search. handleTransferIntent tries, in order, a deep-link
 * URI, a saved bookmark key, a bookmark object passed as an extra, and an analysis keyword. Any of
 * these can open a result or top page directly. Otherwise onCreate records a TRANSFER use and
 * opens the search top page, prefilled with station info when the intent carries it.
 * buildTransferParams turns a URI into search conditions, filling sort order and walk speed from
 * local settings.
 */
package com.sysazo.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.util.LocalSettings;
import com.sysazo.search.condition.BasisType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder.SearchType;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData.SearchOptions;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultBeforeAfterFragment;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;

import java.util.ArrayList;
import java.util.List;

public class TransferFunctionActivity extends BaseTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (isRedirected()) {
            return;
        }

        if (handleTransferIntent()) {
            return;
        }
        FunctionTracker.track(this, FunctionType.TRANSFER);

        final TransferTopFragment topFragment = createTopFragment();
        startPage(topFragment, true);
    }

    /**
     * Uses the station-info top page only when the extras hold a non-null TransferStationInfo
     * under that key. In every other case it falls back to the plain top page.
     */
    private TransferTopFragment createTopFragment() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final TransferStationInfo stationInfo = (TransferStationInfo) bundle.getSerializable("TransferFunctionActivity.INTENT_KEY_STATION_INFO");
            if (stationInfo != null) {
                return (TransferTopFragment) TransferTopFragment.newInstanceWithStationInfo(stationInfo);
            }
        }
        return TransferTopFragment.newInstance();
    }

    /**
     * With a data string, only the URI path is tried. Without one, the branches run in sequence,
     * and each returns true once it starts a page. A bookmark key that fails only shows a toast
     * and lets the later branches run.
     */
    private boolean handleTransferIntent() {
        // URIで起動された場合
        final String dataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            final Uri data = getIntent().getData();
            final TransferSearchData params = buildTransferParams(data);
            // Origin id, destination id, a basis of 0 or more and a non-empty datetime are all
            // required. A URI without basis keeps -1 and is rejected, so the method returns false
            // and the top page opens.
            if (!TextUtils.isEmpty(params.getStartNode().getNodeId()) && !TextUtils.isEmpty(params.getGoalNode().getNodeId())
                    && params.getBasisType() >= 0 && !TextUtils.isEmpty(params.getDateTime())) {
                FunctionTracker.track(this, FunctionType.TRANSFER);
                startPage(TransferResultFragment.newInstance(params, null, null), true);
                return true;
            }
        } else {
            final String bookmarkKey = getIntent().getStringExtra("TransferFunctionActivity.INTENT_KEY_BOOKMARK_KEY");
            if (!TextUtils.isEmpty(bookmarkKey)) {
                // The key is looked up only in the transfer category. The stored result data must
                // convert to a TransferResultValue before a page is opened.
                final Bookmark bookmark = BookmarkStore.find(this, BookmarkCategory.TRANSFER_BOOKMARK, bookmarkKey);
                if (bookmark != null) {
                    final TransferResultValue resultValue = BookmarkRegistrar.toResultValue(bookmark.getResultData());
                    if (resultValue != null) {
                        FunctionTracker.track(this, FunctionType.TRANSFER);
                        final SpecifiedTrainData stopStation = BookmarkRegistrar.toSpecifiedTrainData(bookmark.getResultData());
                        startPage(TransferResultFragment.newInstanceFromBookmark(resultValue, bookmark, stopStation), false);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.shortcut_error_text, Toast.LENGTH_SHORT).show();
            }

            if (getIntent() != null && getIntent().getExtras() != null) {
                // The extra is cast straight to Bookmark, so this key must hold a Bookmark object
                // or be absent.
                Bookmark bookmark = (Bookmark) getIntent().getExtras().get("TransferFunctionActivity.INTENT_KEY_RESULT_KEY");
                if (bookmark != null) {
                    TransferResultValue resultValue = BookmarkRegistrar.toResultValue(bookmark.getResultData());
                    if (resultValue != null) {
                        FunctionTracker.track(this, FunctionType.TRANSFER);
                        SpecifiedTrainData stopStation = BookmarkRegistrar.toSpecifiedTrainData(bookmark.getResultData());
                        boolean isBeforeAfterSearch = false;
                        // Attaches the stored before/after list to the result value before either
                        // page is chosen.
                        if (bookmark.getBeforeAfterResult() != null) {
                            resultValue.setBeforeAfterList(bookmark.getBeforeAfterResult());
                        }
                        // A normal search opens the standard result page. Any other search type
                        // instead goes to the before/after page below.
                        if (bookmark.getSearchType() == SearchType.NORMAL_SEARCH) {
                            startPage(TransferResultFragment.newInstanceFromBookmark(resultValue, bookmark, stopStation), false);
                        } else {
                            isBeforeAfterSearch = true;
                        }
                        if (isBeforeAfterSearch) {
                            if (bookmark.getBeforeAfterResult() != null) {
                                // The selected position indexes both the before/after list and the
                                // result list, so the two lists must line up entry for entry. For
                                // example, a position of 2 picks the third item from each.
                                int index = Integer.valueOf(bookmark.getSelectedPosition());
                                BeforeAfterItem beforeAfterItem = (BeforeAfterItem) bookmark.getBeforeAfterResult().getValueList().get(index);
                                TransferResultDetailValue resultDetailValue = (TransferResultDetailValue) resultValue.getResultList().getValueList().get(index);
                                startPage(TransferResultBeforeAfterFragment.newInstance(bookmark.getSearchData(), bookmark.getBeforeAfterResult().getValueList(), beforeAfterItem, resultDetailValue, null, bookmark.getSelectedPosition(), bookmark.getSearchType(), bookmark.getSearchOption()), false);
                            }
                        }
                        // Once a result value exists, the intent counts as handled, whichever page
                        // was or was not started above.
                        return true;
                    }
                }
            }

            final String analyzeKey = getIntent().getStringExtra("TransferFunctionActivity.INTENT_KEY_ANALYZE_KEY");
            // An analysis keyword opens the top page seeded with that keyword.
            if (!TextUtils.isEmpty(analyzeKey)) {
                FunctionTracker.track(this, FunctionType.TRANSFER);
                startPage(TransferTopFragment.newInstanceWithKeyword(analyzeKey), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds origin, destination and up to three via points from query parameters. With from=sct
     * it uses the current time and departure basis, and otherwise it reads basis and datetime from
     * the URI.
     */
    private TransferSearchData buildTransferParams(final Uri data) {
        final String fromStr = data.getQueryParameter("from");
        boolean fromSct = TextUtils.equals(fromStr, "sct");

        final List<NodeData> viaNodes = new ArrayList<>();
        final String via1Param = "v1Nd", via1NameParam = "v1Nm", via2Param = "v2Nd", via2NameParam = "v2Nm", via3Param = "v3Nd", via3NameParam = "v3Nm";
        String[][] vias = new String[][]{new String[]{via1NameParam, via1Param},
                new String[]{via2NameParam, via2Param},
                new String[]{via3NameParam, via3Param}};
        // A via point is added only when its node parameter is non-empty, and order is kept. For
        // example, with only v1Nd and v3Nd set, the list holds two nodes, v1 first.
        for (String[] s : vias) {
            if (!TextUtils.isEmpty(data.getQueryParameter(s[1]))) {
                viaNodes.add(new NodeData(data.getQueryParameter(s[0]), data.getQueryParameter(s[1])));
            }
        }

        final NodeData originNode = new NodeData(data.getQueryParameter("oNm"), data.getQueryParameter("oNd"));
        final NodeData destinationNode = new NodeData(data.getQueryParameter("dNm"), data.getQueryParameter("dNd"));
        // -1 marks a missing basis, which the check in handleTransferIntent rejects. A non-numeric
        // basis also leaves -1.
        int basis = -1;
        String datetime = "";
        // A from value of sct ignores the URI's basis and datetime and searches departures from
        // the current time in yyyyMMddHHmm form.
        if (fromSct) {
            datetime = DateUtil.format(DateFormatType.DATETIME_yyyyMMddHHmm);
            basis = BasisType.DEPARTURE.getValue();
        } else {
            final String basisStr = data.getQueryParameter("basis");
            if (!TextUtils.isEmpty(basisStr)) {
                try {
                    basis = Integer.parseInt(basisStr);
                } catch (NumberFormatException e) {
                    basis = -1;
                }
            }
            // A missing datetime parameter becomes null here, which the non-empty check in
            // handleTransferIntent rejects.
            datetime = data.getQueryParameter("datetime");
        }
        // Sort order and walk speed come from the user's settings, never from the URI.
        final String sortType = LocalSettings.getSort(this);
        final String walkSpeed = LocalSettings.getWalkSpeed(this);
        final SearchOptions options = SearchOptions.create(this);
        // The via list may be empty, and the fourth argument is always null here.
        return new TransferSearchData(originNode, destinationNode, viaNodes, null, datetime, basis, sortType, walkSpeed, options);
    }
}
