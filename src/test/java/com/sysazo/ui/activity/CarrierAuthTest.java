package com.sysazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.SmartpassAuthDateStore;
import com.sysazo.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** au Smartpass daily check: refused by the stand-in it shows the error screen; today's date skips it. */
@RunWith(RobolectricTestRunner.class)
public class CarrierAuthTest {

    @Test
    public void smartpassRefusalShowsErrorAndTodaysAuthSkipsToSplash() {
        SmartpassAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(), "20000101");
        SmartpassActivity refused = Robolectric.buildActivity(SmartpassActivity.class).setup().get();
        StartFlow.settle(300);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.smartpass_auth_error_layout).getVisibility());
        assertTrue(((TextView) refused.findViewById(R.id.smartpass_auth_error_title)).getText().length() > 0);
        refused.findViewById(R.id.smartpass_auth_error_btn_positive).performClick();
        assertTrue(refused.isFinishing());
        assertEquals("20000101", SmartpassAuthDateStore.getAuthDate(RuntimeEnvironment.getApplication()));

        SmartpassAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(),
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        SmartpassActivity today = Robolectric.buildActivity(SmartpassActivity.class).setup().get();
        StartFlow.settle(300);
        assertTrue(today.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(today).getNextStartedActivity().getComponent().getClassName());
    }
}
