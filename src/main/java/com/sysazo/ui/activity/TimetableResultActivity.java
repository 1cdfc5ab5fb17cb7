/*
 * Hosts several timetable screens in one activity, choosing the first page from a
 * TimetableResultType carried in the launching intent. Callers build that intent with one of the
 * static factory methods, which store the type and any arguments under string keys. onCreate reads
 * the type back: for result and rail-select it unpacks the matching extras to build the fragment,
 * and for the other types it starts a page that takes no arguments. Pages are shown through the
 * base class's startPage. The up button finishes the activity only when at most one back-stack
 * entry remains.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.timetable.TimetableBookmarkFragment;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.timetable.TimeTableRailSelectFragment;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.timetable.airplane.AirplaneTimeTableSearchTopFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchTopFragment;
import com.sysazo.ui.fragment.contents.timetable.superexpress.SuperExpressListFragment;
import com.sysazo.util.NavigationItems;

import java.util.ArrayList;

public class TimetableResultActivity extends BaseTransferActivity {

    /**
     * Stored in intents as a Serializable extra under INTENT_KEY_TYPE and cast back in onCreate,
     * so renaming a constant changes what is read from intents already built.
     */
    private enum TimetableResultType {
        RESULT,
        RAIL_SELECT,
        SUPER_EXPRESS,
        AIRPLANE,
        FREE_WORD_SEARCH,
        BOOKMARK
    }

    /**
     * Stores every argument under its own key, and startResult reads each one back by the same
     * key. Both sides must change together, including the updown key, which is written and read as
     * INTEMT_KEY_UPDOWN.
     */
    public static Intent createResultIntent(Context context,
                                            RailItem railData,
                                            String updown,
                                            String destination,
                                            Bookmark bookmarkData,
                                            DateTimeCondition dateTimeSetting,
                                            String destinationTrainId,
                                            boolean isFirstStop,
                                            ArrayList<String> trainTypeList,
                                            ArrayList<String> arriveStationList,
                                            boolean isShortcut) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.RESULT);
        // The rail, bookmark and date-time objects are read back with getSerializableExtra and
        // cast, so they must travel as Serializable extras.
        intent.putExtra("INTENT_KEY_TIME_TABLE_RAIL_DATA", railData);
        intent.putExtra("INTEMT_KEY_UPDOWN", updown);
        intent.putExtra("INTENT_KEY_DESTINATION", destination);
        intent.putExtra("INTENT_KEY_BOOKMARK_DATA", bookmarkData);
        intent.putExtra("INTENT_KEY_DATE_TIME_SETTING_DATA", dateTimeSetting);
        intent.putExtra("INTENT_KEY_TRAIN_ID", destinationTrainId);
        intent.putExtra("INTENT_KEY_IS_FIRST_STOP", isFirstStop);
        // An ArrayList matches putExtra's Serializable overload, and startResult reads it back
        // with an unchecked cast.
        intent.putExtra("INTENT_KEY_TRAIN_TYPE_LIST", trainTypeList);
        intent.putExtra("INTENT_KEY_ARRIVE_STATION_LIST", arriveStationList);
        intent.putExtra("INTENT_KEY_IS_SHORTCUT", isShortcut);
        return intent;
    }

    /**
     * Puts railmapId in as an int; startRailSelect reads it with -1 as the fallback when it is
     * absent.
     */
    public static Intent createRailSelectIntent(Context context,
                                                String nodeId,
                                                String stationName,
                                                String arrivalTime,
                                                int railmapId) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.RAIL_SELECT);
        intent.putExtra("INTENT_KEY_NODE_ID", nodeId);
        intent.putExtra("INTENT_KEY_STATION_NAME", stationName);
        intent.putExtra("INTENT_KEY_ARRIVAL_TIME", arrivalTime);
        intent.putExtra("INTENT_KEY_RAILMAP_ID", railmapId);
        return intent;
    }

    /**
     * This and the three factories below carry only the type, because their pages take no
     * arguments.
     */
    public static Intent createSuperExpressIntent(Context context) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.SUPER_EXPRESS);
        return intent;
    }

    public static Intent createAirplaneIntent(Context context) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.AIRPLANE);
        return intent;
    }

    public static Intent createFreeWordSearchIntent(Context context) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.FREE_WORD_SEARCH);
        return intent;
    }

    public static Intent createBookmarkIntent(Context context) {
        final Intent intent = new Intent(context, TimetableResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TimetableResultType.BOOKMARK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves timetable as the current navigation item, whatever the launch type is.
        NavigationItems.saveCurrentItem(this, NavigationItems.NavigationItem.TIMETABLE);
        // A missing intent, or one without a type, starts no page at all.
        if(getIntent() != null) {
            final TimetableResultType type = (TimetableResultType) getIntent().getSerializableExtra("INTENT_KEY_TYPE");
            if(type != null) {
                switch (type) {
                    case RAIL_SELECT:
                        startRailSelect(getIntent());
                        break;
                    case RESULT:
                        startResult(getIntent());
                        break;
                    case SUPER_EXPRESS:
                        startPage(SuperExpressListFragment.newInstance(), true);
                        break;
                    case AIRPLANE:
                        startPage(AirplaneTimeTableSearchTopFragment.newInstance(), true);
                        break;
                    case FREE_WORD_SEARCH:
                        startPage(FreewordSearchTopFragment.newInstance(), true);
                        break;
                    case BOOKMARK:
                        startPage(TimetableBookmarkFragment.newInstance(), true);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Closes the drawer for every menu item, before the item itself is handled.
        drawerLayout.closeDrawer(navigationView);

        switch (item.getItemId()){
            case android.R.id.home:
                // With one or no back-stack entries, for example on the single page opened by
                // onCreate, up finishes the activity. With more entries it only falls through to
                // the base handling.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                break;
        }

        // Reached for every item, including after finish() was called above.
        return super.onOptionsItemSelected(item);
    }

    private void startRailSelect(Intent intent) {
        final String nodeId = intent.getStringExtra("INTENT_KEY_NODE_ID");
        final String arrivalTime = intent.getStringExtra("INTENT_KEY_ARRIVAL_TIME");
        final String stationName = intent.getStringExtra("INTENT_KEY_STATION_NAME");
        // Gives -1 when the extra is absent.
        final int railmapId = intent.getIntExtra("INTENT_KEY_RAILMAP_ID", -1);
        startPage(TimeTableRailSelectFragment.newInstanceWithArgs(nodeId, stationName, arrivalTime, railmapId), true);
    }

    private void startResult(Intent intent) {
        // Reads each value under the key createResultIntent used. Absent object extras come back
        // null, and absent booleans come back false.
        final RailItem railItem = (RailItem) intent.getSerializableExtra("INTENT_KEY_TIME_TABLE_RAIL_DATA");
        final String updown = intent.getStringExtra("INTEMT_KEY_UPDOWN");
        final String destination = intent.getStringExtra("INTENT_KEY_DESTINATION");
        final Bookmark bookmarkData = (Bookmark) intent.getSerializableExtra("INTENT_KEY_BOOKMARK_DATA");
        final DateTimeCondition dateTimeCondition = (DateTimeCondition) intent.getSerializableExtra("INTENT_KEY_DATE_TIME_SETTING_DATA");
        final String destinationTrainId = intent.getStringExtra("INTENT_KEY_TRAIN_ID");
        final boolean isFirstStop = intent.getBooleanExtra("INTENT_KEY_IS_FIRST_STOP", false);
        final ArrayList<String> trainTypeList = (ArrayList<String>) intent.getSerializableExtra("INTENT_KEY_TRAIN_TYPE_LIST");
        final ArrayList<String> arriveStationList = (ArrayList<String>) intent.getSerializableExtra("INTENT_KEY_ARRIVE_STATION_LIST");
        final boolean isShortcut = intent.getBooleanExtra("INTENT_KEY_IS_SHORTCUT", false);
        startPage(TimeTableResultFragment.newInstance(railItem,
                updown,
                destination,
                bookmarkData,
                dateTimeCondition,
                destinationTrainId,
                isFirstStop,
                trainTypeList,
                arriveStationList,
                isShortcut), true);
    }

    @Override
    protected void updateDrawerState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }
}
