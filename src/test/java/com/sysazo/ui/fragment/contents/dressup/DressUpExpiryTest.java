/*
 * An end-to-end Robolectric test of the theme lifecycle, run with a StubServerRule. choose() opens
 * the dress-up management page in a fresh TopActivity and taps a grid cell. open() builds another
 * TopActivity afterwards, so the test reads the selection, the files and the settings as a newly
 * started screen sees them. The test deletes the chosen sky theme through its delete dialog,
 * checking that its resource directory and setting are gone. It then chooses a theme whose period
 * has ended and checks that the files are installed, but the setting is cleared and an expiry
 * toast is shown.
 */
package com.sysazo.ui.fragment.contents.dressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.dressup.management.DressItemDeleteDialog;
import com.sysazo.ui.fragment.contents.dressup.management.DressUpManagementFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.util.DressItemUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** An installed theme is deleted through its dialog; a theme whose period has ended is reset by the activity. */
@RunWith(RobolectricTestRunner.class)
public class DressUpExpiryTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * provideBoundServices is called before the activity is built, and settle runs afterwards so
     * that the start-up work queued by setup has run before the activity is used.
     */
    private static TopActivity open() {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        StartFlow.settle(300);
        return top;
    }

    /** Chooses a theme on the dress-up page; the page's activity is then rebuilt with it. */
    private static void choose(int position) {
        // Each choice builds its own activity, which is not returned, so callers open a new one to
        // observe the result.
        TopActivity top = open();
        top.startPage(DressUpManagementFragment.newInstance(), false);
        // The long settles give the page time to load its grid, and later to download and apply
        // the tapped theme, before anything is read.
        StartFlow.settle(1500);
        RecyclerView grid = (RecyclerView) top.findViewById(R.id.dressup_recycler_view);
        // Grid position 1 is the sky theme, as the assertion on "dress_sky" below shows; position
        // 3 is used for the expired はなび theme.
        grid.getChildAt(position).performClick();
        StartFlow.settle(1500);
    }

    @Test
    public void deleteDialogRemovesTheThemeAndAnExpiredThemeIsReset() {
        choose(1);
        TopActivity top = open();
        // The theme's resource directory is checked on disk, so the test proves the download
        // really wrote files, not just that a setting was saved.
        String sky = DressItemUtils.getResourceDirectoryPath(top, "dress_sky");
        assertTrue(new File(sky).exists());
        assertEquals("dress_sky", DressUpManager.getInstance().getSelectedProductId(top));

        DressItemDeleteDialog.newInstance("dress_sky").show(top.getSupportFragmentManager(), "delete");
        StartFlow.settle(300);
        // The dialog is looked up through the same "delete" tag it was shown with, then its
        // positive button is clicked.
        Dialog dialog = ((DressItemDeleteDialog) top.getSupportFragmentManager().findFragmentByTag("delete")).getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        // Deleting removes both the theme's files and the dress-up setting.
        assertFalse(new File(sky).exists());
        assertFalse(DressUpManager.getInstance().hasDressUpSetting(top));

        // はなび's period ended: choosing it installs it, then the screen puts the standard design back
        choose(3);
        assertFalse(DressUpManager.getInstance().hasDressUpSetting(top));
        // The expiry shows up only as a toast with the expiration message, and the cleared setting
        // means the standard design is used.
        assertEquals(top.getString(R.string.dressup_expiration_notify_message), ShadowToast.getTextOfLatestToast());
        // The expired theme's files stay installed even though it is no longer applied.
        assertTrue(new File(DressItemUtils.getResourceDirectoryPath(top, "dress_hanabi")).exists());
    }
}
