/*
 * Hosts the commute/school settings screens in one activity: the three create…Intent factories put
 * a SettingsScreenType under INTENT_KEY_TYPE, plus a Direction and, for ADD_CARD, the addable card
 * list. onCreate reads those extras back and starts the matching fragment as the first page. The
 * drawer indicator is turned off so the toolbar shows an up arrow, and home finishes the activity
 * once only one page is left on the back stack.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.util.NavigationItems;
import com.sysazo.ui.fragment.contents.daily.Direction;
import com.sysazo.ui.fragment.contents.daily.DailyAddCardFragment;
import com.sysazo.ui.fragment.contents.daily.DailyRouteSettingsFragment;
import com.sysazo.ui.fragment.contents.daily.DailySettingsFragment;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;

import java.util.ArrayList;

/**
 * 通勤・通学設定Activity.
 */
public class DailySettingsActivity extends BaseTransferActivity {

    /**
     * Serialized into the intent, so the enum type is private but its constants travel through the
     * Intent extras.
     */
    private enum SettingsScreenType {
        SETTING,
        ADD_CARD,
        ROUTE_SETTING
    }

    public static Intent createSettingIntent(Context context, Direction direction) {
        Intent intent = new Intent(context, DailySettingsActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", SettingsScreenType.SETTING);
        intent.putExtra("INTENT_KEY_DIRECTION", direction);
        return intent;
    }

    /**
     * The list is put as a Serializable extra, so its elements must be serializable for the intent
     * to be delivered.
     */
    public static Intent createAddCardIntent(Context context, Direction direction, ArrayList<ICardCondition> addableCardList) {
        Intent intent = new Intent(context, DailySettingsActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", SettingsScreenType.ADD_CARD);
        intent.putExtra("INTENT_KEY_DIRECTION", direction);
        intent.putExtra("INTENT_KEY_ALL_CARD_LIST", addableCardList);
        return intent;
    }

    public static Intent createRouteSettingIntent(Context context) {
        Intent intent = new Intent(context, DailySettingsActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", SettingsScreenType.ROUTE_SETTING);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks Daily as the current navigation item before any page is shown, even when no page
        // is started because the extras are missing.
        NavigationItems.saveCurrentItem(this, NavigationItems.NavigationItem.DAILY);

        if (getIntent() == null) {
            return;
        }
        SettingsScreenType type = (SettingsScreenType) getIntent().getSerializableExtra("INTENT_KEY_TYPE");
        // Without a type no page is started and the activity stays open with nothing in it.
        if (type == null) {
            return;
        }
        // May be null, for example with ROUTE_SETTING, whose intent carries no direction; it is
        // only passed on to SETTING and ADD_CARD.
        Direction direction = (Direction) getIntent().getSerializableExtra("INTENT_KEY_DIRECTION");

        switch (type) {
            case SETTING:
                startPage(DailySettingsFragment.newInstance(direction), true);
                break;
            case ROUTE_SETTING:
                startPage(DailyRouteSettingsFragment.newInstance(), true);
                break;
            case ADD_CARD:
                // Unchecked cast: the extra is expected to be the ArrayList put by
                // createAddCardIntent.
                ArrayList<ICardCondition> cardList = (ArrayList<ICardCondition>) getIntent().getSerializableExtra("INTENT_KEY_ALL_CARD_LIST");
                startPage(DailyAddCardFragment.newInstance(direction, cardList), true);
                break;
        }
    }

    @Override
    protected void updateDrawerState() {
        // Turning the indicator off after syncState makes the toolbar show the up arrow instead of
        // the drawer icon.
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(navigationView);
        switch (item.getItemId()) {
            case android.R.id.home:
                // With one page or fewer the activity is finished; deeper stacks are left to the
                // parent, which is still called after the switch.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
