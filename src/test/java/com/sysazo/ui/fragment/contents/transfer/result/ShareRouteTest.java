/*
 * Shares a 品川→上野 result through each item of the share dialog and checks the intent each one
 * starts, then saves a screenshot of the route and shares it as a JPEG. share opens the dialog,
 * clicks the item, waits and returns the next started intent, or null when nothing was started.
 * Text and URL sharing come wrapped in a chooser whose EXTRA_INTENT is an ACTION_SEND, the
 * calendar item starts an insert intent directly, and LINE starts only once a package with its
 * name is installed. ShadowScanner stands in for the media scanner so a scan completes inside the
 * test.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.CalendarContract;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Sharing a route from the detail: text, URL, calendar and LINE, each with the route's short URL. */
@RunWith(RobolectricTestRunner.class)
public class ShareRouteTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    private static Intent share(TransferResultActivity activity, String target) {
        // The share button opens the dialog and the target is clicked by its text, through the
        // same helper RouteEntryTest uses.
        ResultPages.clickInDialog(activity, R.id.trn_result_detail_button_share, TransferResultShareDialogFragment.class, target);
        StartFlow.settle(1500);
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees
        // only what the latest share started, and null when it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routeIsSharedWithItsShortUrl() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        // Every way of sharing must carry the same short URL, s/1 under the stub server's base
        // URL.
        String shortUrl = server.getBaseUrl() + "s/1";

        Intent chooser = share(activity, "テキストで送る");
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).contains(shortUrl));

        // the URL with the route's title (品川→上野)
        Intent url = share(activity, "URLで送る").getParcelableExtra(Intent.EXTRA_INTENT);
        // The URL share is matched exactly: the title with a right arrow between the stations, a
        // newline, then the short URL and nothing more.
        assertEquals("品川\u2192上野\n" + shortUrl, url.getStringExtra(Intent.EXTRA_TEXT));

        Intent calendar = share(activity, "カレンダーに登録");
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertTrue(calendar.getStringExtra(CalendarContract.Events.DESCRIPTION).contains(shortUrl));

        // LINE only once it is installed
        assertNull(share(activity, "LINEで送る"));
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // A PackageInfo with only its package name set is enough for the package manager to report
        // LINE as installed.
        shadowOf(activity.getPackageManager()).installPackage(line);
        Intent lineIntent = share(activity, "LINEで送る");
        assertTrue(lineIntent.getDataString(), lineIntent.getDataString().startsWith("line://msg/text/"));
    }

    /** The media scanner reports each file scanned, as the system does. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        /**
         * scanFile is static on MediaScannerConnection, so the shadow is static too; it answers at
         * once, on the calling thread, with a file Uri for each path.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // The callback runs once per path, so two paths give two completions.
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Test
    @Config(shadows = ShadowScanner.class)
    public void screenShotOfTheRouteIsSavedAndShared() {
        // The storage write permission is granted before the capture so the screenshot can be
        // written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        activity.findViewById(R.id.trn_result_detail_button_capture).performClick();
        StartFlow.settle(2000);
        ScreenShotShareDialogFragment dialog = TransferResultFlowTest.find(
                activity.getSupportFragmentManager().getFragments(), ScreenShotShareDialogFragment.class);
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((RadioButton) alert.findViewById(R.id.screen_shot_share_dialog_share_other)).setChecked(true);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(500);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // the JPEG of the route, under TransferApp on the storage
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TransferApp").listFiles();
        // Exactly one JPEG is expected under TransferApp, so a second capture in the same test
        // would change this count.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
