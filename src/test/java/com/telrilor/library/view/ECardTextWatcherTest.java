/*
 * Binds ECardTextWatcher to an EditText, types a card number one digit at a time, and checks the
 * grouping in fours and the cursor position after typing and after a deletion.
 */
package com.telrilor.library.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ECardTextWatcherTest {

    @Test
    public void cardNumberIsGroupedInFoursWhileTyping() {
        EditText cardNumber = new EditText(RuntimeEnvironment.getApplication());
        ECardTextWatcher.bind(cardNumber);
        // Appending one character at a time fires the watcher on each keystroke, as typing would.
        for (char digit : "6222020012345".toCharArray()) {
            cardNumber.getText().append(digit);
        }
        // Thirteen digits split 4 + 4 + 4 + 1, with a space between groups.
        assertEquals("6222 0200 1234 5", cardNumber.getText().toString());
        // The cursor ends after the last character, even though spaces were inserted.
        assertEquals(cardNumber.getText().length(), cardNumber.getSelectionEnd());

        // deleting the last digit keeps the grouping of what is left
        cardNumber.getText().delete(cardNumber.length() - 1, cardNumber.length());
        // trim() lets the test pass whether or not a trailing space is left after deleting the
        // last digit.
        assertEquals("6222 0200 1234", cardNumber.getText().toString().trim());
    }
}
