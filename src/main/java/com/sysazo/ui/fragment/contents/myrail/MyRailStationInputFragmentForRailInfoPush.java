/*
 * Variant of the shared station input screen used when adding rails for rail-info push notices. It
 * hides the action bar and disables cooperation apps through overrides. When the view is created
 * it loads the registered rails into a Serializable holder kept in the fragment's arguments. The
 * parent calls finishWithNode when a station is chosen. That method saves history, sends an
 * analytics event and opens the push add page with those rails and the isToUpdateSetting flag.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.transfer.NodeConverter;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationInputFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyRailStationInputFragmentForRailInfoPush extends StationInputFragment {

    /**
     * The key reuses the MyRailStationInputFragment prefix but only this class reads it.
     */
    private static final String BUNDLE_KEY_IS_TO_UPDATE_SETTING = "MyRailStationInputFragment.BUNDLE_KEY_IS_TO_UPDATE_SETTING";

    private boolean isToUpdateSetting;

    private PushArgs pushArgs;

    public static MyRailStationInputFragmentForRailInfoPush newInstance(final boolean isToUpdateSetting) {
        Bundle args = new Bundle();
        // The holder goes into the arguments empty; getPushArgs fetches it, onRailDataLoaded fills
        // its list, and finishWithNode reads it.
        args.putSerializable("MyRailStationInputFragmentForRailInfoPush", new PushArgs());
        args.putBoolean(BUNDLE_KEY_IS_TO_UPDATE_SETTING, isToUpdateSetting);
        // The station input reads its field kind; DEFAULT keeps no tab index.
        args.putSerializable("com.sysazo.local.nttransfer.BUNDLE_KEY_FIELD_KIND", TransferTopContract.FieldKind.DEFAULT);
        MyRailStationInputFragmentForRailInfoPush fragment = new MyRailStationInputFragmentForRailInfoPush();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Read back so finishWithNode can pass it to the push add page.
        isToUpdateSetting = args.getBoolean(BUNDLE_KEY_IS_TO_UPDATE_SETTING);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    protected int getHintResId() {
        return R.string.my_rail_inputfield_hint;
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The title is set before the parent builds its view.
        setupActionBar(R.string.my_rail_add_title_for_rail_info_push);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isCooperationAppAvailable() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading is asynchronous; if a station is chosen before it finishes, valueList is still
        // null when finishWithNode passes it on.
        MyRailActions.getInstance().load(getActivity(), new MyRailActions.RailDataListener() {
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
            public void onRailDataLoaded(MyRailData result) {
                if (result != null) {
                    // A null result leaves the previous list in place.
                    getPushArgs().valueList = result.getValueList();
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            }
        });
    }

    @Override
    protected void finishWithNode(NodeData nodeData) {
        // History is saved first, as in MyRailStationInputFragment.openNodePage, and then the push
        // add page opens with no mode switch.
        HistoryItem historyItem = NodeConverter.toHistoryItem(nodeData, HistoryItem.SuggestNodeType.STATION);
        NodeDataProvider.saveHistory(getActivity(), historyItem);
        MyRailAddFragmentForRailInfoPush fragment =
                MyRailAddFragmentForRailInfoPush.newInstance(nodeData.getNodeId(), (ArrayList<MyRailItem>) getPushArgs().valueList, isToUpdateSetting);
        AnalyticsTracker.sendEvent(getActivity(), "運行情報PUSH路線追加画面", "駅選択", null, 0L);
        startPage(fragment, false);
    }

    /**
     * Fetches the arguments object once and caches it, so the write in onRailDataLoaded and the
     * read in finishWithNode use the same instance.
     */
    private PushArgs getPushArgs() {
        if (pushArgs == null) {
            pushArgs = (PushArgs) getArguments().getSerializable("MyRailStationInputFragmentForRailInfoPush");
        }

        return pushArgs;
    }

    /**
     * Serializable so it can sit in the arguments Bundle.
     */
    private static final class PushArgs implements Serializable {
        private List<MyRailItem> valueList;
    }

    /**
     * {@link MyRailStationInputFragmentForRailInfoPush} を取得する。
     *
     * @deprecated インスタンス生成時には {@link #newInstance(boolean)} を使用せよ。
     */
    @Deprecated
    public MyRailStationInputFragmentForRailInfoPush() {
    }
}
