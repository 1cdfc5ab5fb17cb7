/*
 * Checks that DialogType.fromRequestCode maps each type's own request code back to that very type,
 * and that the codes 0 and -1 both give UNKNOWN.
 */
package com.sysazo.ui.dialog;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DialogTypeTest {

    @Test
    public void fromRequestCodeReturnsTheTypeOrUnknown() {
        for (DialogType type : DialogType.values()) {
            assertSame(type, DialogType.fromRequestCode(type.getRequestCode()));
        }
        // 0 is the request code of a dialog shown without one
        assertSame(DialogType.UNKNOWN, DialogType.fromRequestCode(0));
        assertSame(DialogType.UNKNOWN, DialogType.fromRequestCode(-1));
    }
}
