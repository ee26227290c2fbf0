/*
 * Checks the input validators of ZhwMethodAll on one shared EditText and TextView. Each helper
 * sets the input text and calls a validator. The test then reads both the boolean result and the
 * message the validator wrote into the TextView.
 */
package com.elnolor.ecosphere.util.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZhwMethodAllTest {
    /**
     * One view pair is shared across all calls, so each assertion on message reads what the most
     * recent validator call wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final EditText input = new EditText(context);
    private final TextView message = new TextView(context);

    private boolean email(String text) {
        input.setText(text);
        return ZhwMethodAll.editText_email_YanZheng(context, input, message);
    }

    private boolean password(String text) {
        input.setText(text);
        return ZhwMethodAll.editText_pass_YanZheng(context, input, message);
    }

    @Test
    public void emailCheckWritesWhyItFails() {
        // Blank input counts as empty, and a domain without a dot or a space inside the address
        // fails the format check. Surrounding spaces are accepted, and a success clears the
        // message to an empty string.
        assertFalse(email("  "));
        assertEquals(context.getString(R.string.email_empty), message.getText().toString());
        assertFalse(email("user@mail"));
        assertEquals(context.getString(R.string.email_format_error), message.getText().toString());
        assertFalse(email("user mail@mail.example"));
        assertTrue(email(" user.name+1@mail.example.com "));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void passwordMustHaveSixToTwentyCharacters() {
        assertFalse(password(""));
        assertEquals(context.getString(R.string.pass_empty), message.getText().toString());
        // Both length limits are inclusive: 5 and 21 characters fail, while 6 and 20 pass.
        assertFalse(password("12345"));
        assertEquals(context.getString(R.string.email_pass_8_20), message.getText().toString());
        assertFalse(password("123456789012345678901"));
        assertTrue(password("123456"));
        assertTrue(password("12345678901234567890"));

        // The old-password and confirm-password validators are called on the same empty input, and
        // each writes its own empty-field message.
        input.setText("");
        assertFalse(ZhwMethodAll.editText_pass_old(context, input, message));
        assertEquals(context.getString(R.string.pass_old_empty), message.getText().toString());
        assertFalse(ZhwMethodAll.editText_pass_queRen(context, input, message));
        assertEquals(context.getString(R.string.pass_queRen_empty), message.getText().toString());
    }
}
