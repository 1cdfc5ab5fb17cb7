/*
 * Entry activity for timetables. handleTimetableIntent tries to open a result page directly from a
 * URI, a saved bookmark key or a named page extra. Only when none of them applies does onCreate
 * record a TIMETABLE use and open the timetable top page. The direct paths record their own use
 * where they open a result page.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.timetable.superexpress.SuperExpressListFragment;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;

import java.util.ArrayList;
import java.util.Arrays;

public class TimetableFunctionActivity extends BaseTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (isRedirected()) {
            return;
        }

        // A true result means a page has already been started, so the top page and the extra
        // tracking are skipped.
        if (handleTimetableIntent()) {
            return;
        }
        FunctionTracker.track(this, FunctionType.TIMETABLE);

        startPage(TimetableTopFragment.newInstance(), true);
    }

    /**
     * When the intent has a data string, only the URI is examined. Otherwise the bookmark key is
     * tried first and the page extra second. Returns true only when a page was started.
     */
    private boolean handleTimetableIntent() {
        // URIで起動された場合
        final Intent intent = getIntent();
        final String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            final Uri data = Uri.parse(dataString);
            final RailItem param = buildTimetableParams(data);
            final String direction = data.getQueryParameter("updown");
            final String destCode = data.getQueryParameter("destination");
            // Boolean.valueOf is true only for the text "true", in any letter case. A missing
            // parameter gives false.
            final boolean isShowFirstStop = (Boolean.valueOf(data.getQueryParameter("firstStop"))).booleanValue();
            final String trainTypes = data.getQueryParameter("trainType");

            ArrayList<String> trainTypeList = null;
            if (trainTypes != null) {
                // A comma list such as "a,b" becomes [a, b]. String.split drops trailing empty
                // entries, and a missing parameter leaves the list null.
                trainTypeList = new ArrayList<>(Arrays.asList(trainTypes.split(",")));
            }

            final String terminalNameListStr = data.getQueryParameter("arriveStation");
            ArrayList<String> terminalNameList = null;
            if (terminalNameListStr != null) {
                terminalNameList = new ArrayList<>(Arrays.asList(terminalNameListStr.split(",")));
            }

            // Station name, station id, rail name, rail id, destination and direction must all be
            // non-empty, while rcCode is not checked. If any is missing, the method returns false
            // and the top page opens instead.
            if (!TextUtils.isEmpty(param.getStationName()) && !TextUtils.isEmpty(param.getNodeId())
                    && !TextUtils.isEmpty(param.getRailName()) && !TextUtils.isEmpty(param.getRailId())
                    && !TextUtils.isEmpty(destCode) && !TextUtils.isEmpty(direction)) {
                FunctionTracker.track(this, FunctionType.TIMETABLE);
                startPage(TimeTableResultFragment.newInstance(param, direction, destCode, null, null,
                        null, isShowFirstStop, trainTypeList, terminalNameList, true), false);
                return true;
            }
        } else {
            final String bookmarkKey = intent.getStringExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY");
            if (!TextUtils.isEmpty(bookmarkKey)) {
                // The bookmark is looked up by key in the timetable category. A missing bookmark,
                // or JSON without a route header, falls through to the toast.
                final Bookmark bookmark = BookmarkStore.find(this, BookmarkCategory.TIMETABLE_BOOKMARK, bookmarkKey);
                if (bookmark != null) {
                    RouteDetail timetable = BookmarkRegistrar.parseRouteDetail(bookmark.getJsonData());
                    if (timetable != null && timetable.getRouteHeader() != null) {
                        FunctionTracker.track(this, FunctionType.TIMETABLE);
                        RailItem param = BookmarkRegistrar.createSearchCondition(timetable.getRouteHeader(), BookmarkRegistrar.parseSortTime(bookmark.getJsonData()));
                        startPage(TimeTableResultFragment.newInstance(param, timetable.getUpdown(),
                                timetable.getRouteHeader().getDestination(), bookmark, null, null), true);
                        return true;
                    }
                }
                // The toast only reports the failure. Execution continues to the page-extra check,
                // and the top page opens if that does not match either.
                Toast.makeText(this, R.string.shortcut_error_text, Toast.LENGTH_SHORT).show();
            }

            final String page = intent.getStringExtra("TimetableFunctionActivity.INTENT_KEY_PAGE");
            if (!TextUtils.isEmpty(page)) {
                // The page extra is compared with the fully qualified class name, so only that
                // exact name opens the super express list.
                if (TextUtils.equals(page, SuperExpressListFragment.class.getName())) {
                    startPage(SuperExpressListFragment.newInstance(), false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects station code and name, rail code and name, and rcCode from the URI query. The two
     * names are run through Uri.decode again after getQueryParameter has already decoded them.
     * Missing parameters become null fields.
     */
    private RailItem buildTimetableParams(final Uri data) {
        final String sCode = data.getQueryParameter("sCode");
        final String sName = Uri.decode(data.getQueryParameter("sName"));
        final String rCode = data.getQueryParameter("rCode");
        final String rName = Uri.decode(data.getQueryParameter("rName"));
        final String rcCode = data.getQueryParameter("rcCode");
        return new RailItem(sCode, sName, rCode, rName, rcCode);
    }
}
