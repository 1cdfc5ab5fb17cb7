package com.sysazo.ui.dialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DialogTypeTest {

    @Test
    public void fromRequestCodeReturnsTheTypeOrNull() {
        for (DialogType type : DialogType.values()) {
            assertSame(type, DialogType.fromRequestCode(type.getRequestCode()));
        }
        // 0 is the request code of a dialog shown without one
        assertNull(DialogType.fromRequestCode(0));
        assertNull(DialogType.fromRequestCode(-1));
    }
}
