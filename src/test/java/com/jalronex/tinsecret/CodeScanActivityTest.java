/*
 * Drives CodeScanActivity through its views. A code typed into the edit box is looked up on the
 * server when the search text is clicked, and the ticket fields are read back once the answer
 * arrives. The answers come asynchronously, so every check waits with TestAccount.waitUntil
 * instead of reading the views at once.
 */
package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ticket lookup: a typed ticket code is checked on the server and the ticket's details are shown. */
@RunWith(RobolectricTestRunner.class)
public class CodeScanActivityTest {

    /**
     * Returns the text shown by the TextView with the given id.
     */
    private static String text(CodeScanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void typedTicketIsCheckedAndAnUnknownOneRefused() {
        CodeScanActivity screen = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        EditText code = screen.findViewById(R.id.editText);
        // Spaces are typed around the code; the code field later shows it without them.
        code.setText(" TK-2026-0002 ");
        screen.findViewById(R.id.search_text).performClick();
        // The lookup ends off the main thread, and the name field fills only once it has answered.
        TestAccount.waitUntil(() -> text(screen, R.id.name_text).length() > 0);
        assertEquals("新品品鉴会入场券", text(screen, R.id.name_text));
        assertEquals("TK-2026-0002", text(screen, R.id.code_text));
        // The state field shows the state value from the answer, here "1".
        assertEquals("1", text(screen, R.id.state_text));

        // Checked again: the ticket is used, and the screen shows when.
        screen.findViewById(R.id.search_text).performClick();
        TestAccount.waitUntil(() -> text(screen, R.id.scan_time_text).length() > 0);

        // An unknown code gives a toast and leaves the name field empty, while the screen stays
        // open.
        code.setText("TK-0000");
        screen.findViewById(R.id.search_text).performClick();
        TestAccount.waitUntil(() -> "无效的票券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.name_text));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void flashlightTurnsOnAndOffAgain() {
        CodeScanActivity screen = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        // Two clicks switch the light on and off again; the test checks only that neither click
        // closes the screen.
        screen.findViewById(R.id.flashlight_layout).performClick();
        screen.findViewById(R.id.flashlight_layout).performClick();
        assertFalse(screen.isFinishing());
    }
}
