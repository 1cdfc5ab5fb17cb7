/*
 * Opens the dress-up management page in a TopActivity backed by a StubServerRule, checks from the
 * visible texts which theme names the grid lists, then taps one and waits for it to be downloaded
 * and applied. The result is read back from the DressUpManager singleton, so the test checks the
 * saved selection rather than how the grid looks.
 */
package com.sysazo.ui.fragment.contents.dressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.dressup.management.DressUpManagementFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Dress-up page: free themes only from the server list; choosing one downloads and applies it. */
@RunWith(RobolectricTestRunner.class)
public class DressUpJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void freeThemeIsDownloadedAndSelected() {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        StartFlow.settle(300);
        top.startPage(DressUpManagementFragment.newInstance(), false);
        // The long settle lets the page fetch its theme list before the visible texts are
        // collected.
        StartFlow.settle(2000);

        List<String> texts = StartFlow.visibleTexts(top);
        // Both そら and さくら must be listed, and よる must not appear among the visible texts.
        assertTrue(texts.contains("そら") && texts.contains("さくら"));
        assertFalse(texts.contains("よる"));

        RecyclerView grid = (RecyclerView) top.findViewById(R.id.dressup_recycler_view);
        // Child 1 of the grid is the theme whose product id is "dress_sky".
        grid.getChildAt(1).performClick();
        // The longest settle in the test covers both the download and the apply step before the
        // selection is read.
        StartFlow.settle(3000);
        assertEquals("dress_sky", DressUpManager.getInstance().getSelectedProductId(RuntimeEnvironment.getApplication()));
    }
}
