/*
 * Checks the date-time dialog of the top page under Robolectric with a stub server. Choosing the
 * arrival basis and the next day must show on the top page and reach the search data; the
 * current-time button must then reset the shown text. openDateTime clicks the date-time field and
 * returns the newest dialog, so that click must be the last thing to show one. Both stations are
 * picked first so that the search button starts a result activity.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransferTopDateTimeTest {

    /**
     * The rule supplies the stub server used while the top page starts and searches.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    private static AlertDialog openDateTime(TopActivity top) {
        top.findViewById(R.id.trn_top_datetime).performClick();
        StartFlow.settle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenDateTimeAndBasisShowOnTheTopPageAndGoIntoTheSearch() throws Exception {
        TopActivity top = TransferTopSearchTest.startTop();
        TransferTopSearchTest.pickStation(top, R.id.trn_top_start_station_text, "東京");
        TransferTopSearchTest.pickStation(top, R.id.trn_top_goal_station_text, "渋谷");

        AlertDialog dialog = openDateTime(top);
        // The basis buttons carry the BasisType values as ids.
        ((ViewGroup) dialog.findViewById(R.id.trn_datetime_basis_group)).getChildAt(1).performClick();
        // next_date moves the day forward by one, which the comparison with tomorrow's date below
        // depends on; the time-plus press does not enter the checks, which read only the date
        // part.
        dialog.findViewById(R.id.next_date).performClick();
        dialog.findViewById(R.id.trn_datetime_time_plus).performClick();
        // The positive button applies the choices, and settling lets the top page update its text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);

        String shown = ((TextView) top.findViewById(R.id.trn_top_datetime)).getText().toString();
        // The basis label ends the shown text, so endsWith is enough to see that arrival was kept;
        // the text doubles as the failure message.
        assertTrue(shown, shown.endsWith(top.getString(BasisType.ARRIVAL.getTextResId())));
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        TransferSearchData data = (TransferSearchData) TransferTopSearchTest.nextResultIntent(top)
                .getSerializableExtra("INTENT_KEY_TRANSFER_DATA");
        assertEquals(BasisType.ARRIVAL.getValue(), data.getBasisType());
        // Only the first eight characters, the yyyyMMdd part, are compared, because the time was
        // moved by the plus button.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(tomorrow.getTime()),
                data.getDateTime().substring(0, 8));

        // "now" drops the chosen date again.
        dialog = openDateTime(top);
        // The dialog is reopened through the field, so the latest dialog is a new one rather than
        // the first.
        dialog.findViewById(R.id.trn_datetime_current_button).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        // After the reset the text starts with the initial title instead of a chosen date.
        assertTrue(((TextView) top.findViewById(R.id.trn_top_datetime)).getText().toString()
                .startsWith(top.getString(R.string.trn_top_datetime_init_title)));
    }
}
