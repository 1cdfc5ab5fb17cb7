/*
 * Entry activity for the rail map. After the base class checks, it records a RAILMAP use and opens
 * the rail map top page.
 */
package com.sysazo.ui.activity;

import android.os.Bundle;

import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.ui.fragment.contents.railmap.RailMapTopFragment;

public class RailMapFunctionActivity extends BaseTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // A redirected launch returns without tracking or starting a page.
        if (isRedirected()) {
            return;
        }

        FunctionTracker.track(this, FunctionType.RAILMAP);

        startPage(RailMapTopFragment.newInstance(), true);
    }

}
