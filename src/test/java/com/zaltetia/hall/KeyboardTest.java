/*
 * Checks the input activity the game opens through KeyboardUtile over a linked hall, and the
 * messages its owner object receives. open() returns the text field and keeps the activity in
 * input, so each test can later find the layout and check that the activity is finishing.
 */
package com.zaltetia.hall;

import static com.zaltetia.hall.MainActivityTest.linkedHall;
import static com.zaltetia.hall.MainActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Activity built by the latest open(), kept for layout lookup and finish checks.
     */
    private KeyboardActivity input;

    // the keyboard as the game opens it, over the launched hall
    private EditText open() {
        MainActivity hall = linkedHall();
        KeyboardUtile keyboard = new KeyboardUtile();
        keyboard.Owner = "ChatInput";
        // The IME action set here reaches the EditText, and the send action below relies on it.
        keyboard.ImeOptions = EditorInfo.IME_ACTION_SEND;
        keyboard.DefaultText = "hi";
        keyboard.Open("hi", false);
        Intent opened = shadowOf(hall).getNextStartedActivity();
        // Confirms that Open started KeyboardActivity before the test builds it from the same
        // intent.
        assertEquals(KeyboardActivity.class.getName(), opened.getComponent().getClassName());
        input = Robolectric.buildActivity(KeyboardActivity.class, opened).setup().get();
        return input.findViewById(input.getResources().getIdentifier("textArea", "id", input.getPackageName()));
    }

    @Test
    public void typingAndSendingReachTheOwner() {
        EditText textArea = open();
        assertEquals("hi", textArea.getText().toString());
        assertEquals(EditorInfo.IME_ACTION_SEND, textArea.getImeOptions());

        textArea.append("!");
        textArea.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The before-change message carries the old text "hi", the changed and after-change
        // messages carry "hi!", and the action message sends the final text.
        assertEquals(List.of("ChatInput.OnBeforeTextChanged(hi)", "ChatInput.OnTextChanged(hi!)",
                "ChatInput.OnAfterTextChanged(hi!)", "ChatInput.OnCustomInputAction(hi!)"), sent());
        // Sending also finishes the keyboard activity.
        assertTrue(input.isFinishing());
    }

    @Test
    public void closingTheSoftKeyboardSendsTheText() {
        EditText textArea = open();
        View layout = input.findViewById(input.getResources().getIdentifier("relaLayout", "id", input.getPackageName()));
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();

        display.setHeight(height - 200); // the soft keyboard is up
        // A new layout pass on an idled looper lets the activity's global-layout check see the
        // shrunken display; with the keyboard up it sends nothing and stays open.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isFinishing());

        // Back to full height counts as the soft keyboard closing: the current text goes out once
        // as OnGlobalLayout and the activity finishes.
        display.setHeight(height);
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ChatInput.OnGlobalLayout(hi)"), sent());
        assertTrue(input.isFinishing());
    }
}
