/*
 * Checks that the route detail shows a taxi link only when the device's last known GPS position is
 * in an area a taxi company serves, and that clicking the link opens the taxi page. locate fakes
 * that position through the shadowed LocationManager, and each call comes before the
 * ResultPages.open whose page it should affect. openedPage unwraps the chooser that the last click
 * started and returns the page it offers. The second half repeats the click from the start
 * station's dialog, which has its own URL origin.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The taxi link of the route detail: asked for the device's map tile, shown where a company serves it. */
@RunWith(RobolectricTestRunner.class)
public class TaxiLinkTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    /**
     * Grants both fine and coarse location permission so a check on either passes. It then enables
     * the GPS provider and replaces its last known fix, so a second call overrides the first.
     */
    private static void locate(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The page the chooser started by the last click offers. */
    private static String openedPage(TransferResultActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started activity. The click must have started a chooser wrapping a VIEW intent, whose
        // data string is returned.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void taxiLinkShowsWhereACompanyServesTheDeviceAndOpensTheTaxiPage() {
        // The label comes from the string resource, so the assertions keep working if that text
        // changes.
        String taxi = RuntimeEnvironment.getApplication().getString(R.string.tmt_footer_taxi_link_text);
        locate(35.9063, 139.6240); // 大宮: no taxi company there
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        assertFalse(StartFlow.visibleTexts(activity).contains(taxi));

        locate(35.6285, 139.7388); // 品川
        activity = ResultPages.open("品川", "1007", "上野", "1004");
        // The full list of visible texts is the failure message, which shows what the page held
        // instead.
        assertTrue(StartFlow.visibleTexts(activity).toString(), StartFlow.visibleTexts(activity).contains("近くのタクシーを呼べます"));
        ResultPages.clickIn(activity.getWindow().getDecorView(), taxi);
        // The URL origin tells the links apart: TransferDetail for the detail's own link,
        // TransferDetailDep for the link in the departure station's dialog below.
        assertEquals(UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetail), openedPage(activity));

        // the start's station dialog offers it too, for a taxi from there
        ResultPages.click(ResultPages.stationField(activity.getWindow().getDecorView(), "品川"));
        StartFlow.settle(800);
        // find also searches child fragment managers, so the dialog is found wherever it was
        // added.
        StationDetailsDialogFragment dialog = TransferResultFlowTest.find(
                activity.getSupportFragmentManager().getFragments(), StationDetailsDialogFragment.class);
        ResultPages.clickIn(dialog.getDialog().getWindow().getDecorView(), taxi);
        StartFlow.settle(500);
        assertEquals(UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetailDep), openedPage(activity));
    }
}
