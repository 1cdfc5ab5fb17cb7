/*
 * Entry activity for train service information. onCreate chooses the first page from the launch
 * intent in this order: a specific line, an area's line list, a station summary, or the top page.
 * It also acts as the top page's listener. Rail and station item lists come back through the
 * listener callbacks and are cached here, and refreshRequired records whether the rail list was
 * set from outside and still needs a refresh.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.ui.fragment.contents.myrail.RailItem;
import com.sysazo.ui.fragment.contents.myrail.StationItem;
import com.sysazo.ui.fragment.contents.railInfo.RailInfoRailSelectFragment;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.StationRailInfoSummaryFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import java.util.List;

public class RailInfoFunctionActivity extends BaseTransferActivity implements RailInfoTopFragment.RailInfoTopListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (isRedirected()) {
            // Unlike the other function activities, a redirect here still starts the TRAIN_INFO
            // function before returning.
            startFunction(FunctionType.TRAIN_INFO);
            return;
        }

        FunctionTracker.track(this, FunctionType.TRAIN_INFO);

        final Intent intent = getIntent();
        if (intent != null) {
            // The push pop-up's link (GCMDialogActivity) carries the line as query parameters.
            final String railCode = intent.getData() != null ? intent.getData().getQueryParameter("railCode") : intent.getStringExtra("railCode");
            final String railName = intent.getData() != null ? intent.getData().getQueryParameter("railName") : intent.getStringExtra("railName");
            final String areaCode = intent.getStringExtra("areaCode");
            final String areaName = intent.getStringExtra("areaName");
            final String stationCode = intent.getStringExtra("stationCode");
            final String stationName = intent.getStringExtra("stationName");
            // Each case needs both its code and its name. For example, a railCode with an empty
            // railName skips the line page and falls through to the area check.
            if (!TextUtils.isEmpty(railCode) && !TextUtils.isEmpty(railName)) {
                final RailInfoLinkValue link = new RailInfoLinkValue(railName, railCode);
                // The line detail page is opened from just a name and a code, with no second
                // argument.
                startPage(RailInfoDetailFragment.newInstance(link, null), true);
            } else if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(areaName)) {
                startPage(RailInfoRailSelectFragment.newInstance(areaCode, areaName), false);
            } else if (!TextUtils.isEmpty(stationCode) && !TextUtils.isEmpty(stationName)) {
                // A station node is built from only the code and name extras, which serve as its
                // id and display name.
                NearbyNodeData node = new NearbyNodeData();
                node.setNodeId(stationCode);
                node.setName(stationName);
                startPage(StationRailInfoSummaryFragment.newInstance(node), false);
            } else {
                final RailInfoTopFragment railInfoTopFragment = (RailInfoTopFragment) RailInfoTopFragment.newInstance();
                // Registering this activity as the listener is what routes onRailItemsChanged and
                // onStationItemsChanged back to it. Only the top page gets the listener.
                railInfoTopFragment.setListener(this);
                startPage(railInfoTopFragment, true);
            }
        } else {
            final RailInfoTopFragment railInfoTopFragment = (RailInfoTopFragment) RailInfoTopFragment.newInstance();
            railInfoTopFragment.setListener(this);
            startPage(railInfoTopFragment, true);
        }
    }

    /**
     * Set to true by setRailItems and back to false by either listener callback. It starts out
     * false.
     */
    private boolean refreshRequired = false;
    private List<RailItem> railItems;
    private List<StationItem> stationItems;

    /**
     * A null or empty list is ignored, so the previous list and flag stay unchanged. A non-empty
     * list replaces the cache and marks it as needing a refresh.
     */
    public void setRailItems(final List<RailItem> items) {
        if (items != null && !items.isEmpty()) {
            this.railItems = items;
            setRefreshRequired(true);
        }
    }

    public List<RailItem> getRailItems() {
        return railItems;
    }

    public void setRefreshRequired(final boolean isRequired) {
        refreshRequired = isRequired;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    /**
     * The top page reports its current rail items. Storing them clears the refresh flag, and empty
     * or null updates are ignored.
     */
    @Override
    public void onRailItemsChanged(final List<RailItem> items) {
        if (items != null && !items.isEmpty()) {
            this.railItems = items;
            setRefreshRequired(false);
        }
    }

    @Override
    public void onStationItemsChanged(final List<StationItem> items) {
        if (items != null && !items.isEmpty()) {
            this.stationItems = items;
            setRefreshRequired(false);
        }
    }
}
